/*
 * Restores the notch overlay after an animation. It recalculates the small back parent and reports
 * startX, startY and endX to the optional callback. It then hides the notch and re-shows at most
 * one island state, chosen from NotchViewHolder. Last, it refreshes the battery level if it is
 * animating and applies the card radius.
 */
package app.notch

import android.content.Context
import android.util.Log
import android.view.View
import java.util.concurrent.CancellationException
import com.zentenix.notchscreenview.service.MyAccesibilityService

class OverlayAnimationCoroutine(
    private val callback: ((Int, Int, Int) -> Unit)?,
    private val startX: Int,
    private val startY: Int,
    private val endX: Int,
    private val context: Context,
    private val width: Int,
    private val height: Int
) {
    suspend fun invoke() {
        // Any exception ends the sequence and is logged, skipping the remaining restore, battery and
        // radius steps; cancellation is passed on.
        try {
            val parent = MyAccesibilityService.backParentSmall
            if (parent != null) {
                parent.recalculate()
            }
            // The callback gets startX, startY and endX; endY isn't a field, so width and height
            // are only used for the battery update.
            callback?.invoke(startX, startY, endX)

            // Layout modes 0 and 2 pass true to hideNotch; any other mode passes false.
            val isMediumOrLarge = AppConstants.layout.mode == 0 || AppConstants.layout.mode == 2
            NotchController.hideNotch(context, isMediumOrLarge)

            // Restore whichever island state is currently active
            val currentMode = NotchViewHolder.notchMode
            // Branches are tested top to bottom and only the first match runs. The visibility
            // values compare against 0, which is View.VISIBLE.
            when {
                currentMode == 0 -> {
                    NotchAnimator.showAlarm()
                    if (AppConstants.touchEnabled) {
                        // The touch view is shown only when touch is enabled; a null touchView is
                        // skipped.
                        MyAccesibilityService.touchView?.visibility = View.VISIBLE
                    }
                }
                NotchViewHolder.musicVisibility == 0 -> {
                    NotchAnimator.showCall()
                }
                NotchViewHolder.weatherVisibility == 0 -> {
                    NotchAnimator.showOtherCall()
                }
                NotchViewHolder.alarmCardVisibility == 0 -> {
                    // A null wave background yields null, which isn't 0, so control falls to the
                    // callState check.
                    if (NotchViewHolder.callWaveBackground?.visibility == 0) {
                        NotchAnimator.showTelyCutCall()
                    } else if (NotchViewHolder.callState == 0) {
                        NotchAnimator.showTelyCallExpanded()
                    }
                }
                else -> {
                    // When otherCallState isn't 0, no island state is restored.
                    if (NotchViewHolder.otherCallState == 0) {
                        if (NotchViewHolder.otherCallWaveBackground?.visibility == 0) {
                            NotchAnimator.showCutCall()
                        } else if (NotchViewHolder.countdownVisibility == 0) {
                            NotchAnimator.showOtherCallOngoing()
                        }
                    }
                }
            }

            if (NotchBatteryController.isAnimating) {
                // The width is passed as a float, with 0, false and the height.
                NotchBatteryController.updateBatteryLevel(width.toFloat(), 0, false, height)
            }
            applyCardRadius(context)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("OverlayAnimation", "Overlay restore sequence failed", e)
        }
    }
}
