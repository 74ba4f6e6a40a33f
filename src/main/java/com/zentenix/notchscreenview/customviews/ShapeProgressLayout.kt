/*
 * A FrameLayout that strokes a rounded-rectangle outline just inside its own edges and paints part
 * of that outline, in proportion to a 0–1 progress, in a second colour. updateTrackPath rebuilds
 * the outline into trackPath when size, stroke widths, corner radius or start side change, and
 * caches a PathMeasure and the path's length. dispatchDraw cuts a segment from the path's start
 * point, as long as pathLength times progress, and draws it before the child views.
 * animateProgress drives progress through a ValueAnimator, and that animator is cancelled when the
 * view is detached.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.zentenix.notchscreenview.R
import kotlin.math.max
import kotlin.math.min

class ShapeProgressLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val trackPath = Path()
    private val progressPath = Path()
    private val bounds = RectF()
    /**
     * Replaced on every rebuild and bound to the current trackPath, so segment distances are
     * measured from that path's moveTo point.
     */
    private var pathMeasure = PathMeasure()
    /**
     * Zero means no usable outline exists yet, and dispatchDraw then draws neither track nor
     * progress.
     */
    private var pathLength = 0f
    private var animator: ValueAnimator? = null
    /**
     * Stays false until onSizeChanged reports a positive width and height, so setters run during
     * construction do not build a path from a zero-sized view.
     */
    private var hasValidSize = false

    var progress: Float = 0f
        set(value) {
            // Out-of-range values are clamped rather than rejected, e.g. 1.3 becomes 1.0 and -0.2
            // becomes 0.
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    var progressColor: Int = 0xFF2196F3.toInt()
        set(value) {
            field = value
            progressPaint.color = value
            invalidate()
        }

    var trackColor: Int = 0xFFE0E0E0.toInt()
        set(value) {
            field = value
            trackPaint.color = value
            invalidate()
        }

    /**
     * Defaults to 4 dp in pixels, e.g. 8 px at density 2.0.
     */
    var progressStrokeWidth: Float = 4f * resources.displayMetrics.density
        set(value) {
            field = value
            progressPaint.strokeWidth = value
            // The inset used by updateTrackPath depends on the thicker stroke, so a width change
            // moves the outline.
            updateTrackPath()
            invalidate()
        }

    var trackStrokeWidth: Float = 4f * resources.displayMetrics.density
        set(value) {
            field = value
            trackPaint.strokeWidth = value
            updateTrackPath()
            invalidate()
        }

    /**
     * Negative or oversized values are kept here and only clamped when the path is built.
     */
    var cornerRadius: Float = 0f
        set(value) {
            field = value
            updateTrackPath()
            invalidate()
        }

    var startPoint: Int = 2
        set(value) {
            // Any value outside 1..4 falls back to 2, e.g. 0 or 7 both start the outline from the
            // right side.
            field = if (value in 1..4) value else 2
            updateTrackPath()
            invalidate()
        }

    init {
        // Clears the flag that lets the framework treat this layout as having nothing of its own
        // to draw.
        setWillNotDraw(false)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ShapeProgressLayout, defStyleAttr, 0)
            // Goes through the setters, so XML values get the same clamping, paint updates and
            // path rebuilds as code.
            progress = typedArray.getFloat(R.styleable.ShapeProgressLayout_spl_progress, 0f)
            progressColor = typedArray.getColor(R.styleable.ShapeProgressLayout_spl_progressColor, progressColor)
            trackColor = typedArray.getColor(R.styleable.ShapeProgressLayout_spl_trackColor, trackColor)
            progressStrokeWidth = typedArray.getDimension(R.styleable.ShapeProgressLayout_spl_progressStrokeWidth, progressStrokeWidth)
            trackStrokeWidth = typedArray.getDimension(R.styleable.ShapeProgressLayout_spl_trackStrokeWidth, trackStrokeWidth)
            cornerRadius = typedArray.getDimension(R.styleable.ShapeProgressLayout_spl_cornerRadius, 0f)
            startPoint = typedArray.getInt(R.styleable.ShapeProgressLayout_spl_start, 2)
            typedArray.recycle()
        }

        // Property initializers never touch the paints and the setters only run when attrs is
        // present, so the paints are set here in every case.
        trackPaint.color = trackColor
        trackPaint.strokeWidth = trackStrokeWidth

        progressPaint.color = progressColor
        progressPaint.strokeWidth = progressStrokeWidth
    }

    fun animateProgress(targetProgress: Float, duration: Long = 400L) {
        // A running animation is cancelled first so two animators never write progress at the same
        // time.
        animator?.cancel()

        val target = targetProgress.coerceIn(0f, 1f)
        // Starts from the current progress, so an interrupted animation continues from where it
        // stopped. Each frame goes through the setter, which clamps and invalidates.
        animator = ValueAnimator.ofFloat(progress, target).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { 
                progress = it.animatedValue as Float 
            }
            start()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        hasValidSize = w > 0 && h > 0
        updateTrackPath()
    }

    fun updateTrackPath() {
        if (!hasValidSize) {
            return
        }

        // Insets by half the thicker stroke so the stroke stays inside the view. Example: strokes
        // of 8 and 12 px on a 200×100 view give bounds (6, 6, 194, 94).
        val maxStrokeWidth = max(trackStrokeWidth, progressStrokeWidth)
        val padding = maxStrokeWidth / 2f
        bounds.set(
            padding,
            padding,
            width - padding,
            height - padding
        )

        // If the strokes are wider than the view, the path is cleared and pathLength is set to 0,
        // so nothing is drawn.
        if (bounds.width() <= 0f || bounds.height() <= 0f) {
            trackPath.reset()
            pathLength = 0f
            return
        }

        // Limits the radius to half the shorter side and to at least 0. Example: a 188×88 bounds
        // with radius 100 uses 44, so the short sides become full semicircles.
        val cr = cornerRadius.coerceAtMost(min(bounds.width(), bounds.height()) / 2f).coerceAtLeast(0f)

        trackPath.reset()

        // Start point: 1 = top, 2 = right, 3 = bottom, 4 = left
        when (startPoint) {
            1 -> addRoundedRectFromTop(cr)
            2 -> addRoundedRectFromRight(cr)
            3 -> addRoundedRectFromBottom(cr)
            4 -> addRoundedRectFromLeft(cr)
        }

        // forceClosed is true, so the measured length includes the closing edge back to the start
        // point.
        pathMeasure = PathMeasure(trackPath, true)
        pathLength = pathMeasure.length
    }

    /**
     * Traces the outline clockwise on screen from the top-edge midpoint. Each corner is a 90° arc
     * that joins the previous line because forceMoveTo is false. With radius 0 the arcs are
     * skipped and the corners stay sharp.
     */
    fun addRoundedRectFromTop(radius: Float) {
        trackPath.moveTo(bounds.centerX(), bounds.top)

        trackPath.lineTo(bounds.right - radius, bounds.top)
        if (radius > 0) trackPath.arcTo(
            bounds.right - 2 * radius, bounds.top,
            bounds.right, bounds.top + 2 * radius,
            270f, 90f, false
        )

        trackPath.lineTo(bounds.right, bounds.bottom - radius)
        if (radius > 0) trackPath.arcTo(
            bounds.right - 2 * radius, bounds.bottom - 2 * radius,
            bounds.right, bounds.bottom,
            0f, 90f, false
        )

        trackPath.lineTo(bounds.left + radius, bounds.bottom)
        if (radius > 0) trackPath.arcTo(
            bounds.left, bounds.bottom - 2 * radius,
            bounds.left + 2 * radius, bounds.bottom,
            90f, 90f, false
        )

        trackPath.lineTo(bounds.left, bounds.top + radius)
        if (radius > 0) trackPath.arcTo(
            bounds.left, bounds.top,
            bounds.left + 2 * radius, bounds.top + 2 * radius,
            180f, 90f, false
        )

        // Returns to the start point before close, so the progress segment covers the last
        // half-edge too.
        trackPath.lineTo(bounds.centerX(), bounds.top)
        trackPath.close()
    }

    /**
     * Same clockwise outline as addRoundedRectFromTop, but it starts at the midpoint of the right
     * edge and goes down first.
     */
    fun addRoundedRectFromRight(radius: Float) {
        trackPath.moveTo(bounds.right, bounds.centerY())

        trackPath.lineTo(bounds.right, bounds.bottom - radius)
        if (radius > 0) trackPath.arcTo(
            bounds.right - 2 * radius, bounds.bottom - 2 * radius,
            bounds.right, bounds.bottom,
            0f, 90f, false
        )

        trackPath.lineTo(bounds.left + radius, bounds.bottom)
        if (radius > 0) trackPath.arcTo(
            bounds.left, bounds.bottom - 2 * radius,
            bounds.left + 2 * radius, bounds.bottom,
            90f, 90f, false
        )

        trackPath.lineTo(bounds.left, bounds.top + radius)
        if (radius > 0) trackPath.arcTo(
            bounds.left, bounds.top,
            bounds.left + 2 * radius, bounds.top + 2 * radius,
            180f, 90f, false
        )

        trackPath.lineTo(bounds.right - radius, bounds.top)
        if (radius > 0) trackPath.arcTo(
            bounds.right - 2 * radius, bounds.top,
            bounds.right, bounds.top + 2 * radius,
            270f, 90f, false
        )

        trackPath.lineTo(bounds.right, bounds.centerY())
        trackPath.close()
    }

    /**
     * Starts at the bottom-edge midpoint and runs left first, still clockwise on screen.
     */
    fun addRoundedRectFromBottom(radius: Float) {
        trackPath.moveTo(bounds.centerX(), bounds.bottom)

        trackPath.lineTo(bounds.left + radius, bounds.bottom)
        if (radius > 0) trackPath.arcTo(
            bounds.left, bounds.bottom - 2 * radius,
            bounds.left + 2 * radius, bounds.bottom,
            90f, 90f, false
        )

        trackPath.lineTo(bounds.left, bounds.top + radius)
        if (radius > 0) trackPath.arcTo(
            bounds.left, bounds.top,
            bounds.left + 2 * radius, bounds.top + 2 * radius,
            180f, 90f, false
        )

        trackPath.lineTo(bounds.right - radius, bounds.top)
        if (radius > 0) trackPath.arcTo(
            bounds.right - 2 * radius, bounds.top,
            bounds.right, bounds.top + 2 * radius,
            270f, 90f, false
        )

        trackPath.lineTo(bounds.right, bounds.bottom - radius)
        if (radius > 0) trackPath.arcTo(
            bounds.right - 2 * radius, bounds.bottom - 2 * radius,
            bounds.right, bounds.bottom,
            0f, 90f, false
        )

        trackPath.lineTo(bounds.centerX(), bounds.bottom)
        trackPath.close()
    }

    /**
     * Starts at the left-edge midpoint and runs up first, still clockwise on screen.
     */
    fun addRoundedRectFromLeft(radius: Float) {
        trackPath.moveTo(bounds.left, bounds.centerY())

        trackPath.lineTo(bounds.left, bounds.top + radius)
        if (radius > 0) trackPath.arcTo(
            bounds.left, bounds.top,
            bounds.left + 2 * radius, bounds.top + 2 * radius,
            180f, 90f, false
        )

        trackPath.lineTo(bounds.right - radius, bounds.top)
        if (radius > 0) trackPath.arcTo(
            bounds.right - 2 * radius, bounds.top,
            bounds.right, bounds.top + 2 * radius,
            270f, 90f, false
        )

        trackPath.lineTo(bounds.right, bounds.bottom - radius)
        if (radius > 0) trackPath.arcTo(
            bounds.right - 2 * radius, bounds.bottom - 2 * radius,
            bounds.right, bounds.bottom,
            0f, 90f, false
        )

        trackPath.lineTo(bounds.left + radius, bounds.bottom)
        if (radius > 0) trackPath.arcTo(
            bounds.left, bounds.bottom - 2 * radius,
            bounds.left + 2 * radius, bounds.bottom,
            90f, 90f, false
        )

        trackPath.lineTo(bounds.left, bounds.centerY())
        trackPath.close()
    }

    override fun dispatchDraw(canvas: Canvas) {

        if (pathLength > 0) {
            canvas.drawPath(trackPath, trackPaint)

            if (progress > 0f) {
                progressPath.reset()
                // Example: with pathLength 500 and progress 0.3, the segment covers 0 to 150 along
                // the path, clockwise from the chosen start point.
                val progressLength = pathLength * progress
                pathMeasure.getSegment(0f, progressLength, progressPath, true)
                canvas.drawPath(progressPath, progressPaint)
            }
        }

        // The superclass call comes last, so child views are painted over the outline.
        super.dispatchDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a running animation so it no longer updates progress or invalidates the detached
        // view.
        animator?.cancel()
    }
}
