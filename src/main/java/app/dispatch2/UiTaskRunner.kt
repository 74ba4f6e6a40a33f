/*
 * Bundles posted UI actions into one Runnable, where kind picks the branch and the int value is a
 * resource id, list position, battery percentage or other number depending on that branch.
 * Branches read and change shared static state in NotchBatteryController, NotchViewHolder and
 * MyAccesibilityService. They therefore rely on that state being set before the runnable runs, on
 * the thread that owns the views.
 */
package app.dispatch2

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.BatteryManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.zentenix.notchscreenview.activity.BatteryInfoActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R

import app.notch.coroutines2.CoroutineLauncher
import app.notch.AppConstants
import app.notch.ChargingAnimationStep
import app.notch.DimenUtils
import app.notch.NotchBatteryController
import app.notch.NotchPopup
import app.notch.NotchStateManager
import app.notch.NotchViewHolder
import app.listeners.ScrollLayoutManager
import kotlinx.coroutines.Dispatchers

// Runs one of several posted UI actions, selected by kind, with an int value on the given target.
class UiTaskRunner(val target: Any?, val value: Int, val kind: Int) : Runnable {

    /**
     * Fixes kind at 8 and makes the activity the target, for battery level updates.
     */
    constructor(value: Int, activity: BatteryInfoActivity) : this(activity, value, 8)

    override fun run() {
        when (kind) {
            // kinds 0-3: yandex ads impl, material side-sheet and font-loader internals no app code starts; left out.
            4 -> {
                val context = target as Context?
                NotchBatteryController.slideAnimator?.cancel()
                NotchBatteryController.progressLayout?.animate()?.cancel()
                NotchBatteryController.hasSlid = false

                var batteryLevel = 0
                val rightView = NotchBatteryController.rightAnimation
                try {
                    // A null context makes the cast throw, so the level falls back to 0 through
                    // the catch.
                    val batteryManager = context?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                    batteryLevel = batteryManager.getIntProperty(4)
                } catch (e: Exception) {
                    batteryLevel = 0
                }

                // The fill starts only when the root layout, right animation and percent text all
                // exist; otherwise only the reset above happens.
                if (NotchBatteryController.rootLayout != null &&
                    rightView != null &&
                    NotchBatteryController.percentText != null) {
                    // These flags are set before the coroutine and the post, so other readers of
                    // the controller see the animation as active right away.
                    NotchBatteryController.isLocked = true
                    NotchBatteryController.isAnimating = true
                    // Expands the notch to show the battery layout while the fill runs.
                    CoroutineLauncher.launch(Dispatchers.Main) {
                        NotchStateManager.showWhenAllHidden()
                    }
                    val leftView = NotchBatteryController.leftAnimation
                    if (leftView != null) {
                        leftView.playAnimation()
                    }
                    // Posting queues the step on rightView's message queue, so it runs after this
                    // runnable returns, using value, context and the level read above.
                    rightView.post(ChargingAnimationStep(rightView, value, context, batteryLevel))
                }
            }
            5 -> {
                val view = target as ImageView
                // value is an image resource id here, and the image fades in from fully
                // transparent over 100 ms.
                view.setImageResource(value)
                view.setAlpha(0.0f)
                view.animate().alpha(1.0f).setDuration(100L).start()
            }
            6 -> {
                // Animate the notification layout to the height for the current extra view state
                if ((target as NotchPopup).extraView.visibility == View.VISIBLE) {
                    // Both branches compute a base height plus the _30sdp height, pass the sum
                    // through AppConstants.adjustHeight, and animate the layout height to it over
                    // 200 ms.
                    val mainView = NotchViewHolder.notifLayout as RelativeLayout
                    // With extraView visible, value is the dimension id for the base height;
                    // missing resources count as 0.
                    val height = NotchViewHolder.notifLayout?.context?.resources?.getDimensionPixelSize(value)
                    val extraHeight = NotchViewHolder.notifLayout?.context?.resources?.getDimensionPixelSize(R.dimen._30sdp)
                    val totalHeight = AppConstants.adjustHeight((height ?: 0) + (extraHeight ?: 0))
                    try {
                        val current = mainView.layoutParams?.height ?: 0
                        // Skips the animation when the height already matches, so repeated posts
                        // do no work.
                        if (current != totalHeight) {
                            val animator = ValueAnimator.ofInt(current, totalHeight)
                            animator.addUpdateListener(com.airbnb.lottie.v_2(mainView, 7))
                            animator.setDuration(200L)
                            animator.start()
                        }
                    } catch (e: Exception) { }
                } else {
                    val mainView = NotchViewHolder.notifLayout as RelativeLayout
                    // With extraView hidden, value is ignored; the base height comes from
                    // DimenUtils.pickDimen when the service context exists, or from _115sdp when
                    // it does not.
                    val height = NotchViewHolder.notifLayout?.context?.resources?.let { res ->
                        val serviceContext = MyAccesibilityService.context
                        res.getDimensionPixelSize(
                            if (serviceContext != null) {
                                DimenUtils.pickDimen(serviceContext, R.dimen._115sdp, R.dimen._100sdp, R.dimen._140sdp, 100, 140)
                            } else {
                                R.dimen._115sdp
                            }
                        )
                    }
                    val extraHeight = NotchViewHolder.notifLayout?.context?.resources?.getDimensionPixelSize(R.dimen._30sdp)
                    val totalHeight = AppConstants.adjustHeight((height ?: 0) + (extraHeight ?: 0))
                    try {
                        val current = mainView.layoutParams?.height ?: 0
                        if (current != totalHeight) {
                            val animator = ValueAnimator.ofInt(current, totalHeight)
                            animator.addUpdateListener(com.airbnb.lottie.v_2(mainView, 7))
                            animator.setDuration(200L)
                            animator.start()
                        }
                    } catch (e: Exception) { }
                }
            }
            7 -> {
                val manager = target as ScrollLayoutManager
                // Kind 7 scrolls so item value sits at offset 0.
                manager.scrollToPositionWithOffset(value, 0)
            }
            8 -> {
                val activity = target as BatteryInfoActivity
                // Skips all work when the level equals the stored one, and stores the new level
                // before updating the wave.
                if (value != activity.batteryLevel) {
                    activity.batteryLevel = value
                    val waveView = activity.waveLoadingView
                    if (waveView != null) {
                        waveView.setProgressValue(value)
                        waveView.setWaveColor(
                            when {
                                value >= 0 && value < 11 -> Color.parseColor("#FF3B30")
                                value > 10 && value < 21 -> Color.parseColor("#FF9500")
                                value > 20 && value < 36 -> Color.parseColor("#FFD60A")
                                value > 35 && value < 71 -> Color.parseColor("#30D158")
                                value > 70 && value < 86 -> Color.parseColor("#00C569")
                                value > 85 && value < 101 -> Color.parseColor("#00B761")
                                else -> -7829368
                            }
                        )
                    }
                }
            }
            else -> {
                // Kinds not handled above, except those in the left-out range, scroll the same way
                // as kind 7.
                val manager = target as ScrollLayoutManager
                manager.scrollToPositionWithOffset(value, 0)
            }
        }
    }
}
