package app.notch

import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * One-shot listener on mFloatingBigView: on its next layout pass the motion layout is set back
 * to R.id.start (start -> end transition at progress 0) and the listener removes itself.
 */
class GlobalLayoutResetListener(
    private val motionLayout: MotionLayout?,
    private val smallLayout: RelativeLayout?,
    private val layoutContainer: RelativeLayout?,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        try {
            MyAccesibilityService.mFloatingBigView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        } catch (ignored: Exception) {
        }
        motionLayout?.setTransition(R.id.start, R.id.end)
        motionLayout?.progress = 0f
        layoutContainer?.requestLayout()
    }
}
