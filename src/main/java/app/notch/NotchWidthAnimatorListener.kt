/*
 * On each animation frame, sets leftAnimation's width to the animated Int, shifts the Lottie view
 * right once the width passes startOffset, up to maxOffset, and slides the notch for slot with the
 * same width.
 */
package app.notch

import android.animation.ValueAnimator
import com.airbnb.lottie.LottieAnimationView

class NotchWidthAnimatorListener(
        private val startOffset: Float,
        private val maxOffset: Float,
        private val animationView: LottieAnimationView,
        private val slot: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val widthValue = valueAnimator.animatedValue as Int

        // A width of 0 is raised to 1.
        NotchBatteryController.leftAnimation?.layoutParams?.width = if (widthValue == 0) 1 else widthValue
        NotchBatteryController.leftAnimation?.requestLayout()
        // With startOffset 50 and maxOffset 30, a width of 70 gives 20 and a width of 100 gives
        // 30.
        val offset =
                if (widthValue.toFloat() < startOffset) 0f
                else minOf(widthValue.toFloat() - startOffset, maxOffset)
        animationView.translationX = offset
        NotchBatteryController.slideNotch(slot.toFloat(), widthValue.toFloat(), true)
    }
}
