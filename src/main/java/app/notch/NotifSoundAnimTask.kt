/*
 * Plays the ring, vibrate or silent indicator. It stamps the start time, parks the silent-alert
 * motion layout at its end state, collapses the silent-alert layout unless a background check
 * vetoes it, marks that layout GONE, then starts the motion toward the layout that matches
 * soundType. The collapse decision reads the recorded visibility fields of MyAccesibilityService
 * first, and reads the live views only when neither field is VISIBLE.
 */
package app.notch

import android.os.SystemClock
import android.view.View
import androidx.core.view.isVisible
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotifSoundAnimTask(
    private val soundType: String,
) {
    suspend operator fun invoke() {
        // elapsedRealtime is monotonic, so the stamp is unaffected by wall-clock changes.
        NotchLayoutAnimator.silentAlertStartTime = SystemClock.elapsedRealtime()
        val motionLayout = NotchViewHolder.silentAlertMotion
        // A null motion layout makes the jump a no-op, and one already at R.id.end is left alone.
        if (motionLayout == null || motionLayout.currentState != R.id.end) {
            NotchViewHolder.silentAlertMotion?.jumpToState(R.id.end)
        }
        // The collapse animation is skipped only when the background check says so
        var collapse = true
        // If either recorded field is VISIBLE, the live check is skipped and collapse stays true.
        // Otherwise both views must exist and be hidden. For example, a null back2SmallRoundNotif
        // makes the first comparison false, so returnValue is false and the collapse is skipped.
        if (MyAccesibilityService.back2SmallRoundNotif_visibility != View.VISIBLE && MyAccesibilityService.back3SmallRoundMusic_visibility != View.VISIBLE) {
            val returnValue = withContext(Dispatchers.IO) {
                // The androidx isVisible is true exactly when visibility equals VISIBLE, and a
                // null view compares unequal to false.
                MyAccesibilityService.back2SmallRoundNotif?.isVisible == false && MyAccesibilityService.back3SmallRoundMusic?.isVisible == false
            }
            if (false == returnValue) {
                collapse = false
            }
        }

        if (collapse) {
            // Widths are passed as sdp dimension resource ids rather than pixel values, with
            // forIOS false for this layout.
            NotchAnimHelper.animateNotchLayout(
                context = MyAccesibilityService.context,
                layoutForPendingCheck = NotchViewHolder.silentAlertLayout,
                motionLayout = NotchViewHolder.silentAlertMotion,
                parentBack = MyAccesibilityService.backParentSmall,
                layoutToAnimateId = R.id.layoutSilentAlert,
                layoutParentId = R.id.bgSilentLayout,
                parentView = R.id.backParentSmall,
                currentWidth = dimen._30sdp,
                leftWidth = dimen._50sdp,
                rightWidth = dimen._50sdp,
                forIOS = false,
                showAnim = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
            )
        }

        // This is set whether or not the collapse ran.
        NotchViewHolder.silentAlertVisibility = View.GONE

        // Matching is exact and case-sensitive, so any other string starts no motion. The three
        // branches differ only in startAnimLayout, and checkConditions is true when any of nine
        // other notch states is recorded VISIBLE.
        when (soundType) {
            "Ring" -> {
                NotchAnimHelper.startMotionAnimation(
                    motionLayout = NotchViewHolder.silentAlertMotion,
                    startAnimLayout = NotchViewHolder.visibleRingLayout,
                    currentLayout = NotchViewHolder.silentAlertLayout,
                    checkConditions = NotchViewHolder.smallNotifVisibility == View.VISIBLE || NotchViewHolder.chargingVisibility == View.VISIBLE || NotchViewHolder.layoutFlags == View.VISIBLE || NotchViewHolder.otherCallVisibility == View.VISIBLE || NotchViewHolder.alarmVisibility == View.VISIBLE || NotchViewHolder.stopwatchVisibility == View.VISIBLE || NotchViewHolder.timerVisibility == View.VISIBLE || NotchViewHolder.batteryVisibility == View.VISIBLE || NotchViewHolder.hotspotVisibility == View.VISIBLE,
                    MotionAnimEnum.COMPLETED,
                    null
                )
            }

            "Vibrate" -> {
                NotchAnimHelper.startMotionAnimation(
                    motionLayout = NotchViewHolder.silentAlertMotion,
                    startAnimLayout = NotchViewHolder.visibleVibrateLayout,
                    currentLayout = NotchViewHolder.silentAlertLayout,
                    checkConditions = NotchViewHolder.smallNotifVisibility == View.VISIBLE || NotchViewHolder.chargingVisibility == View.VISIBLE || NotchViewHolder.layoutFlags == View.VISIBLE || NotchViewHolder.otherCallVisibility == View.VISIBLE || NotchViewHolder.alarmVisibility == View.VISIBLE || NotchViewHolder.stopwatchVisibility == View.VISIBLE || NotchViewHolder.timerVisibility == View.VISIBLE || NotchViewHolder.batteryVisibility == View.VISIBLE || NotchViewHolder.hotspotVisibility == View.VISIBLE,
                    MotionAnimEnum.COMPLETED,
                    null
                )
            }

            "Silent" -> {
                NotchAnimHelper.startMotionAnimation(
                    motionLayout = NotchViewHolder.silentAlertMotion,
                    startAnimLayout = NotchViewHolder.visibleSilentLayout,
                    currentLayout = NotchViewHolder.silentAlertLayout,
                    checkConditions = NotchViewHolder.smallNotifVisibility == View.VISIBLE || NotchViewHolder.chargingVisibility == View.VISIBLE || NotchViewHolder.layoutFlags == View.VISIBLE || NotchViewHolder.otherCallVisibility == View.VISIBLE || NotchViewHolder.alarmVisibility == View.VISIBLE || NotchViewHolder.stopwatchVisibility == View.VISIBLE || NotchViewHolder.timerVisibility == View.VISIBLE || NotchViewHolder.batteryVisibility == View.VISIBLE || NotchViewHolder.hotspotVisibility == View.VISIBLE,
                    MotionAnimEnum.COMPLETED,
                    null
                )
            }
        }
    }
}
