package clockviews

import android.graphics.Canvas
import android.graphics.Paint
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.sin

/** Draws hour / minute / second hands of an analog face centred at (cx, cy). */
internal fun drawHands(
    canvas: Canvas,
    calendar: Calendar,
    cx: Float,
    cy: Float,
    radius: Float,
    handPaint: Paint,
    secondPaint: Paint
) {
    val seconds = calendar.get(Calendar.SECOND).toFloat()
    val minutes = calendar.get(Calendar.MINUTE) + seconds / 60f
    val hours = calendar.get(Calendar.HOUR) + minutes / 60f
    drawHand(canvas, cx, cy, radius * 0.5f, hours / 12f * 360f, handPaint)
    drawHand(canvas, cx, cy, radius * 0.75f, minutes / 60f * 360f, handPaint)
    drawHand(canvas, cx, cy, radius * 0.85f, seconds / 60f * 360f, secondPaint)
    canvas.drawCircle(cx, cy, handPaint.strokeWidth, handPaint)
}

internal fun drawHand(canvas: Canvas, cx: Float, cy: Float, length: Float, degrees: Float, paint: Paint) {
    val rad = Math.toRadians(degrees.toDouble() - 90.0)
    canvas.drawLine(cx, cy, cx + (cos(rad) * length).toFloat(), cy + (sin(rad) * length).toFloat(), paint)
}
