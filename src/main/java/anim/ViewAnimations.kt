package anim

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

object ViewAnimations {

    /**
     * Spins a refresh icon while a fetch runs. stop(true) turns the icon back upright; stop(false)
     * leaves it where it stopped.
     */
    class Rotator(private val view: View?) {
        private var animator: ObjectAnimator? = null

        fun start() {
            if (view == null || animator?.isRunning == true) return
            animator = ObjectAnimator.ofFloat(view, View.ROTATION, view.rotation, view.rotation + 360f).apply {
                duration = 800L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        fun stop(reset: Boolean) {
            animator?.cancel()
            animator = null
            if (reset) view?.rotation = 0f
        }
    }
}
