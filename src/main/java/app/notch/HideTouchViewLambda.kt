/*
 * Hides the notch's touch view once no island panel is showing, after switching to the cut-call
 * view when the call wave background is not visible. Both steps read and write shared fields on
 * NotchViewHolder and AudioManagerHolder. An exception in the first step ends the call before the
 * touch view is changed.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

class HideTouchViewLambda : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Continues only when callWaveFlag and countdownVisibility are both 0; any other value
            // ends the call and skips the touch-view step as well.
            if (NotchViewHolder.callWaveFlag != 0) return
            if (NotchViewHolder.countdownVisibility != 0) return
            val callWaveBackground = NotchViewHolder.otherCallWaveBackground
            if (callWaveBackground == null || callWaveBackground.visibility != View.VISIBLE) {
                AudioManagerHolder.userHidden = true
                NotchViewHolder.otherCallWaveBackground?.visibility = View.VISIBLE
                NotchViewHolder.countdownVisibility = View.GONE
                NotchAnimator.showCutCall()
                NotchLayoutAnimator.hideExpandedLayout()
            }
        } catch (exception: Exception) {
            return
        }
        try {
            // 0 is View.VISIBLE, so the touch view stays while any listed panel field or
            // layoutFlags reads 0.
            if (NotchViewHolder.smallNotifVisibility == 0
                    || NotchViewHolder.notifVisibility == 0
                    || NotchViewHolder.timerVisibility == 0
                    || NotchViewHolder.layoutFlags == 0
                    || NotchViewHolder.bluetoothVisibility == 0
                    || NotchViewHolder.musicVisibility == 0
                    || NotchViewHolder.flashVisibility == 0
                    || NotchViewHolder.chargingVisibility == 0
                    || NotchViewHolder.weatherVisibility == 0
                    || NotchViewHolder.alarmVisibility == 0) return
            MyAccesibilityService.touchView?.setVisibility(View.GONE)
        } catch (e: Exception) {
        }
    }
}
