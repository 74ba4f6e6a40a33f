/*
 * Draws a rounded track with a small rounded tab to its right, and a three-color gradient fill
 * over both, scaled by progress out of maxProgress. onMeasure derives the whole size from the
 * height spec and fixes the corner radius, bar height, tab width and gap. onSizeChanged turns
 * those values into the track and tab rectangles and the gradient, and onDraw only reads them.
 * onSizeChanged depends on values set in onMeasure, and the normal layout pass runs measuring
 * first.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.toColorInt
import androidx.core.graphics.withClip

class CustomRoundCornerProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var cornerRadius = 0f
    private var fillCornerRadius = 0f
    private var paddingStart = 0f
    private var barHeight = 0f
    private var indicatorWidth = 0f
    private var trailingGap = 0f
    /**
     * Height last used to set the end margin; stays null until the first measure made while
     * dynamicHeight is on.
     */
    private var lastMeasuredHeight: Int? = null
    private var fillGradient: LinearGradient? = null

    var maxProgress = 100f

    var progress: Float = 95f
        set(value) {
            // Clamped to 0..maxProgress, so values out of range draw as empty or full.
            field = value.coerceIn(0f, maxProgress)
            invalidate()
        }

    /**
     * Turning it on requests a layout so onMeasure can update the end margin; turning it off only
     * stops later margin updates.
     */
    var dynamicHeight: Boolean = true
        set(value) {
            if (field == value) return
            field = value
            if (value) {
                requestLayout()
            }
        }

    var trackColor = "#AD4D823E".toColorInt()
    var gradientStartColor = "#89FCB1".toColorInt()
    var gradientMidColor = "#8FF878".toColorInt()
    var gradientEndColor = "#90F95F".toColorInt()
    var indicatorColor = "#AD4D823E".toColorInt()

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private val trackBounds = RectF()
    private val indicatorBounds = RectF()
    private val trackBoundsCopy = RectF()

    private fun drawTrack(canvas: Canvas) {
        trackPaint.color = trackColor
        canvas.drawRoundRect(trackBounds, cornerRadius, cornerRadius, trackPaint)
    }


    private fun drawIndicator(canvas: Canvas) {
        indicatorPaint.color = indicatorColor
        val radius = indicatorBounds.width() * 0.4f
        canvas.drawRoundRect(indicatorBounds, radius, radius, indicatorPaint)
    }

    /**
     * The fill always starts at the track's left edge; the caller's clip decides which part shows.
     */
    private fun drawFill(canvas: Canvas, totalFillWidth: Float) {
        if (progress <= 0f) return

        val left = trackBounds.left
        val fillBounds = RectF(left, trackBounds.top, left + totalFillWidth, trackBounds.bottom)
        fillPaint.shader = fillGradient
        canvas.drawRoundRect(fillBounds, fillCornerRadius, fillCornerRadius, fillPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawTrack(canvas)

        // The fill runs from the track's left edge to the tab's right edge, so at full progress it
        // reaches the end of the tab. Example: progress 50 of 100, with the track left at 0 and
        // the tab right at 78, gives 39.
        val totalFillWidth = (progress / maxProgress) * (indicatorBounds.right - trackBounds.left)

        //For color fill....
        val clipPath = Path().apply {
            addRoundRect(trackBounds, cornerRadius, cornerRadius, Path.Direction.CW)
        }
        canvas.withClip(clipPath) {
            drawFill(this, totalFillWidth)
        }


        drawIndicator(canvas)

        val radius = indicatorBounds.width() * 0.4f
        val clipIndicatorPath = Path().apply {
            addRoundRect(indicatorBounds, radius, radius, Path.Direction.CW)
        }
        // Second pass of the same fill, clipped to the tab. The gap between track and tab lies
        // outside both clips and stays empty, and the clamped gradient gives the tab its end
        // color.
        canvas.withClip(clipIndicatorPath) {
            drawFill(this, totalFillWidth)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is ignored: height is 36.8% of the offered height and width is 2.19 times
        // that. Example: 100 gives 36 tall (truncated) and 78 wide, with corner radius 12, bar
        // 13.5, tab 4.455 and a gap of about 2.24.
        val measuredHeight = (MeasureSpec.getSize(heightMeasureSpec) * 0.368f).toInt()
        val measuredWidth = (measuredHeight * 2.19f).toInt()

        cornerRadius = measuredHeight / 3f
        barHeight = measuredHeight * 0.375f
        indicatorWidth = barHeight * 0.33f
        trailingGap = measuredWidth * 0.0287f

        // Assigning layoutParams requests a layout, so the margin is rewritten only when the
        // height changed and the value differs. Example: a height of 36 gives a margin of 18.
        if (lastMeasuredHeight == null || measuredHeight != lastMeasuredHeight) {
            if (dynamicHeight) {
                lastMeasuredHeight = measuredHeight
                (layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                    val margin = (measuredHeight * 0.5f).toInt()
                    if (lp.marginEnd != margin) {
                        lp.marginEnd = margin
                        layoutParams = lp
                    }
                }
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight)

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The tab is centered vertically against the right edge, and the track ends trailingGap
        // before it. Example at 78 × 36: the tab spans x 73.545 to 78 and y 11.25 to 24.75, and
        // the track ends near 71.31.
        val indicatorTop = (h - barHeight) / 2f
        val trackRight = w - paddingStart - indicatorWidth
        trackBounds.set(paddingStart, paddingStart, trackRight - trailingGap, h - paddingStart)
        indicatorBounds.set(
            trackRight,
            indicatorTop,
            trackRight + indicatorWidth,
            indicatorTop + barHeight
        )
        trackBoundsCopy.set(trackBounds)
        // Spans only the track's width and is rebuilt on each size change to match the new bounds.
        fillGradient = LinearGradient(
            trackBounds.left, 0f, trackBounds.right, 0f,
            intArrayOf(gradientStartColor, gradientMidColor, gradientEndColor),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
    }
}
