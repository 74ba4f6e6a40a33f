/*
 * Reacts to MotionLayout transition events for a notch layout, where animEnum chooses when content
 * fades and mode 0 enables the collapse effects. While a transition runs from R.id.start, crossing
 * a progress threshold fades out the content, sets the card radius, sizes the image view and
 * records NotchAnimHelper.lastCollapseTime. When a transition completes at R.id.end, the content
 * fades in and the overlay fades out. For the big weather layout, a ViewAnimator is posted
 * according to the shared NotchLayoutHolder flags. Sizes are read through
 * MyAccesibilityService.context, and a null context gives scaled(0).
 */
package app.notch

import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout

import app.anim.ModeInterpolator
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import com.intuit.sdp.R.dimen

class TransitionListener(
    val animEnum: MotionAnimEnum,
    val overlayView: View?,
    val mode: Int,
    val contentLayout: RelativeLayout?,
    val cardView: CardView?,
    val imageView: ImageView?,
    val parentLayout: RelativeLayout?
) : MotionLayout.TransitionListener {

    /**
     * Called on every progress change, so once a threshold is passed each later frame repeats its
     * block, stamping the time and calling fadeOutView again.
     */
    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        val relativeLayout = this.contentLayout
        val animEnum = this.animEnum
        // For example, progress 0.45 in mode 0 from R.id.start triggers this block, while 0.35
        // does not.
        if ((animEnum == MotionAnimEnum.PROGRESS || animEnum == MotionAnimEnum.PROGRESS_RADIUS || animEnum == MotionAnimEnum.START_PROGRESS_RADIUS)
            && progress >= 0.4 && this.mode == 0 && startId == R.id.start
        ) {
            NotchAnimHelper.lastCollapseTime = SystemClock.elapsedRealtime()
            if (relativeLayout != null) {
                NotchAnimHelper.fadeOutView(relativeLayout, 100L)
            }
            val cardView = this.cardView
            if (cardView != null) {
                // The radius is 50sdp with rotation enabled and 13sdp otherwise, each passed
                // through DimenUtils.scaled.
                val radius = if (AppPrefs.isRotationEnabled(MyAccesibilityService.context)) {
                    DimenUtils.scaled(MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._50sdp) ?: 0)
                } else {
                    DimenUtils.scaled(MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._13sdp) ?: 0)
                }
                cardView.setRadius(radius.toFloat())
            }
        }
        // This block runs for every animEnum, making the image a 40sdp square once the same 40%
        // condition holds.
        if (progress >= 0.4 && this.mode == 0 && startId == R.id.start) {
            val imageView = this.imageView
            if (imageView != null) {
                val layoutParams = imageView.getLayoutParams()
                layoutParams.height = DimenUtils.scaled(MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._40sdp) ?: 0)
                layoutParams.width = DimenUtils.scaled(MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._40sdp) ?: 0)
                imageView.setLayoutParams(layoutParams)
            }
        }
        // PROGRESS_09 only stamps the time and fades the content, and it waits until 90% progress.
        if (animEnum == MotionAnimEnum.PROGRESS_09 && progress >= 0.9 && this.mode == 0 && startId == R.id.start) {
            NotchAnimHelper.lastCollapseTime = SystemClock.elapsedRealtime()
            if (relativeLayout != null) {
                NotchAnimHelper.fadeOutView(relativeLayout, 100L)
            }
        }
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        val animEnum = this.animEnum
        // The content is set to alpha 0 and any running animation is cancelled first, so the 100
        // ms fade always starts from transparent.
        if (animEnum == MotionAnimEnum.COMPLETED && currentId == R.id.end && this.mode == 0) {
            NotchAnimHelper.lastCollapseTime = SystemClock.elapsedRealtime()
            val relativeLayout = this.contentLayout
            if (relativeLayout != null) {
                relativeLayout.setAlpha(0.0f)
                relativeLayout.setVisibility(View.VISIBLE)
                relativeLayout.animate().cancel()
                relativeLayout.animate().alpha(1.0f).setDuration(100L).setInterpolator(ModeInterpolator(1))
                    .withEndAction(com.google.firebase.crashlytics.internal.concurrency.c_2(15)).start()
            }
            val view = this.overlayView
            if (view != null) {
                view.animate().alpha(0.0f).setDuration(100L).start()
            }
        }

        // This check runs on every completion, whatever animEnum or mode is set.
        if (this.parentLayout == NotchViewHolder.bigWeatherLayout) {
            val lottieView = NotchViewHolder.bigWeatherLottie
            if (lottieView != null && lottieView.isAttachedToWindow() && lottieView.getContext() != null) {
                val vm = NotchLayoutHolder.weatherViewModel
                // With no view model, or one that is not animating, code 3 is posted only when
                // weatherFlag is set. While it is animating, code 2 is posted only when the flag
                // is clear.
                if (vm == null || !vm.animating) {
                    if (NotchLayoutHolder.weatherFlag) {
                        lottieView.post(ViewAnimator(lottieView, 3))
                    }
                } else if (!NotchLayoutHolder.weatherFlag) {
                    lottieView.post(ViewAnimator(lottieView, 2))
                }
            } else {
                // A missing, detached or context-less Lottie view clears weatherFlag.
                NotchLayoutHolder.weatherFlag = false
            }
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        // Layer type 0 is View.LAYER_TYPE_NONE, which removes any layer from the MotionLayout.
        motionLayout?.setLayerType(0, null)
        val animEnum = this.animEnum

        // Only START_PROGRESS_RADIUS makes the overlay visible and fully opaque, and only for
        // transitions from R.id.start.
        if (animEnum != MotionAnimEnum.START_PROGRESS_RADIUS) {
            return
        }
        if (startId == R.id.start) {
            val view = this.overlayView
            if (view != null) {
                view.setVisibility(View.VISIBLE)
            }
            if (view != null) {
                view.setAlpha(1.0f)
            }
        }
    }
}
