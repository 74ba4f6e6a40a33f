/*
 * Applies animation frames to an ImageView. Mode 0 casts each value to Int and sets it as the icon
 * tint; any other mode casts it to Float and sets rotation.
 */
package app.notch

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.widget.ImageView

class IconAnimListener(val target: ImageView, val mode: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> target.imageTintList = ColorStateList.valueOf(animation.animatedValue as Int)
            else -> target.rotation = animation.animatedValue as Float
        }
    }
}
