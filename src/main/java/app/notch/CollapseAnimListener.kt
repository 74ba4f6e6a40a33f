/*
 * When a collapse animation ends, hides the service's shared collapsed layout, mirrors that in its
 * visibility flag, and sizes the view to the target along its width in landscape or its height in
 * portrait.
 */
package app.notch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** Hides the collapsed layout and resizes the view once the animation ends. */
class CollapseAnimListener(
    private val view: ImageView,
    private val targetSize: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        MyAccesibilityService.layoutCollapsed?.visibility = View.INVISIBLE
        MyAccesibilityService.layoutCollapsed_visibility = View.INVISIBLE
        val isLandscape = NotchController.isLandscape(view.getContext())
        val layoutParams = view.getLayoutParams()
        if (isLandscape) {
            layoutParams?.width = targetSize
        } else {
            layoutParams?.height = targetSize
        }
        // Assigning the params back makes the view request a new layout, so the new size takes
        // effect.
        view.setLayoutParams(layoutParams)
    }
}
