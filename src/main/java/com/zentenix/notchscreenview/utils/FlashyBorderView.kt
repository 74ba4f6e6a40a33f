package com.zentenix.notchscreenview.utils

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import app.keywords.PreferenceStore

class FlashyBorderView : View {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        var active: Boolean = false
    }

    /**
     * The color comes from the stored preference; a string parseColor rejects makes the border
     * transparent, so nothing visible is drawn.
     */
    private val paint = Paint().apply {
        val colorStr = PreferenceStore.getString(context, "flashyBorderColorKey", "#FFFFFF00")
        color = try {
            Color.parseColor(colorStr)
        } catch (e: Exception) {
            Color.TRANSPARENT
        }
        style = Paint.Style.STROKE
        strokeWidth = 7f
        isAntiAlias = true
        // The glow uses the stroke color, so a transparent fallback hides the shadow as well.
        setShadowLayer(3f, 0f, 0f, color)
    }
    private val path = Path()
    internal var pathLength = 0f
    internal var dashOffsetA = 0f
    internal var dashOffsetB = 0f
    private var dashGap = 60f
    private var flowAnimator: ValueAnimator? = null
    private var pulseAnimator: ValueAnimator? = null
    private var handler: Handler? = null

    /** The handler the animation steps are posted on; null until the first restart. */
    internal val animationHandler: Handler?
        get() = handler
    private var pending = false
    private var resumeOnAttach = false
    /**
     * Used when preferences cannot be read in init.
     */
    private var cornerRadius: Float = 50f // Default fallback

    init {
        try {
            // The hardware layer is created with this paint.
            setLayerType(LAYER_TYPE_HARDWARE, paint)
            // Try to get the real corner radius if app is properly initialized
            PreferenceStore.initPreferences(context)
            cornerRadius = PreferenceStore.preferences?.getFloat("notchCorner", 50f) ?: 50f
        } catch (e: Exception) {
            // If anything fails, use default
            cornerRadius = 50f
        }
    }

    /**
     * A triangle wave between pathLength/4 and pathLength/3 with period 1. For example, with
     * pathLength 1200 the result is 300 at 0, 400 at 0.5, 300 at 1, 400 at 1.5 and 300 at 2.
     * Callers pass 0..2; past 2 the last branch keeps falling below the minimum.
     */
    fun dashSegmentFor(progress: Float): Float {
        val min = pathLength / 4
        val max = pathLength / 3
        return if (progress <= 0.5f) {
            min + (max - min) * (2 * progress)
        } else if (progress <= 1.0f) {
            max - (max - min) * (2 * (progress - 0.5f))
        } else if (progress <= 1.5f) {
            min + (max - min) * (2 * (progress - 1.0f))
        } else {
            max - (max - min) * (2 * (progress - 1.5f))
        }
    }

    /**
     * Cancels both animators and drops queued callbacks before building new ones, so repeated
     * calls never stack animations or a stale delayed start.
     */
    fun restartAnimation() {
        flowAnimator?.cancel()
        pulseAnimator?.cancel()
        
        // Clean up any existing handler
        try {
            handler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            // Ignore cleanup failures
        }

        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }

        // Before the first size pass there is no length to animate over. The pending flag keeps at
        // most one retry queued, however often this is called.
        if (pathLength == 0f) {
            // If view not yet measured, retry once it has been laid out
            if (!pending) {
                pending = true
                post {
                    pending = false
                    restartAnimation()
                }
            }
            return
        }

        // Shared by every instance. This class only ever sets it to true, and onDraw draws nothing
        // until it is set.
        active = true

        // Reset dash offsets for animation
        dashOffsetA = 0f
        dashOffsetB = 0f
        // Draws the starting frame before the delayed animators exist.
        invalidate()

        // Short delay before starting animation
        handler?.postDelayed({
            // One lap of the border every 4 s. Both runners read the same offset; onDraw turns it
            // into opposite phases.
            flowAnimator = ValueAnimator.ofFloat(0f, pathLength).apply {
                duration = 4000L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    dashOffsetA = value
                    dashOffsetB = value
                    invalidate()
                }
                start()
            }
            pulseAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 3000L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener {
                    // Current time progress in continuous cycle (0-2)
                    val progress = (it.currentPlayTime % duration) / duration.toFloat()
                    // Normalize to 0-2 range for our pattern
                    val scaledProgress = progress * 2
                    // Set dash length based on our continuous function
                    val dashLen = dashSegmentFor(scaledProgress)
                    // The gap complements the dash to one full lap. For example, a 1200 length and
                    // a 300 dash give a 900 gap.
                    dashGap = pathLength - dashLen
                    invalidate()
                }
                start()
            }
        }, 10)
    }

    /**
     * getSegment with startWithMoveTo copies the contour into a fresh path, and pathLength is
     * measured from it.
     */
    fun rebuildPath() {
        path.reset()
        // Rounded rectangle matching the view bounds
        val rectF = android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Inset so the stroke stays within view bounds
        rectF.inset(4f, 4f)
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW)
        val measure = PathMeasure(path, false)
        val newPath = Path()
        measure.getSegment(0f, measure.length, newPath, true)
        path.set(newPath)
        pathLength = measure.length
        // Initial dash gap is a quarter of the path length
        dashGap = pathLength / 4
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Until restartAnimation has measured the path and set active, the view stays blank.
        if (!active) return
        
        // Save canvas state and clip to our path to ensure no drawing outside
        canvas.save()
        // Clipping to the closed round rect keeps only the inner half of the stroke visible.
        canvas.clipPath(path)

        // --- Two runners, each progressing over half of the border ---
        val half = pathLength / 2
        // Offsets run 0..pathLength, so each progress value spans 0..2, matching dashSegmentFor.
        var gap = dashGap / 2
        val offset2 = pathLength * 0.25f + gap  // Second runner phase
        val progressA = dashOffsetA / half
        val progressB = dashOffsetB / half

        // First runner
        val dashLenA = dashSegmentFor(progressA)
        // Dash plus gap equals pathLength, so each runner shows exactly one dash per lap. Runner
        // A's phase subtracts the offset while runner B adds it, so they travel in opposite
        // directions. For example, with pathLength 1200 and gap 150 at offset 0, A's phase is 1050
        // and B's is 450.
        paint.pathEffect = android.graphics.ComposePathEffect(
            android.graphics.CornerPathEffect(20f),
            android.graphics.DashPathEffect(
                floatArrayOf(dashLenA, pathLength - dashLenA),
                -dashOffsetA + (pathLength * 0.75f + gap)
            )
        )
        try {
            canvas.drawPath(path, paint)
        } catch (e: Exception) {
            // Safety catch if drawing fails
        }

        // Second runner
        val dashLenB = dashSegmentFor(progressB)
        // The same paint is reused, so this replaces runner A's effect before the second draw.
        paint.pathEffect = android.graphics.ComposePathEffect(
            android.graphics.CornerPathEffect(20f),
            android.graphics.DashPathEffect(
                floatArrayOf(dashLenB, pathLength - dashLenB),
                dashOffsetB + offset2
            )
        )
        try {
            canvas.drawPath(path, paint)
        } catch (e: Exception) {
            // Safety catch if drawing fails
        }

        // Restore canvas state to prevent affecting other drawings
        canvas.restore()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            restartAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        resumeOnAttach = handler != null
        flowAnimator?.cancel()
        pulseAnimator?.cancel()
        flowAnimator = null
        pulseAnimator = null
        handler?.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuild the path and recalc length
        rebuildPath()
        // Rebuilds the plain rounded rect over the path rebuildPath just made. The length and the
        // quarter-length gap come out the same.
        path.reset()
        val rectF = android.graphics.RectF(0f, 0f, w.toFloat(), h.toFloat())
        // Inset so the stroke stays within view bounds
        rectF.inset(4f, 4f)
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW)
        val measure = PathMeasure(path, false)
        pathLength = measure.length
        dashGap = pathLength / 4
    }

    fun setBorderColor(color: String) {
        // An unparseable string returns early and leaves both color and shadow unchanged.
        paint.color = try {
            Color.parseColor(color)
        } catch (e: Exception) {
            return
        }
        // Update shadow color to match
        paint.setShadowLayer(3f, 0f, 0f, Color.parseColor(color))
        invalidate()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        // Rebuild the path with the new corner radius
        rebuildPath()
        invalidate()
        // Restart animation with updated path
        restartAnimation()
    }
}
