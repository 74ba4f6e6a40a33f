package com.zentenix.notchscreenview.customClockViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import java.util.Calendar

/**
 * Today's day of month drawn inside a ring, for the stand-by calendar. While started it checks the
 * date once a minute and reports a change through [DateChangeListener] (and redraws).
 * Sizes are given as dimension resource ids and resolved in [updateSizes].
 */
class CalendarDateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface DateChangeListener {
        fun onDateChange()
    }

    private var listener: DateChangeListener? = null
    private var color: Int = Color.WHITE

    private var dateSizeRes = 0
    private var circleSizeRes = 0
    private var spacingRes = 0

    private var dateSizePx = 0f
    private var circleSizePx = 0f
    private var spacingPx = 0f

    private var shownDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    private var running = false
    private val handler = Handler(Looper.getMainLooper())

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = Color.WHITE
    }
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    private val ticker = object : Runnable {
        override fun run() {
            if (!running) return
            val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            if (day != shownDay) {
                shownDay = day
                invalidate()
                listener?.onDateChange()
            }
            handler.postDelayed(this, 60_000L)
        }
    }

    fun setDateChangeListener(listener: DateChangeListener) {
        this.listener = listener
    }

    fun setColor(value: Int) {
        color = value
        textPaint.color = value
        ringPaint.color = value
        invalidate()
    }

    /** Stores the dimension resources and applies them. */
    fun setSizes(dateSize: Int, circleSize: Int, spacing: Int) {
        dateSizeRes = dateSize
        circleSizeRes = circleSize
        spacingRes = spacing
        updateSizes()
    }

    /** Re-resolves the stored dimension resources (e.g. after a fold / unfold). */
    fun updateSizes() {
        val res = context.resources
        dateSizePx = if (dateSizeRes != 0) res.getDimension(dateSizeRes) else 0f
        circleSizePx = if (circleSizeRes != 0) res.getDimension(circleSizeRes) else 0f
        spacingPx = if (spacingRes != 0) res.getDimension(spacingRes) else 0f
        textPaint.textSize = dateSizePx
        ringPaint.strokeWidth = (circleSizePx / 8f).coerceAtLeast(1f)
        requestLayout()
        invalidate()
    }

    fun start() {
        if (running) return
        running = true
        shownDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        invalidate()
        handler.post(ticker)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(ticker)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val diameter = (maxOf(dateSizePx * 1.6f, circleSizePx * 2f) + spacingPx * 2f).toInt()
        setMeasuredDimension(
            resolveSize(diameter, widthMeasureSpec),
            resolveSize(diameter, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(width, height) / 2f - spacingPx - ringPaint.strokeWidth
        if (radius > 0f) canvas.drawCircle(cx, cy, radius, ringPaint)
        val baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(String.format("%02d", shownDay), cx, baseline, textPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }
}
