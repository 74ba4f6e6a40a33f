package clockviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

/**
 * Analog stand-by face with a ring of 60 tics (longer every 5 minutes) around the hands, all in
 * the clock color. The tics size resource sets the tic length.
 */
class TicsClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ClockFaceView(context, attrs) {

    private val ticPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val handPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val secondPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeCap = Paint.Cap.ROUND
        color = Color.rgb(255, 149, 0)
    }

    fun setTicsSize(sizeRes: Int) {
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
        val radius = minOf(width, height) / 2f * 0.95f
        if (radius <= 0f) return
        val ticLength = sizePx().coerceAtLeast(4f)
        ticPaint.color = mainColor
        for (i in 0 until 60) {
            val major = i % 5 == 0
            ticPaint.strokeWidth = if (major) ticLength / 3f else ticLength / 6f
            ticPaint.alpha = if (major) 255 else 140
            val length = if (major) ticLength * 1.5f else ticLength
            val rad = Math.toRadians(i * 6.0 - 90.0)
            val cos = Math.cos(rad).toFloat()
            val sin = Math.sin(rad).toFloat()
            canvas.drawLine(cx + cos * (radius - length), cy + sin * (radius - length), cx + cos * radius, cy + sin * radius, ticPaint)
        }
        handPaint.color = mainColor
        handPaint.strokeWidth = (ticLength / 2.5f).coerceAtLeast(2f)
        secondPaint.strokeWidth = handPaint.strokeWidth / 2f
        drawHands(canvas, calendar, cx, cy, radius - ticLength * 2f, handPaint, secondPaint)
    }
}
