package app.notch

import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * Posted to a motion layout after its transition and progress 0 were set: plays the transition to
 * its end. Mode 0 is a collapse (R.id.end -> R.id.start), mode 1 an expand (R.id.start -> R.id.end);
 * both just run the transition that was set up.
 */
class MotionPostRunnable(private val mode: Int, private val motionLayout: MotionLayout?) : Runnable {
    override fun run() {
        motionLayout?.transitionToEnd()
    }
}
