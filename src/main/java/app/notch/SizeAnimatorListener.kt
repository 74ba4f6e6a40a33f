/*
 * Both mode branches do the same thing. Each reads the animator's Int value, writes it to width or
 * height as isWidth picks, and reassigns layoutParams so the view is laid out again.
 */
package app.notch

import android.animation.ValueAnimator
import android.widget.ImageView

// Applies the animated Int value to the view's width or height
class SizeAnimatorListener(
    private val mode: Int,
    private val view: ImageView,
    private val isWidth: Boolean
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                // animatedValue must be an Int, so the animator must be built with ofInt; a float
                // animator throws ClassCastException here.
                val targetWidth = animation.animatedValue as Int
                val params = view.layoutParams
                if (isWidth) params.width = targetWidth else params.height = targetWidth
                view.layoutParams = params
            }
            else -> {
                val targetHeight = animation.animatedValue as Int
                val params = view.layoutParams
                if (isWidth) params.width = targetHeight else params.height = targetHeight
                view.layoutParams = params
            }
        }
    }
}
