package app.notch

import com.airbnb.lottie.LottieAnimationView

/**
 * Posted to a Lottie view to start or stop its animation on the view's thread.
 * Modes: 0, 1, 3 and 5 pause; 2 plays from the start; 4 resumes where it stopped.
 */
class ViewAnimator(private val view: LottieAnimationView?, private val mode: Int) : Runnable {
    override fun run() {
        val v = view ?: return
        when (mode) {
            2 -> v.playAnimation()
            4 -> v.resumeAnimation()
            else -> v.pauseAnimation()
        }
    }
}
