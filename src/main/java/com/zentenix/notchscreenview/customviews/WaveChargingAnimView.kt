/*
 * Draws a block filled with waveColor whose right edge is a sine wave, moved once per second by a
 * looping ValueAnimator, or a plain rectangle when animating is false. onSizeChanged turns the
 * view size and spikeLength into the wave geometry that onDraw reads (amplitude, waveCenterX,
 * baseRight, step), and the spikeLength setter refreshes the same fields. The animator writes
 * phase and invalidates on every frame. The animator is dropped on detach and rebuilt and started
 * on attach, so the animating flag and window attachment together decide whether it runs.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.zentenix.notchscreenview.R
import kotlin.math.sin

class WaveChargingAnimView : View {

    // ================= PROPERTIES =================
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
     * Radians of wave per pixel of height, read only in onDraw. With 0.03, one full cycle spans
     * about 209 px (2π / 0.03).
     */
    var frequency: Float = 0.03f
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Fraction of the height, clamped to 0..0.1, that sets how far the edge swings. The edge moves
     * across 4 × spikeLength × height pixels: height 400 at 0.05 gives an 80 px band.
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
     * Turning this off cancels the animator, and onDraw then fills the whole view. Turning it on
     * starts the animator only if one exists and is idle, so while detached (animator null) the
     * start waits for onAttachedToWindow.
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
     * Current offset of the sine in radians, from 0 to 2π, written by the animator.
     */
    private var phase: Float = 0f
    private var amplitude: Float = 0f
    /**
     * Midline of the wave, placed so that sin = 1 touches the right edge of the view.
     */
    private var waveCenterX: Float = 0f
    /**
     * Leftmost reach of the wave (sin = -1). The top side of the fill runs from x 0 to here.
     */
    private var baseRight: Float = 0f
    private var viewHeight: Float = 0f
    private var viewWidth: Float = 0f

    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = waveColor }
    private val rectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = waveColor }
    private val wavePath = Path()

    private var pointCount = 0
    private var step = 2f
    /**
     * x,y pairs of the outline: three fixed corners in the first six entries, then one pair per
     * sampled row. Sized in onSizeChanged.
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
        // 0.12, clamped to 0.1. These setters run before any size is known, so amplitude stays 0
        // until onSizeChanged.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveChargingAnimView)
        waveColor = typedArray.getColor(R.styleable.WaveChargingAnimView_waveColor2, Color.parseColor("#52CC55"))
        frequency = typedArray.getFloat(R.styleable.WaveChargingAnimView_frequency, 0.02f)
        spikeLength = typedArray.getFloat(R.styleable.WaveChargingAnimView_spikeLength, 0.12f).coerceIn(0f, 0.1f)
        typedArray.recycle()

        setLayerType(LAYER_TYPE_SOFTWARE, null)

        createAnimator()
    }

    // ================= INITIALIZATION =================
    private fun createAnimator() {
        // Each loop sweeps phase through one full sine period in 1000 ms at a constant rate.
        // Because the loop has no end, the wave moves at a steady speed with no jump when it
        // wraps.
        animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
        }
    }

    // ================= ANDROID LIFECYCLE =================
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (animator == null) {
            createAnimator() // Re-create if cancelled by onDetachedFromWindow
        }
        if (animating) {
            animator?.takeIf { !it.isRunning }?.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancel and discard so that a detached view holds no running animator. onAttachedToWindow
        // builds a new one.
        animator?.cancel()
        animator = null // Clear animator instance
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()

        // Example: height 400, width 300 and spikeLength 0.05 give amplitude 40, waveCenterX 260
        // and baseRight 220, so the edge stays between x 220 and 300.
        amplitude = viewHeight * spikeLength * 2f
        waveCenterX = viewWidth - amplitude
        baseRight = viewWidth - 2 * amplitude

        // Vertical sample spacing aims at 25 to 100 rows over the height and is never below 1 px.
        // Height 400 uses 400 / 50 = 8 and height 600 uses 6. Height 10 gives 0.4, which is raised
        // to 1, and a zero height uses 1.
        step = if (viewHeight <= 0f) 1f else {
            val denominator = when {
                viewHeight > 500 -> 100f
                viewHeight > 200 -> 50f
                else -> 25f
            }
            (viewHeight / denominator).coerceAtLeast(1f)
        }
        // One slot per row plus spare for the three corners and rounding. Height 400 with step 8
        // gives 55 points (110 floats), and onDraw fills 51 rows at indices 6 to 107.
        pointCount = (viewHeight / step).toInt() + 5
        points = FloatArray(pointCount * 2)

        wavePaint.color = waveColor
        rectPaint.color = waveColor

        if (pointCount > 0) {
            // Corners fixed for this size: bottom-left, top-left, and the top point at baseRight.
            points[0] = 0f; points[1] = viewHeight
            points[2] = 0f; points[3] = 0f
            points[4] = baseRight; points[5] = 0f
        }
    }

    // ================= DRAWING =================
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (animating) {
            wavePath.rewind()
            wavePath.moveTo(0f, viewHeight)
            wavePath.lineTo(0f, 0f)
            wavePath.lineTo(baseRight, 0f)

            var y = 0f
            var arrayIndex = 6

            // Samples the edge from top to bottom. The index check keeps writes inside points if
            // float stepping yields an extra row.
            while (y <= viewHeight && arrayIndex < points.size - 1) {
                val x = (sin((frequency * y + phase).toDouble()) * amplitude + waveCenterX).toFloat()
                points[arrayIndex] = x
                points[arrayIndex + 1] = y
                wavePath.lineTo(x, y)
                y += step
                arrayIndex += 2
            }
            // Adds the exact bottom point, since the accumulated steps may stop short of
            // viewHeight, then runs back along the bottom to close the shape.
            val finalX = (sin((viewHeight * frequency + phase).toDouble()) * amplitude + waveCenterX).toFloat()
            wavePath.lineTo(finalX, viewHeight)
            wavePath.lineTo(0f, viewHeight)
            wavePath.close()

            canvas.drawPath(wavePath, wavePaint)
        } else {
            // When not animating, the full bounds are filled with the same color, so no wave edge
            // shows.
            canvas.drawRect(0f, 0f, viewWidth, viewHeight, rectPaint)
        }
    }
}
