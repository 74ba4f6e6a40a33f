package app.notch

import android.view.View
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Syncs the collapsed badge with the newest notification, showing its large icon if present and
 * the notification count otherwise.
 */
suspend fun NotificationViewUpdater() {
    // Both flags are read on the IO dispatcher. The badge is refreshed only when at least one flag
    // is false.
    val onLockScreenPref = withContext(Dispatchers.IO) {
        LockScreenPrefLambda().run()
    }

    val onContextStart = withContext(Dispatchers.IO) {
        ContextStartLambda()(this)
    }


    if (!onContextStart || !onLockScreenPref) {

        val ln = MyAccesibilityService.latestNotificationList
        // The first element must be a NotificationData or null, otherwise the cast throws.
        val selected = ln?.firstOrNull() as NotificationData?

        val ic = selected?.largeIcon

        // A null list gives null here, and null != false, so null and empty lists both hide the
        // icon and the count.
        if (MyAccesibilityService.latestNotificationList?.isNullOrEmpty() != false) {

            // The _visibility fields mirror the views, so a view is touched only when its state
            // changes.
            if (MyAccesibilityService.txtNumberNotif2Round_visibility == View.VISIBLE) {
                MyAccesibilityService.txtNumberNotif2Round?.visibility = View.GONE
                MyAccesibilityService.txtNumberNotif2Round_visibility = View.GONE
            }
            if (MyAccesibilityService.imgDpLayout_visibility == View.VISIBLE) {
                MyAccesibilityService.imgDpLayout?.visibility = View.GONE
                MyAccesibilityService.imgDpLayout_visibility = View.GONE
            }
        } else {

            if (ic != null) {

                MyAccesibilityService.imgDpNotif2Round?.setImageBitmap(ic)
                if (MyAccesibilityService.txtNumberNotif2Round_visibility == View.VISIBLE) {
                    MyAccesibilityService.txtNumberNotif2Round?.visibility = View.GONE
                    MyAccesibilityService.txtNumberNotif2Round_visibility = View.GONE
                }
                if (MyAccesibilityService.imgDpLayout_visibility != View.VISIBLE) {
                    MyAccesibilityService.imgDpLayout?.visibility = View.VISIBLE
                    MyAccesibilityService.imgDpLayout_visibility = View.VISIBLE
                }
            } else {
                if (MyAccesibilityService.imgDpLayout_visibility == View.VISIBLE) {
                    MyAccesibilityService.imgDpLayout?.visibility = View.GONE
                    MyAccesibilityService.imgDpLayout_visibility = View.GONE
                }
                if (MyAccesibilityService.txtNumberNotif2Round_visibility != View.VISIBLE) {
                    MyAccesibilityService.txtNumberNotif2Round?.visibility = View.VISIBLE
                    MyAccesibilityService.txtNumberNotif2Round_visibility = View.VISIBLE
                }
                val textView = MyAccesibilityService.txtNumberNotif2Round
                // Shows the total size, so a list of 3 shows "3".
                textView?.text = MyAccesibilityService.latestNotificationList?.size.toString()


            }
        }
    }
}
