/*
 * Runs one notch update pass. After NotchController.waitForUpdate, it handles the case where the
 * service holds no notifications by hiding the notch and restoring the main layout. It then always
 * calls updateLayout and delayTick.
 */
package app.notch

import android.os.SystemClock
import android.view.View
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.service.MyAccesibilityService

object NotchUpdateTask {

    suspend fun run() {
        NotchController.waitForUpdate()
        val ctx = MyAccesibilityService.context
        val notifications = MyAccesibilityService.latestNotificationList
        if (notifications.isNullOrEmpty()) {
            // NotchFlags.active is cleared only when no notification is pending either.
            if (NotchViewHolder.pendingNotifCount == 0) {
                NotchLayoutAnimator.runNotifTimer()
                NotchFlags.active = false
            }
            NotchLayoutAnimator.runSingleNotifTimer()
            if (NotchController.isNotchEnabled(ctx) && NotchController.isDisplayReady(ctx)) {
                // With auto-hide on and a recorded timestamp, the notch hides only while idle time
                // is under the threshold. For example, a threshold of 5000 with a stamp of 10000
                // and a current time of 12000 gives an idle time of 2000, so the notch hides.
                if (AppPrefs.isAutoHideAtUnused(ctx) && NotchController.lastTimestamp != 0L) {
                    val threshold = AppPrefs.getAutoHideAfter(ctx)
                    val idle = SystemClock.elapsedRealtime() - NotchController.lastTimestamp
                    if (idle < threshold) NotchController.setVisible(false)
                } else {
                    NotchController.setVisible(false)
                }
            }
            // The cached visibility field is tested, not the view itself. Both are set to GONE
            // together so they stay in step.
            if (MyAccesibilityService.relSmallNotifLayout_visibility == View.VISIBLE) {
                MyAccesibilityService.relSmallNotifLayout?.visibility = View.GONE
                MyAccesibilityService.relSmallNotifLayout_visibility = View.GONE
                NotchLayoutHolder.layout?.visibility = View.VISIBLE
            }
        }
        NotchController.updateLayout()
        NotchController.delayTick()
    }
}
