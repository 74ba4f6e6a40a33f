/*
 * Shows the current time in a horizontal ViewPager2 that pages endlessly through four font styles.
 * The pager holds only three pages: left neighbour, current and right neighbour of currentPage.
 * When a swipe settles on an edge page, currentPage moves by one and the pager silently jumps back
 * to the middle page. The visible holders are then rebound, so the same three pages always show
 * the right styles. Listeners hear when dragging starts and stops and when a page is selected.
 * Colour and text-size changes rebind all three pages.
 */
package com.zentenix.notchscreenview.customClockViews

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextClock
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.zentenix.notchscreenview.R
import com.intuit.sdp.R.dimen

import e2.ResourceFontLoader

import prefs.BorderAnimationPrefs

import scaling.DimensionScaler

import pager.PagerScrollHelper

import autosize.TextViewAutoSizer

class DigitalClock @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Dimension resource ids, not pixel values. Attributes set in XML can override them;
     * computeTextSizes resolves them.
     */
    private var bigSize = dimen._75sdp
    private var smallSize = dimen._68sdp

    private var selectionListener: ClockSelectionListener? = null

    interface ClockSelectionListener {
        fun onClockPageChanged(position: Int)
    }

    private var scrollListener: PagerScrollHelper.PagerScrollListener? = null
    /**
     * Index 0..3 of the style in the middle page. It is read from prefs at construction and wraps
     * modulo 4.
     */
    private var currentPage: Int

    private val pager: ViewPager2
    private val adapter: ClockAdapter

    /**
     * True from the first drag until the next idle state, so each gesture reports exactly one
     * start and one stop.
     */
    private var pageIdle = false
    private var clockColor: Int = -0x1
    private var unfolded: Boolean = true

    /**
     * Holds one Typeface slot per style index, filled lazily by loadTypeface.
     */
    private val fontCache = arrayOfNulls<Typeface>(4)

    /**
     * Three pixel sizes, largest first: big, medium and small, passed to the auto-sizer.
     */
    private var textSizes: IntArray

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            when (state) {
                ViewPager2.SCROLL_STATE_IDLE -> {
                    val item = pager.getCurrentItem()
                    when (item) {
                        // Settled on the left page: step back one style, then recentre. Example:
                        // currentPage 0 wraps to 3, and the middle page now shows style 3.
                        0 -> {
                            previousPage()

                            // silent reset, back to middle without animation
                            pager.setCurrentItem(1, false)

                            // recompute clocks and push into visible holders
                            refreshVisibleItems()
                        }
                        1 -> {
                            // center, nothing to do
                        }
                        2 -> {
                            nextPage()

                            pager.setCurrentItem(1, false)

                            refreshVisibleItems()
                        }
                    }
                    // Reports the end of the gesture only if a drag start was reported. The
                    // position is read after the recentre, so it is 1 for a settled edge swipe.
                    if (pageIdle) {
                        scrollListener?.onScrollStateChanged(false, pager.getCurrentItem())
                        pageIdle = false
                    }
                }

                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    if (!pageIdle) {
                        scrollListener?.onScrollStateChanged(true, -1)
                        pageIdle = true
                    }
                }
            }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Passes currentPage, the style index, not the pager position.
            selectionListener?.onClockPageChanged(currentPage)
        }
    }

    init {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.DigitalClock, 0, 0)
        try {
            bigSize = a.getResourceId(R.styleable.DigitalClock_clockBigSize, bigSize)
            smallSize = a.getResourceId(R.styleable.DigitalClock_clockSmallSize, smallSize)
        } finally {
            a.recycle()
        }

        // currentPage and textSizes must be set before the adapter is attached, because binding
        // reads both.
        currentPage = BorderAnimationPrefs.loadPage(context)
        textSizes = computeTextSizes()
        pager = createPager(context)
        adapter = ClockAdapter()
        pager.adapter = adapter
        addView(pager)
        // Jumps to the middle page before the callback is registered, so this initial move is not
        // treated as a swipe.
        pager.setCurrentItem(1, false)
        pager.registerOnPageChangeCallback(pageChangeCallback)
    }

    fun setSelectionListener(listener: ClockSelectionListener) {
        this.selectionListener = listener
    }

    fun setScrollListener(listener: PagerScrollHelper.PagerScrollListener) {
        this.scrollListener = listener
    }

    private fun createPager(context: Context): ViewPager2 {
        val pager = ViewPager2(context)
        pager.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Keeps both neighbours laid out, so the edge pages are bound before a swipe reaches them.
        pager.offscreenPageLimit = 1

        (pager.getChildAt(0) as? RecyclerView)?.apply {
            setHasFixedSize(true)

            overScrollMode = View.OVER_SCROLL_NEVER
            isNestedScrollingEnabled = false
        }
        return pager
    }


    private fun computeTextSizes(): IntArray {
        var bigSizePx = resources.getDimension(bigSize)
        if (unfolded) {
            bigSizePx = DimensionScaler.scale(bigSizePx)
        }

        var smallSizePx = resources.getDimension(smallSize)
        if (unfolded) {
            smallSizePx = DimensionScaler.scale(smallSizePx)
        }
        // Medium is the mean of the two sizes. Example: big 150px and small 136px give 143px.
        val mediumSizePx = (bigSizePx + smallSizePx) / 2

        // Applying COMPLEX_UNIT_PX returns each value unchanged; toInt then truncates any
        // fraction.
        return intArrayOf(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, bigSizePx, resources.displayMetrics
            ).toInt(), TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, mediumSizePx, resources.displayMetrics
            ).toInt(), TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, smallSizePx, resources.displayMetrics
            ).toInt()
        )
    }

    fun refreshTextSizes() {
        try {
            textSizes = computeTextSizes()
            // Any exception is dropped, leaving the previous sizes and bindings in place.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        } catch (e: Exception) {
        }
    }

    fun scrollToPage(position: Int) {
        // Moves one page to the right, animated: the page before position becomes the current
        // one and position is bound as its right neighbour, so the move lands on it. Before
        // layout the move is posted to run afterwards.
        if (pager.adapter == null || position == currentPage) return
        // Example: position 0 gives (0+3)%4 = 3. The right neighbour is then (3+1)%4 = 0, and
        // settling there runs nextPage back to 0.
        currentPage = (position + 3) % 4
        // Rebinds the right page so it shows position before the animated move begins.
        adapter.notifyItemChanged(2)
        if (pager.isLaidOut) {
            pager.setCurrentItem(2, true)
        } else {
            pager.post {
                pager.setCurrentItem(2, true)
            }
        }

    }

    private fun nextPage() {
        currentPage = (currentPage + 1) % 4
    }

    private fun previousPage() {
        // Decrements with wrap-around, so 0 goes to 3.
        currentPage = if (currentPage - 1 < 0) 3 else currentPage - 1
    }

    fun setClockColor(color: Int) {
        if (clockColor == color) return
        clockColor = color
        // Rebinds all three pages so each clock takes the new colour.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    /**
     * Text sizes are scaled by DimensionScaler only while the flag is true, so changing it
     * recomputes the sizes and rebinds.
     */
    fun setTheUnfoldChanger(unFold: Boolean) {
        this.unfolded = unFold
        refreshTextSizes()
    }

    private inner class ClockAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val fontResIds: List<Int> = listOf(
            R.font.elma_sansa, R.font.bruno_ace_sc, R.font.major_mono_regular, R.font.poiret_one
        )

        /**
         * Three pages are enough, because the style shown comes from currentPage, not from the
         * position.
         */
        override fun getItemCount(): Int = 3  // Always return exactly 3 items
        /**
         * Gives each position its own view type, so RecyclerView keeps a separate holder pool for
         * each position.
         */
        override fun getItemViewType(position: Int): Int = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClockViewHolder {
            val clockView = createClockView(parent.context)
            return ClockViewHolder(clockView)
        }

        private fun createClockView(context: Context): TextClock {
            return TextClock(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                gravity = Gravity.CENTER
                setTextColor(clockColor)
                includeFontPadding = false
                format12Hour = "hh:mm"
                format24Hour = "HH:mm"
                maxLines = 1
                isSaveEnabled = false
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val clockHolder = holder as ClockViewHolder

            // Maps the pager position to a style index relative to currentPage. Example:
            // currentPage 3 gives styles 2, 3 and 0.
            val pageIndex = when (position) {
                0 -> if (currentPage - 1 < 0) 3 else currentPage - 1  // Left neighbor, wraps to the last page
                1 -> currentPage                // Center current
                2 -> (currentPage + 1) % 4      // Right neighbor
                else -> currentPage
            }

            val textView = clockHolder.clockView

            textView.typeface = getTypeface(pageIndex)
            TextViewAutoSizer.autoSize(textView, textSizes, TypedValue.COMPLEX_UNIT_PX)

            textView.setTextColor(clockColor)
            // Runs after the typeface and size are set, because it measures with the view's
            // current paint.
            trimFontPadding(textView)
        }

        private fun trimFontPadding(view: TextView) {
            view.includeFontPadding = false
            val fm = view.paint.fontMetricsInt
            val bounds = Rect()
            val text = "00:00"
            view.paint.getTextBounds(text, 0, text.length, bounds)
            // Ascent and bounds.top are both negative, so this is the gap above the digits.
            // Example: ascent -80 and top -60 give 20. The negative padding then pulls the glyphs
            // up to the view's edge.
            val topPadding = bounds.top - fm.ascent
            val bottomPadding = fm.descent - bounds.bottom
            view.setPadding(
                view.paddingLeft, -topPadding, view.paddingRight, -bottomPadding
            )
        }

        private fun getTypeface(pageIndex: Int): Typeface? {
            // An index outside either the font list or the cache yields no typeface, and the view
            // keeps its default.
            if (pageIndex >= fontResIds.size || pageIndex >= fontCache.size) return null

            return fontCache[pageIndex] ?: loadTypeface(pageIndex)
        }

        private fun loadTypeface(pageIndex: Int): Typeface? {
            try {

                val typeface = ResourceFontLoader.loadFont(context, fontResIds[pageIndex])
                // Only fonts that load are cached. A null result or an exception returns null, and
                // the load is retried on the next bind.
                if (typeface != null) {
                    fontCache[pageIndex] = typeface

                    return typeface
                }
            } catch (_: Exception) {
            }
            return null
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
            val clockHolder = holder as ClockViewHolder
            val position = clockHolder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                // Rebinds on every attach, so a page coming back on screen reflects the current
                // currentPage, colour and sizes.
                bindViewHolder(holder, position)
            }
        }

        inner class ClockViewHolder(val clockView: TextClock) : RecyclerView.ViewHolder(clockView)
    }

    /**
     * Rebinds every attached holder in place after a recentre. Holders without a valid adapter
     * position are skipped.
     */
    private fun refreshVisibleItems() {
        (pager.getChildAt(0) as? RecyclerView)?.let { recyclerView ->
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                val holder = recyclerView.getChildViewHolder(child) as? ClockAdapter.ClockViewHolder
                holder?.let {
                    val position = it.bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        adapter.bindViewHolder(it, position)
                    }
                }
            }
        }

    }

}
