/*
 * When the alarm card and call wave are both recorded visible, this shows the call-wave
 * background, sets userHidden, marks the wave GONE and runs the tely cut-call and call-layout
 * routines once. It then hides the touch view when no tracked notch state is VISIBLE, and any
 * exception is swallowed.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

class TouchViewHider {
    suspend operator fun invoke() {
        try {
            // View.VISIBLE is 0, so the alarm card and the call wave must both be recorded visible
            // to continue.
            if (NotchViewHolder.alarmCardVisibility != 0 || NotchViewHolder.callWaveVisibility != View.VISIBLE) {
                return
            } else if (NotchViewHolder.callWaveBackground?.visibility == View.VISIBLE) {
                // call wave already shown: only the touch view needs updating
            } else {
                AudioManagerHolder.userHidden = true
                NotchViewHolder.callWaveBackground?.visibility = View.VISIBLE
                // Marking the wave GONE makes a repeat call return at the first check.
                NotchViewHolder.callWaveVisibility = View.GONE
                NotchAnimator.showTelyCutCall()
                NotchLayoutAnimator.showTelyCallLayout()
            }

            // Any one of these ten states recorded as VISIBLE keeps the touch view shown.
            if (NotchViewHolder.smallNotifVisibility != View.VISIBLE && NotchViewHolder.otherCallVisibility != View.VISIBLE && NotchViewHolder.chargingVisibility != View.VISIBLE && NotchViewHolder.layoutFlags != View.VISIBLE && NotchViewHolder.musicVisibility != View.VISIBLE && NotchViewHolder.alarmVisibility != View.VISIBLE && NotchViewHolder.stopwatchVisibility != View.VISIBLE && NotchViewHolder.timerVisibility != View.VISIBLE && NotchViewHolder.batteryVisibility != View.VISIBLE && NotchViewHolder.hotspotVisibility != View.VISIBLE) {
                MyAccesibilityService.touchView?.visibility = View.GONE
            }
        } catch (e: Exception) {
            // empty
        }
    }
}
