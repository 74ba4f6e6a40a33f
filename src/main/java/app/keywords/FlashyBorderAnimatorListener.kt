/*
 * Zeroes or keeps the border view's dash offsets when an animation ends and queues the next
 * refresh step on the view's handler, with the index choosing which step.
 */
package app.keywords

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.zentenix.notchscreenview.utils.FlashyBorderView

class FlashyBorderAnimatorListener : AnimatorListenerAdapter {
    val index: Int
    val view: FlashyBorderView

    constructor(view: FlashyBorderView, index: Int) {
        this.index = index
        this.view = view
    }

    /**
     * Index 0 resets both offsets and redraws, then queues RefreshTask step 2 after 40 ms; any
     * other index queues step 3 after 10 ms. Nothing is queued while animationHandler is null.
     */
    override fun onAnimationEnd(animator: Animator) {
        when (index) {
            0 -> {
                view.dashOffsetA = 0.0f
                view.dashOffsetB = 0.0f
                view.invalidate()
                view.animationHandler?.postDelayed(RefreshTask(view, 2), 40)
            }

            else -> view.animationHandler?.postDelayed(RefreshTask(view, 3), 10)
        }
    }
}
