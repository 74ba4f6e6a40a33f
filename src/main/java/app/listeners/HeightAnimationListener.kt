/*
 * Writes each integer frame value of a ValueAnimator into the view's layout height and requests a
 * layout pass, so the view resizes with the animation; mode 1 also hides the view at 0, and all
 * other modes only resize.
 */
package app.listeners

import android.animation.ValueAnimator
import android.view.View

class HeightAnimationListener(
    val view: View,
    val mode: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                view.layoutParams.height = animation.animatedValue as Int
                view.requestLayout()
            }
            1 -> {
                view.layoutParams.height = animation.animatedValue as Int
                view.requestLayout()
                // Only an exact 0 hides the view, so an animation that stops at 1 leaves it
                // visible.
                if (animation.animatedValue as Int == 0) {
                    view.visibility = View.GONE
                }
            }
            2 -> {
                var dd = view.layoutParams
                dd.height = animation.animatedValue as Int
                view.requestLayout()
            }
            else -> {
                var dd2 = view.layoutParams
                dd2.height = animation.animatedValue as Int
                view.requestLayout()
            }
        }
    }
}
