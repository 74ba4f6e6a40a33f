/*
 * When all five NotchViewHolder visibility values are non-zero, switches the notch into its alarm
 * presentation: it shows the alarm notch and extra view, hides the touch view, clears the overlay
 * flag and runs the alarm animation. It then hides each NotchAnimator3 group, calls resetMode(3),
 * and has Coordinator re-check six feature layouts. Otherwise it does nothing.
 */
package app.notch

import android.content.Context
import android.os.Handler
import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

object StartupSequence {
    suspend fun run(context: Context) {
        val allActive = NotchViewHolder.notchVisibility != 0 &&
                NotchViewHolder.ntchNotiVisibility != 0 &&
                NotchViewHolder.musicVisibility != 0 &&
                NotchViewHolder.weatherVisibility != 0 &&
                NotchViewHolder.alarmCardVisibility != 0

        if (allActive) {
            NotchViewHolder.showAlarmNotch(context)
            NotchViewHolder.alarmExtraView?.visibility = View.VISIBLE
            MyAccesibilityService.touchView?.visibility = View.GONE
            DimenUtils.overlayActive = false
            NotchAnimator.showAlarm()

            // Handler() binds to the calling thread's Looper, so run needs a thread that has one.
            // The posted task runs one second later, after all the calls below have returned.
            Handler().postDelayed(com.google.firebase.crashlytics.internal.concurrency.c_2(6), 1000L)

            NotchAnimator3.hideMainGroup()
            NotchAnimator3.hideMusicGroup()
            NotchAnimator3.hideTorchGroup()
            NotchAnimator3.hideRecordGroup()
            NotchAnimator3.hideAlarmGroup()
            NotchAnimator3.hideStopwatchGroup()
            NotchAnimator3.hideTimerGroup()
            NotchAnimator3.hideCallGroup()
            NotchAnimator3.resetMode(3)
            NotchAnimator3.hideChargingGroup()
            NotchAnimator3.hideBatteryGroup()
            NotchAnimator3.hideSilentGroup()
            NotchAnimator3.hideNotificationGroup()
            NotchAnimator3.hideWeatherGroup()
            NotchAnimator3.hideHotspotGroup()
            NotchAnimator3.hideExpandedGroup()

            Coordinator.checkMusicLayout()
            Coordinator.checkTorchLayout()
            Coordinator.checkScreenRecordLayout()
            Coordinator.checkAlarmLayout()
            Coordinator.checkStopWatchLayout()
            Coordinator.checkTimerLayout()
        }
    }
}
