/*
 * Animates the second half of a digit flip: when the upward slide ends, it parks the view one
 * height below, swaps in the new character and slides it back up to rest over 120 ms with
 * decelerating motion.
 */
package com.zentenix.notchscreenview.discountscreens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

class DigitFlipListener(
    private val textView: TextView,
    private val newValue: Char
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        textView.translationY = textView.height.toFloat()
        textView.text = newValue.toString()

        ObjectAnimator.ofFloat(textView, "translationY", textView.height.toFloat(), 0f).apply {
            duration = 120
            interpolator = DecelerateInterpolator()
            start()
        }
    }
}
