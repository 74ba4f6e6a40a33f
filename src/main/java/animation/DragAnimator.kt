package animation

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Drag state of the liquid slider's thumb.
 *  - The value ([snapTo]) is kept as a fraction of [valueRange] for drawing ([animatedProgress]).
 *  - [dragProgress] rises to 1 while a drag runs and falls back to 0 after it, animated.
 *  - A drag start gives a short "pop": [scaleX] / [scaleY] go from [restScale] towards
 *    [pressedScale] and back.
 *  - [velocity] is the finger's horizontal speed in px/ms while dragging, easing back to 0 after.
 * Each move reports (velocityX, velocityY, deltaX, deltaY since the drag started) to [onUpdate],
 * which turns the move into a new value. Values that change less than [visibilityThreshold]
 * (as a fraction) do not redraw.
 */
class DragAnimator(
    private val view: View,
    initialValue: Float,
    private var range: ClosedFloatingPointRange<Float>,
    private val visibilityThreshold: Float,
    private val restScale: Float,
    private val pressedScale: Float,
    private val onUpdate: (DragAnimator, Int, Int, Float, Float) -> Unit
) {
    private var currentValue = initialValue
    private var dragStartValue = initialValue
    private var downX = 0f
    private var downY = 0f
    private var tracker: VelocityTracker? = null

    private var drag = 0f
    private var pop = 0f
    private var speed = 0f

    private var dragAnim: ValueAnimator? = null
    private var popAnim: ValueAnimator? = null
    private var speedAnim: ValueAnimator? = null

    fun valueRange(): ClosedFloatingPointRange<Float> = range

    fun updateValueRange(newRange: ClosedFloatingPointRange<Float>) {
        range = newRange
        currentValue = currentValue.coerceIn(range.start, range.endInclusive)
    }

    /** Moves to [value] at once. */
    fun snapTo(value: Float) {
        val old = animatedProgress()
        currentValue = value.coerceIn(range.start, range.endInclusive)
        if (kotlin.math.abs(animatedProgress() - old) >= visibilityThreshold || old != animatedProgress()) {
            view.invalidate()
        }
    }

    /** Value the running drag started from. */
    fun startValue(): Float = dragStartValue

    fun animatedProgress(): Float {
        val span = range.endInclusive - range.start
        return if (span == 0f) 0f else ((currentValue - range.start) / span).coerceIn(0f, 1f)
    }

    fun dragProgress(): Float = drag

    fun scaleX(): Float = restScale + (pressedScale - restScale) * pop * 0.1f

    fun scaleY(): Float = restScale + (pressedScale - restScale) * pop * 0.1f

    fun velocity(): Float = speed

    fun onDragStart(e: MotionEvent) {
        downX = e.x
        downY = e.y
        dragStartValue = currentValue
        tracker?.recycle()
        tracker = VelocityTracker.obtain().also { it.addMovement(e) }
        animateDrag(1f)
        popAnim?.cancel()
        popAnim = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
            duration = 300L
            addUpdateListener { pop = it.animatedValue as Float; view.invalidate() }
            start()
        }
    }

    fun onDragMove(e: MotionEvent) {
        val t = tracker
        var vx = 0
        var vy = 0
        if (t != null) {
            t.addMovement(e)
            t.computeCurrentVelocity(1000)
            vx = t.xVelocity.toInt()
            vy = t.yVelocity.toInt()
        }
        speedAnim?.cancel()
        speed = vx / 1000f
        onUpdate(this, vx, vy, e.x - downX, e.y - downY)
        view.invalidate()
    }

    fun onDragEnd() {
        tracker?.recycle()
        tracker = null
        animateDrag(0f)
        speedAnim?.cancel()
        speedAnim = ValueAnimator.ofFloat(speed, 0f).apply {
            duration = 250L
            interpolator = DecelerateInterpolator()
            addUpdateListener { speed = it.animatedValue as Float; view.invalidate() }
            start()
        }
    }

    /** Ends every running animation where it is. */
    fun stop() {
        dragAnim?.cancel()
        popAnim?.cancel()
        speedAnim?.cancel()
        tracker?.recycle()
        tracker = null
    }

    private fun animateDrag(target: Float) {
        dragAnim?.cancel()
        dragAnim = ValueAnimator.ofFloat(drag, target).apply {
            duration = 200L
            interpolator = DecelerateInterpolator()
            addUpdateListener { drag = it.animatedValue as Float; view.invalidate() }
            start()
        }
    }
}
