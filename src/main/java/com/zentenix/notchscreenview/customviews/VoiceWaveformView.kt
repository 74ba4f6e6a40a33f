package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class VoiceWaveformView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val amplitudes = mutableListOf<Float>()
    private val paint = Paint().apply {
        color = Color.parseColor("#FF3B30")
        strokeWidth = 0f
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    var barSpacing = 5f // Space between bars
        set(value) {
            field = value
            invalidate()
        }
    private val silenceThreshold = 0.01f // Define a threshold for silence amplitude
    var paused = false
        set(value) {
            field = value
            invalidate()
        }

    fun addAmplitude(maxAmplitude: Float) {
        val normalizedAmplitude = when {
            // Each range has its own divisor, so 1500 gives 0.15 but 2000 gives 0.1. Values below
            // 1 give 0f.
            maxAmplitude in 1f..1500f -> (maxAmplitude / 10000f)
            maxAmplitude in 1500f..2999f -> (maxAmplitude / 20000f)
            maxAmplitude in 3000f..5999f -> (maxAmplitude / 45000f)
            maxAmplitude in 6000f..7999f -> (maxAmplitude / 70000f)
            maxAmplitude >= 8000f -> (maxAmplitude / 100000f)
            else -> 0f
        }
        amplitudes.add(normalizedAmplitude)
        invalidate() // Refresh the view to draw new amplitude
    }
    fun clearAmplitudes() {
        amplitudes.clear()
        invalidate()
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width.toFloat()
        val height = height.toFloat()
        val centerY = height / 2

        if(amplitudes.isEmpty())
            return

        // Calculate how many bars can fit in the view width
        val maxBars = (width / (barSpacing + 8f)).toInt()

        // If there are too many amplitudes, only draw as many as fit
        val amplitudesToDraw = minOf(amplitudes.size, maxBars)
        // Trimming happens here during drawing and drops all oldest amplitudes that do not fit.
        // While paused, the list keeps growing past what fits.
        if(!paused) {
            if (amplitudes.size > maxBars) {
                amplitudes.subList(0, amplitudes.size - maxBars.coerceAtLeast(0)).clear() // Drop old amplitudes outside the view
            }
        }
        val offset = amplitudes.size - amplitudesToDraw // Draw the newest amplitudes
        for (i in 0 until amplitudesToDraw) {
            val barWidth = 8f
            // Bars are right-aligned so the last drawn bar ends at the right edge. Each bar takes
            // 13px at the default spacing.
            val startX = width - (amplitudesToDraw - i) * (barSpacing + barWidth)
            val endX = startX + barWidth

            if (endX >= 0) {
                // Scales to the view height, so an amplitude of 0.1 in a 100px view gives a 40px
                // bar.
                val barHeight = if (amplitudes[offset + i] > 0) amplitudes[offset + i] * height * 4 else 1f
                val top = centerY - barHeight / 2
                val bottom = centerY + barHeight / 2

                // Draw each waveform bar if within the visible area
                if (amplitudes[offset + i] < silenceThreshold) {
                    // Below the threshold, a 2px line is drawn at the center.
                    canvas.drawRoundRect(startX, centerY - 1f, endX, centerY + 1f, 8f, 8f, paint)
                } else {
                    canvas.drawRoundRect(startX, top, endX, bottom, 8f, 8f, paint)
                }
            }
        }
    }
}
