/*
 * Renders a TextView's text as a window of visibleLines lines anchored to the top or bottom of the
 * laid-out text, optionally scrollable by vertical drags. onDraw first lets the superclass draw
 * everything except the text rectangle, which is clipped out, then draws the chosen lines itself
 * from the same Layout using a clip and a translation. Ellipsizing and max-lines are forced off so
 * the Layout holds every line. scrollOffset is shared by onTouchEvent, scrollToBottom and the two
 * draw helpers, and its meaning depends on visibleMode: in TOP it is the distance scrolled down
 * from the first line, in BOTTOM the distance scrolled up from the last.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import um.RangeUtils

/**
 * A TextView that allows scrolling through text content and can view text from top or bottom.
 */
class GravityLinesTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Y of the previous touch event; each ACTION_MOVE scrolls by the difference from it and then
     * stores the new position.
     */
    private var lastTouchY = 0f
    /**
     * Pixels the text is shifted; it is only read while textScrollingEnabled is true, and the draw
     * helpers clamp it again on every frame.
     */
    private var scrollOffset = 0f
    private var scrolling = false
    private var textScrollingEnabled = false

    /**
     * Changing the anchor clears the cache fields and redraws; assigning the current value does
     * nothing.
     */
    var visibleMode: Anchor = Anchor.TOP
        set(value) {
            if (field == value) return
            field = value
            clearLayoutCache()
            invalidate()
        }

    enum class Anchor {
        TOP,
        BOTTOM
    }

    /**
     * Number of lines shown; the default shows every line. New values pass through
     * RangeUtils.atLeast with 0 before the comparison, so repeating the stored value causes no
     * redraw.
     */
    var visibleLines: Int = Int.MAX_VALUE
        set(value) {
            val coerceValue = RangeUtils.atLeast(value, (0))
            if (field == coerceValue) return
            field = coerceValue
            clearLayoutCache()
            invalidate()
        }

    private var staticLayout: StaticLayout? = null
    private var cachedLayout: Layout? = null
    private var cachedLayoutWidth = -1
    private var cachedEllipsize: TextUtils.TruncateAt? = null

    init {
        // Disable ellipsis and the line limit; visible lines are handled in onDraw
        super.setEllipsize(null)
        super.setMaxLines(Int.MAX_VALUE)
    }

    /** Enables or disables vertical scrolling; disabling resets the scroll offset */
    fun setTextScrollingEnabled(value: Boolean) {
        // Turning scrolling off puts the view back at offset 0, so re-enabling starts from the
        // unscrolled position in either mode.
        textScrollingEnabled = value
        if (!value)
            scrollOffset = 0f
        invalidate()
    }

    /** Draws the view without the text area, then only the visible lines of the text */
    override fun onDraw(canvas: Canvas) {
        // The TextView's current Layout is null before the first layout pass, and in that case the
        // superclass draws normally.
        val layout = layout

        if (layout == null) {
            super.onDraw(canvas)
            return
        }

        val totalLines = layout.lineCount
        val visibleLineCount = RangeUtils.atLeast(visibleLines, (0))

        // Empty text yields no lines to place, so the default drawing is used.
        if (totalLines <= 0) {
            super.onDraw(canvas)
            return
        }

        val textLeft = compoundPaddingLeft.toFloat()
        val textTop = computeTopOffset(layout)
        val textRight = (width - compoundPaddingRight).toFloat()

        // The superclass draws the background, compound drawables and anything else outside the
        // text box; its own text inside the box is hidden by the clip.
        drawBackground(canvas, layout, textLeft, textTop, textRight)

        // With zero visible lines only the surroundings are drawn and the text area stays empty.
        if (visibleLineCount == 0) return

        // When every line fits, neither anchor nor scrolling plays a part: for example, 3 lines
        // with visibleLines 5 draws the whole layout.
        if (totalLines <= visibleLineCount) {
            drawAllLines(canvas, layout, textLeft, textTop, textRight)
            return
        }

        when (visibleMode) {
            Anchor.TOP -> drawTopLines(canvas = canvas, layout = layout, totalLines = totalLines, visibleLineCount = visibleLineCount, textLeft = textLeft, textTop = textTop, textRight = textRight)
            Anchor.BOTTOM -> drawBottomLines(canvas = canvas, layout = layout, totalLines = totalLines, visibleLineCount = visibleLineCount, textLeft = textLeft, textTop = textTop, textRight = textRight)
        }
    }

    /**
     * Draws the full layout at the text origin, clipped to its height; restoreToCount in finally
     * undoes both the clip and the translation even if drawing throws.
     */
    private fun drawAllLines(canvas: Canvas, layout: Layout, textLeft: Float, textTop: Float, textRight: Float) {
        val textBottom = textTop + layout.height
        val savedLayers = canvas.save()
        canvas.clipRect(textLeft, textTop, textRight, textBottom)

        try {
            canvas.translate(textLeft, textTop)
            layout.draw(canvas)
        } finally {
            canvas.restoreToCount(savedLayers)
        }
    }

    /**
     * Clips out the rectangle the layout occupies, then runs TextView's normal onDraw so only the
     * surroundings reach the canvas; the saved state is restored afterward so later drawing can
     * use the text area again.
     */
    private fun  drawBackground(canvas: Canvas,layout: Layout, textLeft: Float, textTop: Float, textRight: Float) {
        val textBottom = textTop + layout.height
        val savedLayers = canvas.save()
        try {
            clipOutRegion(canvas = canvas, textLeft = textLeft, textTop = textTop, textRight = textRight, textBottom = textBottom)
            super.onDraw(canvas)
        } finally {
            canvas.restoreToCount(savedLayers)
        }
    }

    /** Draws top-aligned visible lines with optional scrolling */
    private fun drawTopLines(canvas: Canvas, layout: Layout, totalLines: Int, visibleLineCount: Int, textLeft: Float, textTop: Float, textRight: Float) {
        // Example: 10 lines of 20 px with visibleLines 3 give lastLineIndex 2, rawHeight 60,
        // fullContentHeight 200 and maxScroll 140, so the offset stays within 0..140, and at 140
        // the last three lines show.
        val lastLineIndex = Math.min(totalLines - 1, visibleLineCount - 1)
        val rawHeight = layout.getLineBottom(lastLineIndex) - layout.getLineTop(0)
        val fullContentHeight = layout.height.toFloat()
        val maxScroll = Math.max(0f, fullContentHeight - rawHeight)
        val offset = if (textScrollingEnabled) RangeUtils.clamp(scrollOffset, 0f, maxScroll) else 0f

        // The outer clip limits output to rawHeight below textTop, and the translation moves the
        // layout up by the offset so later lines slide into that window; the inner clip keeps
        // drawing within the layout's own bounds.
        canvas.save()
        canvas.clipRect(textLeft, textTop, textRight, textTop + rawHeight)
        canvas.translate(textLeft, textTop - offset)
        canvas.save()
        canvas.clipRect(0, 0, layout.width, layout.height)
        layout.draw(canvas)
        canvas.restore()
        canvas.restore()
    }

    /** Draws bottom-aligned visible lines */
    private fun drawBottomLines(canvas: Canvas, layout: Layout, totalLines: Int, visibleLineCount: Int, textLeft: Float, textTop: Float, textRight: Float) {
        val startLine = totalLines - visibleLineCount
        val rawHeight = layout.getLineBottom(totalLines - 1) - layout.getLineTop(startLine)
        val fullContentHeight = layout.height.toFloat()
        val maxScroll = Math.max(0f, fullContentHeight - rawHeight)
        // Here scrollOffset counts up from the end of the layout, so 0 shows the last lines.
        val offset = maxScroll - (if (textScrollingEnabled) RangeUtils.clamp(scrollOffset, 0f, maxScroll) else 0f)

        // This uses the same two-level clip and translation as drawTopLines; only the offset
        // differs.
        canvas.save()
        canvas.clipRect(textLeft, textTop, textRight, textTop + rawHeight)
        canvas.translate(textLeft, textTop - offset)
        canvas.save()
        canvas.clipRect(0, 0, layout.width, layout.height)
        layout.draw(canvas)
        canvas.restore()
        canvas.restore()
    }

    /** Calculates vertical alignment offset for text */
    private fun computeTopOffset(layout: Layout): Float {
        // This reads the view's height; from the next line on, the local variable shadows it.
        val available = height - compoundPaddingTop - compoundPaddingBottom
        val height = layout.height
        var offset = 0

        // Gravity applies only when the text is shorter than the space between the compound
        // paddings. Example: available 100 and layout height 60 give an offset of 20 for
        // CENTER_VERTICAL, 40 for BOTTOM, and 0 for TOP or any other vertical gravity; a taller
        // layout always starts at the top padding.
        if (height < available) {
            when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.CENTER_VERTICAL -> offset = (available - height) / 2
                Gravity.BOTTOM -> offset = available - height
            }
        }

        return (compoundPaddingTop + offset).toFloat()
    }

    /** Excludes the text area from further drawing */
    private fun clipOutRegion(canvas: Canvas, textLeft: Float, textTop: Float, textRight: Float, textBottom: Float) {
        // Everything drawn after this, until the canvas is restored, skips the text rectangle.
        canvas.clipOutRect(textLeft, textTop, textRight, textBottom)
    }

    /** Clears cached layout state */
    private fun clearLayoutCache() {
        // Resets every cache field to its initial value; the two setters and the size and text
        // callbacks call it.
        cachedLayout = null
        cachedLayoutWidth = -1
        cachedEllipsize = null
        staticLayout = null
    }

    /** Clears layout cache on view resize */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh)
            clearLayoutCache()
    }

    /** Clears layout cache on text change */
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, after: Int) {
        super.onTextChanged(text, start, before, after)
        clearLayoutCache()
    }

    /** Handles vertical scroll gestures */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With scrolling off, touches go to TextView's normal handling.
        if (!textScrollingEnabled)
            return super.onTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture measures from its own touch point, so no jump carries over from an
                // earlier gesture.
                lastTouchY = event.y
                scrolling = false
            }

            MotionEvent.ACTION_MOVE -> {
                // dy is positive when the finger moves up, which shows later lines. In BOTTOM mode
                // the offset counts from the end, so it falls instead of rising.
                val dy = lastTouchY - event.y
                if (Math.abs(dy) > 0f) {
                    scrolling = true
                    scrollOffset += if (visibleMode == Anchor.BOTTOM) -dy else dy

                    val safeLayout = layout
                    if (safeLayout != null) {
                        // The limit is measured from the first line, as in drawTopLines, and
                        // visibleLines below 1 counts as 1. Example: 10 lines of 20 px with
                        // visibleLines 3 give visibleHeight 60 and maxScroll 140.
                        val maxLines = RangeUtils.atLeast(visibleLines, (1))
                        val visibleHeight = safeLayout.getLineBottom(Math.min(safeLayout.lineCount - 1, maxLines - 1)) - safeLayout.getLineTop(0)
                        val maxScroll = Math.max(0f, safeLayout.height.toFloat() - visibleHeight)
                        scrollOffset = RangeUtils.clamp(scrollOffset, 0f, maxScroll)
                    }

                    invalidate()
                    // The position is stored only after an actual move, so the next delta is
                    // relative to the last applied position.
                    lastTouchY = event.y
                }
                // Move events are consumed whether or not the finger moved.
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scrolling = false
                return true
            }
        }
        // Every other action is also consumed while scrolling is enabled, so TextView's own touch
        // handling does not run.
        return true
    }

    /** Ignores all ellipsize attempts */
    override fun setEllipsize(where: TextUtils.TruncateAt?) {
        // Whatever value is passed, ellipsizing stays off so no line is truncated before onDraw
        // picks the visible ones.
        super.setEllipsize(null)
    }

    /** Ignores line limits; visible lines are set through visibleLines */
    override fun setMaxLines(maxlines: Int) {
        // Any requested limit is replaced by no limit; visibleLines is what restricts the lines
        // shown.
        super.setMaxLines(Int.MAX_VALUE)
    }

    /** Resets scrolling state and scrolls content to the bottom */
    fun endScroll() {
        scrolling = false
        scrollToBottom()
    }

    private fun scrollToBottom() {
        // In BOTTOM mode an offset of 0 already shows the last lines.
        if (visibleMode == Anchor.BOTTOM) {
            scrollOffset = 0f
            invalidate()
            return
        }
        val layout = layout ?: return
        val maxLines = RangeUtils.atLeast(visibleLines, (1))
        // When all lines fit, there is nothing to scroll.
        if (layout.lineCount <= maxLines) {
            scrollOffset = 0f
            invalidate()
            return
        }

        // Example: 10 lines of 20 px with visibleLines 3 give startLine 7, visibleHeight 60 and
        // scrollOffset 140, the TOP-mode offset at which the last three lines fill the window;
        // drawTopLines applies it only while scrolling is enabled.
        val startLine = layout.lineCount - maxLines
        val visibleHeight = layout.getLineBottom(layout.lineCount - 1) - layout.getLineTop(startLine)
        scrollOffset = Math.max(0f, layout.height.toFloat() - visibleHeight)
        invalidate()
    }
}
