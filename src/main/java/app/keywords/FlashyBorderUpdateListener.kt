/*
 * Turns each animator frame into a pair of dash offsets on the border view and redraws it, so the
 * two dashes travel in opposite directions along the path.
 */
package app.keywords

import android.animation.ValueAnimator
import com.zentenix.notchscreenview.utils.FlashyBorderView

class FlashyBorderUpdateListener : ValueAnimator.AnimatorUpdateListener {
    val index: Int
    val view: FlashyBorderView

    constructor(view: FlashyBorderView, index: Int) {
        this.index = index
        this.view = view
    }

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (index) {
            0 -> {
                val active = FlashyBorderView.active
                // The animator must produce Float values, or this cast throws.
                val animatedValue = animator.animatedValue as Float
                this.view.dashOffsetA = animatedValue
                // B mirrors A against the path length: with pathLength 300 and a value of 120, A
                // becomes 120 and B becomes 180.
                this.view.dashOffsetB = this.view.pathLength - animatedValue
                this.view.invalidate()
            }

            else -> {
                val active2 = FlashyBorderView.active
                val animatedValue2 = animator.animatedValue as Float
                this.view.dashOffsetA = animatedValue2
                this.view.dashOffsetB = this.view.pathLength - animatedValue2
                this.view.invalidate()
            }
        }
    }
}
