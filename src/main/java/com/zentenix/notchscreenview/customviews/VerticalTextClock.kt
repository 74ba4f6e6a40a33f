/*
 * A TextClock drawn a quarter turn rotated, so its text reads from top to bottom.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextClock

class VerticalTextClock @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : 
TextClock(context, attrs, defStyleAttr) {
    override fun onDraw(canvas: Canvas) {
        val paint = paint ?: return
        paint.color = currentTextColor
        paint.drawableState = drawableState
        canvas.save()
        // Moving to the right edge and then rotating 90° clockwise puts the text's top along that
        // edge.
        canvas.translate(width.toFloat(), 0f)
        canvas.rotate(90f)
        canvas.translate(compoundPaddingStart.toFloat(), extendedPaddingTop.toFloat())
        layout?.draw(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures as horizontal text with the specs swapped, then swaps the result so width and
        // height exchange.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }
}
