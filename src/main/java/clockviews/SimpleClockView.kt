package clockviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

/**
 * Plain analog stand-by face: a dial in the dark color with hands in the main color and an orange
 * second hand. The clock size resource sets the hand width.
 */
class SimpleClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ClockFaceView(context, attrs) {

    private val dialPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val handPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val secondPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeCap = Paint.Cap.ROUND
        color = Color.rgb(255, 149, 0)
    }

    fun setTheClockSize(sizeRes: Int) {
        this.sizeRes = sizeRes
        invalidate()
    }

    fun applyColors(color: Int, dark: Int) {
        mainColor = color
        darkColor = dark
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(width, height) / 2f * 0.9f
        if (radius <= 0f) return
        dialPaint.color = darkColor
        canvas.drawCircle(cx, cy, radius, dialPaint)
        val stroke = (sizePx() / 3f).coerceAtLeast(2f)
        handPaint.color = mainColor
        handPaint.strokeWidth = stroke
        secondPaint.strokeWidth = stroke / 2f
        drawHands(canvas, calendar, cx, cy, radius, handPaint, secondPaint)
    }
}
