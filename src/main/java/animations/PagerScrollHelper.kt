package animations

import android.view.View
import anim.ViewAnimations

object PagerScrollHelper {

    /** Turns the list's refresh icon while matches are fetched (the same spin as ViewAnimations.Rotator). */
    class RefreshController(view: View?) {
        private val rotator = ViewAnimations.Rotator(view)

        fun startRotation() = rotator.start()

        fun stopRotation(reset: Boolean) = rotator.stop(reset)
    }
}
