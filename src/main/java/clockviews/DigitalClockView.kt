package clockviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.format.DateFormat
import android.util.AttributeSet
import java.util.Calendar

/**
 * Digital stand-by face: the time (12 / 24 h as the system is set) inside a ring whose sweep shows
 * the seconds of the current minute. The ring width resource sets the ring stroke.
 */
class DigitalClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ClockFaceView(context, attrs) {

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val oval = RectF()

    fun setRingWidth(sizeRes: Int) {
        this.sizeRes = sizeRes
        invalidate()
    }

    fun applyColor(color: Int) {
        mainColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val stroke = sizePx().coerceAtLeast(2f)
        val radius = minOf(width, height) / 2f - stroke
        if (radius <= 0f) return
        ringPaint.strokeWidth = stroke
        ringPaint.color = mainColor
        ringPaint.alpha = 60
        canvas.drawCircle(cx, cy, radius, ringPaint)
        ringPaint.alpha = 255
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        val seconds = calendar.get(Calendar.SECOND)
        canvas.drawArc(oval, -90f, angle(seconds.toFloat(), 60f), false, ringPaint)

        val is24 = DateFormat.is24HourFormat(context)
        val hour = if (is24) calendar.get(Calendar.HOUR_OF_DAY) else (calendar.get(Calendar.HOUR).takeIf { it != 0 } ?: 12)
        val text = String.format("%02d:%02d", hour, calendar.get(Calendar.MINUTE))
        textPaint.color = mainColor
        textPaint.textSize = radius * 0.55f
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint)
    }
}
