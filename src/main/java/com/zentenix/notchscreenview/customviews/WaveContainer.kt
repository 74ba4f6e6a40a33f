/*
 * Lays out its children over its whole area, inset by their margins. While animating, it paints
 * the same sine-edged fill as WaveChargingAnimView behind them and clips them to that shape, so
 * their content is cut along the moving wave. onSizeChanged derives the geometry and a first clip
 * path. On each frame the animator updates phase and invalidates. View.draw then runs onDraw to
 * paint the wave, followed by dispatchDraw, which rebuilds clipPath for the current phase and
 * draws the children inside it. With animating false, the container fills a full rectangle and the
 * children draw unclipped.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.zentenix.notchscreenview.R
import kotlin.math.sin

class WaveContainer : ViewGroup {

    /**
     * A new color goes to both paints and triggers a redraw, and an equal value does nothing.
     */
    var waveColor: Int = Color.parseColor("#52CC55")
        set(value) {
            if (field != value) {
                field = value
                wavePaint.color = value
                rectPaint.color = field
                invalidate()
            }
        }

    /**
     * Radians of wave per pixel of height, used by both onDraw and buildClipPath. With 0.03, one
     * cycle spans about 209 px.
     */
    var frequency: Float = 0.03f
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Clamped to 0..0.1. Example: height 400, width 300 and spikeLength 0.05 give amplitude 40,
     * waveCenterX 260 and baseRight 220, so the edge, and with it the clip, swings between x 220
     * and 300.
     */
    var spikeLength: Float = 0.05f
        set(value) {
            val clampedValue = value.coerceIn(0f, 0.1f)
            if (field != clampedValue) {
                field = clampedValue
                amplitude = viewHeight * field * 2f
                waveCenterX = viewWidth - amplitude
                baseRight = viewWidth - 2 * amplitude
                invalidate()
            }
        }

    /**
     * Turning this off cancels the animator, and drawing switches to a full rectangle with
     * unclipped children. Turning it on starts the animator only if one exists and is idle, so
     * while detached the start waits for onAttachedToWindow.
     */
    var animating: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                if (value) {
                    animator?.takeIf { !it.isRunning }?.start()
                } else {
                    animator?.cancel()
                }
                invalidate()
            }
        }

    // ================= ANIMATOR & DRAWING =================
    private var animator: ValueAnimator? = null
    /**
     * Sine offset in radians, from 0 to 2π. Both the fill and the clip read it, so both follow the
     * same frame.
     */
    private var phase: Float = 0f
    private var amplitude: Float = 0f
    private var waveCenterX: Float = 0f
    /**
     * Leftmost reach of the wave (sin = -1). Children to the left of this are never clipped
     * horizontally.
     */
    private var baseRight: Float = 0f
    private var viewHeight: Float = 0f
    private var viewWidth: Float = 0f

    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = waveColor }
    private val rectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = waveColor }
    private val wavePath = Path()
    /**
     * buildClipPath rebuilds this from the current phase, so it must be rebuilt before each use to
     * follow the wave.
     */
    private val clipPath = Path() // Path for clipping children

    private var pointCount = 0
    private var step = 2f
    /**
     * x,y pairs of the fill outline: three corners in the first six entries, then one pair per
     * sampled row.
     */
    private var points = FloatArray(0)
    private val epsilon = Float.MIN_VALUE

    companion object {
        private const val DEFAULT_STYLE = 0
    }

    // ================= CONSTRUCTORS =================
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Defaults here differ from the field initializers: frequency is 0.02, and spikeLength is
        // 0.12, clamped to 0.1. These setters run while viewHeight is still 0, so amplitude stays
        // 0 until onSizeChanged.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveContainer)
        waveColor = typedArray.getColor(R.styleable.WaveContainer_waveColor1, Color.parseColor("#52CC55"))
        frequency = typedArray.getFloat(R.styleable.WaveContainer_frequency1, 0.02f)
        spikeLength = typedArray.getFloat(R.styleable.WaveContainer_spikeLength1, 0.12f).coerceIn(0f, 0.1f)
        typedArray.recycle()

        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setWillNotDraw(false) // Important for ViewGroup to draw background and children

        createAnimator()
    }

    // ================= INITIALIZATION =================
    private fun createAnimator() {
        // Sweeps phase through one full sine period every 1000 ms at a constant rate, repeating
        // without end.
        animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate() // Invalidates the ViewGroup, triggering onDraw and dispatchDraw
            }
        }
    }

    // ================= LAYOUT PARAMETERS =================
    override fun checkLayoutParams(p: LayoutParams?): Boolean {
        // Only MarginLayoutParams pass. Children added with other params are converted through
        // generateLayoutParams, which keeps onLayout's cast valid.
        return p is MarginLayoutParams
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        // Children added without params fill the container.
        return MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        // Here p is smart-cast, so the MarginLayoutParams copy constructor keeps its margins. The
        // else branch copies only width and height, leaving the margins at 0.
        return if (p is MarginLayoutParams) {
            MarginLayoutParams(p)
        } else {
            MarginLayoutParams(p)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        // Reads the child's layout_width, layout_height and layout_margin attributes from XML.
        return MarginLayoutParams(context, attrs)
    }

    // ================= ANDROID LIFECYCLE =================
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (animator == null) {
            createAnimator()
        }
        if (animating) {
            // The animator was recreated just above if detach had dropped it, so this start covers
            // a view that was re-attached while animating.
            animator?.takeIf { !it.isRunning }?.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancel and discard. onAttachedToWindow creates a fresh animator.
        animator?.cancel()
        animator = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()

        amplitude = viewHeight * spikeLength * 2f
        waveCenterX = viewWidth - amplitude
        baseRight = viewWidth - 2 * amplitude

        // Height 400 gives step 8, height 600 gives 6, and height 100 gives 4. Height 10 gives
        // 0.4, raised to 1, and a zero height uses 1.
        step = if (viewHeight <= 0f) 1f else {
            val denominator = when {
                viewHeight > 500 -> 100f
                viewHeight > 200 -> 50f
                else -> 25f
            }
            (viewHeight / denominator).coerceAtLeast(1f)
        }
        // Height 400 with step 8 gives 55 points (110 floats), which covers the 51 rows onDraw
        // samples starting at index 6.
        pointCount = (viewHeight / step).toInt() + 5
        points = FloatArray(pointCount * 2)

        wavePaint.color = waveColor
        rectPaint.color = waveColor

        // Corners fixed for this size: bottom-left, top-left, and the top point at baseRight.
        if (pointCount > 0) {
            points[0] = 0f; points[1] = viewHeight
            points[2] = 0f; points[3] = 0f
            points[4] = baseRight; points[5] = 0f
        }

        buildClipPath() // Build the clipping path when size changes
    }

    /**
     * Traces the same outline as onDraw for the current phase: left and top sides, the sine edge
     * sampled every step px, the exact bottom point, then back to bottom-left. No array is
     * involved, so every row from 0 to viewHeight is sampled.
     */
    private fun buildClipPath() {
        clipPath.rewind()
        clipPath.moveTo(0f, viewHeight) // Bottom-left
        clipPath.lineTo(0f, 0f)         // Top-left
        clipPath.lineTo(baseRight, 0f)  // Top-right of the non-spiked part

        var y = 0f
        while (y <= viewHeight) {
            val x = (sin((frequency * y + phase).toDouble()) * amplitude + waveCenterX).toFloat()
            clipPath.lineTo(x, y)
            y += step
        }
        val finalX = (sin((viewHeight * frequency + phase).toDouble()) * amplitude + waveCenterX).toFloat()
        clipPath.lineTo(finalX, viewHeight) // Bottom-right of the spike
        clipPath.lineTo(0f, viewHeight)   // Bottom-left
        clipPath.close()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // View's onMeasure sizes the container from the specs alone. Children then get specs
        // reduced by their margins with no used space, so they never change the container's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        for (index in 0 until childCount) {
            val child = getChildAt(index)
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each child fills the container, inset by its margins
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val lp = child.layoutParams as MarginLayoutParams
            // Coordinates are relative to the container. Each child is stretched to the
            // container's measured size minus its margins, whatever its own measured size, and no
            // padding is applied.
            child.layout(
                lp.leftMargin,
                lp.topMargin,
                measuredWidth - lp.rightMargin,
                measuredHeight - lp.bottomMargin
            )
        }
    }


    // ================= DRAWING =================
    override fun dispatchDraw(canvas: Canvas) {
        if (animating) {
            // Apply clipping to the canvas and draw children
            buildClipPath()
            // The clip was just rebuilt to match the phase onDraw used this frame. restoreToCount
            // in finally removes the clip even if a child's drawing throws.
            val saveCount = canvas.save()
            try {
                canvas.clipPath(clipPath)
                super.dispatchDraw(canvas) // Draws children, clipped to clipPath
            } finally {
                canvas.restoreToCount(saveCount) // Restore canvas state
            }
        } else {
            // If not animating (no clipping), just draw via super.
            // onDraw() (which draws the solid color background) is called by View.draw() prior
            // to dispatchDraw(). If no clipping, children draw on top of it.
            super.dispatchDraw(canvas)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // This method draws the view's own background.
        // The dispatchDraw method subsequently handles drawing children, potentially clipped.
        super.onDraw(canvas)
        if (animating) {
            // For drawing the wave fill itself.
            // This path matches the clipPath shape.
            wavePath.rewind()
            wavePath.moveTo(0f, viewHeight)
            wavePath.lineTo(0f, 0f)
            wavePath.lineTo(baseRight, 0f)

            var y = 0f
            var arrayIndex = 6 // The first six entries hold the fixed corner points

            // The index check keeps writes inside points if float stepping yields an extra row.
            while (y <= viewHeight && arrayIndex < points.size - 1) {
                val x = (sin((frequency * y + phase).toDouble()) * amplitude + waveCenterX).toFloat()
                points[arrayIndex] = x
                points[arrayIndex + 1] = y
                wavePath.lineTo(x, y)
                y += step
                arrayIndex += 2
            }

            // Adds the exact bottom point, since the steps may stop short of viewHeight, then
            // closes along the bottom.
            val finalX = (sin((viewHeight * frequency + phase).toDouble()) * amplitude + waveCenterX).toFloat()
            wavePath.lineTo(finalX, viewHeight)
            wavePath.lineTo(0f, viewHeight)
            wavePath.close()

            // The fill lies under the children, because dispatchDraw runs after onDraw and trims
            // them to the same outline.
            canvas.drawPath(wavePath, wavePaint)
        } else {
            // If not animating, draw the solid color rectangle (becomes the background)
            canvas.drawRect(0f, 0f, viewWidth, viewHeight, rectPaint)
        }
    }
}
