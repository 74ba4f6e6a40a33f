/*
 * Clips a CardView's children to a rectangle whose bottom two corners are rounded while the top
 * corners stay square. The constructor zeroes the card's own radius and sets a 40 dp default. Each
 * dispatchDraw rebuilds the path from the current size and radius, clips, draws the children and
 * restores the canvas. setBottomCornerRadius converts dp to pixels and invalidates so the next
 * draw uses it.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/** A view that clips its children to a rectangle with rounded bottom corners. */
class BottomRoundedCardView : CardView {

    @JvmField
    val path = Path()
    @JvmField
    val bounds = RectF()
    @JvmField
    var bottomCornerRadius = 0f

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context,
            attributeSet,
            defStyleAttr) {
        // Zero card radius so only the clip path rounds the corners.
        setRadius(0f)
        preventCornerOverlap = false
        bottomCornerRadius = 40f * context.resources.displayMetrics.density
    }

    public override fun dispatchDraw(canvas: Canvas) {
        val save = canvas.save()
        bounds.set(
                0f
                , 0f
                , width.toFloat()
                , height.toFloat()
        )
        path.reset()

        // Radii run as x/y pairs for top-left, top-right, bottom-right, bottom-left, so the four
        // zeros keep the top corners square.
        path.addRoundRect(
                bounds,
                floatArrayOf(
                        0f,
                        0f,
                        0f,
                        0f,
                        bottomCornerRadius,
                        bottomCornerRadius,
                        bottomCornerRadius,
                        bottomCornerRadius
                ),
                Path.Direction.CW
        )
        canvas.clipPath(path)
        super.dispatchDraw(canvas)

        // Restoring removes the clip before anything else draws on this canvas.
        canvas.restoreToCount(save)
    }

    fun setBottomCornerRadius(value: Float) {
        // Value is in dp, e.g. 12 at density 2 stores 24 px.
        bottomCornerRadius = context.resources.displayMetrics.density * value

        invalidate()
    }
}
