/*
 * Hides a Lottie animation view once its animator stops. This happens both when the animation ends
 * normally and when it is cancelled, so the view never stays on screen after it finishes.
 */
package app.billing

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class LottieHideAnimatorListener(val animationView: LottieAnimationView, val mode: Int) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        // Every mode value, including values outside 0 to 2, ends in the same INVISIBLE state, so
        // the mode passed in does not change the outcome.
        when (mode) {
            0 -> {
                animationView.visibility = View.INVISIBLE
            }
            1 -> {
                animationView.visibility = View.INVISIBLE
            }
            2 -> {
                animationView.visibility = View.INVISIBLE
            }
            else -> {
                animationView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        // Intentionally empty
    }

    /**
     * Cancelling is handled like a normal end, so a dialog dismissed mid-animation does not leave
     * the view visible.
     */
    override fun onAnimationCancel(animation: Animator) {
        when (mode) {
            0 -> {
                animationView.visibility = View.INVISIBLE
            }
            1 -> {
                animationView.visibility = View.INVISIBLE
            }
            2 -> {
                animationView.visibility = View.INVISIBLE
            }
            else -> {
                animationView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        // Intentionally empty
    }
}
