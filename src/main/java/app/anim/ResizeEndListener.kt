package app.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.notch.AnimationState
import app.notch.NotchAnimator2

/**
 * End of the small notch length animation: the length is set exactly to [targetSize] (width while
 * the island lies horizontal, height in landscape) and, when asked, the collapsed layout is shown again.
 */
class ResizeEndListener(
    private val targetSize: Int,
    private val view: View,
    private val showSmallNotchAfterAnimation: Boolean,
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val params = view.layoutParams ?: return
        if (AnimationState.isHorizontal(view.context)) {
            params.width = targetSize
        } else {
            params.height = targetSize
        }
        view.layoutParams = params
        if (showSmallNotchAfterAnimation) {
            NotchAnimator2.showCollapsedLayout()
        }
    }
}
