/*
 * Draws two short horizontal strokes, one centred on the top edge and one on the bottom edge, with
 * a light blue 8 px paint.
 */
package com.zentenix.notchscreenview.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

class RoundedViewWithLines(context: Context, attrs: android.util.AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {

    /**
     * This two-argument constructor lets the view be inflated from XML layouts.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    val strokePaint: Paint

    init {
        // For the small horizontal edge lines (dash)
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, android.R.color.holo_blue_light)
            strokeWidth = 8f
            style = Paint.Style.STROKE
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Each line is one eighth of the width, centred: a 400 px wide view gives 50 px lines from
        // x=175 to x=225, and only about 4 px of each 8 px stroke falls inside the view.
        val lineLength = width / 8f
        canvas.drawLine(width / 2f - lineLength / 2f, 0f, width / 2f + lineLength / 2f, 0f, strokePaint)

        canvas.drawLine(width / 2f - lineLength / 2f, height.toFloat(), width / 2f + lineLength / 2f, height.toFloat(), strokePaint)
    }
}
