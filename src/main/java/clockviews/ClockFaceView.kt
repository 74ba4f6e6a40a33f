package clockviews

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import java.util.Calendar

/**
 * Common part of the stand-by clock faces: reads the time, redraws once a second while active,
 * and keeps the size resource / fold state the faces scale with. A folded (not unfolded) screen
 * draws at 80 % of the size.
 */
abstract class ClockFaceView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    protected val calendar: Calendar = Calendar.getInstance()
    protected var mainColor: Int = Color.WHITE
    protected var darkColor: Int = Color.BLACK
    protected var sizeRes: Int = 0
    protected var unfolded: Boolean = true

    private var active = false
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            if (!active) return
            calendar.timeInMillis = System.currentTimeMillis()
            invalidate()
            // Next redraw on the next full second.
            handler.postDelayed(this, 1000L - System.currentTimeMillis() % 1000L)
        }
    }

    /** Size resource in px, scaled for the fold state (0 when no resource is set). */
    protected fun sizePx(): Float {
        if (sizeRes == 0) return 0f
        val px = resources.getDimension(sizeRes)
        return if (unfolded) px else px * 0.8f
    }

    /** Starts the once-a-second redraw. */
    fun activate() {
        if (active) return
        active = true
        handler.post(tick)
    }

    /** Shows the current time once without starting the redraw, so a page scrolled in is right. */
    fun prime() {
        calendar.timeInMillis = System.currentTimeMillis()
        invalidate()
    }

    fun deactivate() {
        active = false
        handler.removeCallbacks(tick)
    }

    fun setTheUnfoldChanger(unFold: Boolean) {
        unfolded = unFold
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        deactivate()
    }

    /** Angle in degrees (0 = 12 o'clock) for a hand at [value] of [max]. */
    protected fun angle(value: Float, max: Float): Float = value / max * 360f
}
