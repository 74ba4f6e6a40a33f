package app.notch

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import com.zentenix.notchscreenview.R

/**
 * Follows a call layout's bigCall -> smallCall run. Once the small state is reached the call
 * content and its right-hand part are shown at full opacity and the parent is laid out again for
 * the new size.
 */
class CallTransitionListener(
    private val parent: View?,
    private val content: View?,
    private val rightLayout: View?,
) : MotionLayout.TransitionListener {

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        if (currentId != R.id.smallCall) return
        content?.visibility = View.VISIBLE
        content?.alpha = 1f
        rightLayout?.visibility = View.VISIBLE
        rightLayout?.alpha = 1f
        parent?.requestLayout()
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
}
