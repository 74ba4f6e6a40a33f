package app.notch

import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import com.zentenix.notchscreenview.R

/**
 * Installed by NotchAnimHelper.resetToStart: when the motion layout settles on R.id.start, the
 * small layout is hidden and the view [connectViewId] (when set) is shown again at full opacity.
 */
class ResetTransitionListener(
    private val connectViewId: Int,
    private val smallLayout: RelativeLayout?,
) : MotionLayout.TransitionListener {

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        if (currentId != R.id.start) return
        smallLayout?.visibility = View.GONE
        if (connectViewId != 0) {
            motionLayout?.findViewById<View>(connectViewId)?.let {
                it.alpha = 1f
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
}
