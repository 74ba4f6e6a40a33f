package com.airbnb.lottie

import android.animation.ValueAnimator
import android.view.View
import com.zentenix.notchscreenview.activity.SurveyActivity

/**
 * Frame listener of an Int ValueAnimator, picked by kind: 7 makes the animated value the height
 * of the target view, 9 scrolls the survey screen's scroll view to it.
 */
class v_2(private val target: Any, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        when (kind) {
            7 -> {
                val view = target as View
                view.layoutParams?.height = value
                view.requestLayout()
            }
            else -> {
                (target as SurveyActivity).scrollView.scrollTo(0, value)
            }
        }
    }
}
