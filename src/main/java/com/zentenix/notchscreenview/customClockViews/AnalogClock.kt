package com.zentenix.notchscreenview.customClockViews

import clockviews.CalendarClockView
import clockviews.DigitalClockView
import clockviews.SimpleClockView
import clockviews.TicsClockView
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zentenix.notchscreenview.R
import com.intuit.sdp.R as SdpR
import prefs.BorderAnimationPrefs
import pager.PagerScrollHelper

/**
 * AnalogClock is a custom FrameLayout that serves as a container for different types of clock
 * views.
 *
 * Methods:
 *
 *   setColors(int, int): Sets the foreground and background colors of the clock pages.
 *
 *   setScrollListener(PagerScrollHelper.PagerScrollListener): Sets the PagerScrollListener for
 *   the analog clock.
 *
 *   setPositionListener(ClockPositionListener): Sets the listener for the clock position.
 *
 *   setTheUnfoldChanger(boolean): Sets the value for the unfoldChanger used by the analog clock.
 *
 *   selectPosition(int): Scrolls to the next clock style unless the given position is already
 *   selected.
 */
class AnalogClock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The `ViewPager2` is used to display different types of clock views.
     */
    val viewPager: ViewPager2

    /**
     * `recyclerView` is a lazy delegate property that gets the first child of `viewPager` and casts it to a `RecyclerView`.
     *
     * @return The first child of `viewPager` as a `RecyclerView`.
     */
    private val recyclerView by lazy { viewPager.getChildAt(0) as RecyclerView }

    companion object {
        /**
         * Style ids run 0 until TOTAL_TYPES (0 to 3) and wrap in both directions. The pager holds
         * only TOTAL_TYPES - 1 pages (previous, current and next), so it can be swiped endlessly.
         */
        private const val TOTAL_TYPES = 4 // Total number of clock types.
    }

    /**
     * `ClockPageHolder` is an interface that provides methods for managing clock pages in a `ViewPager2`.
     */
    interface ClockPageHolder {
        /**
         * Deactivates the current clock page holder.
         */
        fun setDeactivate()

        /**
         * Applies the current clock colors to the page.
         */
        fun setColors()

        /**
         * Applies the unfold changer value to the page.
         */
        fun setUnfoldChanger(unFoldChanger: Boolean)

        /**
         * Activates the clock page.
         * This method is called when the clock page becomes the active or visible page in a ViewPager2.
         */
        fun activateClockPageView()

        /**
         * Prepares the clock page for activation or display.
         */
        fun prepareClockForActivation()

        /**
         * Returns the clock style type shown by this page.
         *
         * @return The clock style type of the page.
         */
        fun getName(): Int
    }

    /**
     * `currentSelectedPosition` is a private variable that represents the currently selected clock style.
     *
     * This variable is initialized with the style stored in BorderAnimationPrefs.
     *
     */
    private var currentSelectedPosition = BorderAnimationPrefs.getSelectedClockStyle(context)

    /**
     * `positionListener` is a private variable that represents a listener for the position of a clock.
     *
     * This listener is an instance of the ClockPositionListener interface.
     * It is marked as nullable to allow for cases where no listener is set.
     */
    private var positionListener: ClockPositionListener? = null

    /**
     * `scrollListener` is a private variable that represents a listener for scrolling events in a `PagerScrollHelper`.
     *
     * This listener is an object of the PagerScrollListener interface.
     * It is marked as nullable to allow for cases where no listener is set.
     *
     * By default, it is set to null.
     */
    private var scrollListener: PagerScrollHelper.PagerScrollListener? = null

    /**
     * `recyclerViewPagePrimingList` is an array of boolean values that indicates, for each of the three pages,
     * whether the page has already been primed.
     *
     * By default, all pages are marked as primed.
     */
    private val recyclerViewPagePrimingList = arrayOf(true, true, true)

    /**
     * `recyclerViewSettingPagerList` is an array of boolean values that indicates, for each of the three pages,
     * whether the page has already received the current unfold changer value.
     *
     * By default, all pages are marked as updated.
     */
    private val recyclerViewSettingPagerList = arrayOf(true, true, true)

    /**
     * `shouldWeNotifySliderCallback` is a private boolean variable that determines if the slider callback should be notified.
     *
     * By default, it is set to true, meaning the slider callback will be notified.
     */
    private var shouldWeNotifySliderCallback = true

    /**
     * `clockSize` is a private integer variable representing the size of the clock.
     * It is initialized with the default clock size dimension.
     */
    private var clockSize = SdpR.dimen._14sdp

    /**
     * `ticRingSize` is a private integer variable representing the size of the tics for the analog clock.
     * It is initialized with the default size for tics.
     */
    private var ticRingSize = SdpR.dimen._5sdp

    /**
     * `digitalClockRingSize` is a private integer variable representing the size of the rings for the digital clock.
     * It is initialized with the default size for rings.
     */
    private var digitalClockRingSize = SdpR.dimen._6sdp

    /**
     * `calendarSize` is a private integer variable representing the base size for the calendar clock.
     * It is initialized with the default size for the calendar clock.
     */
    private var calendarSize = SdpR.dimen._6sdp

    /**
     * `currentNewClockColor` is a private integer variable representing the current color of the analog clock.
     * It is initialized with white.
     */
    private var currentNewClockColor = Color.WHITE

    /**
     * `currentNewDarkClockColor` is a private integer variable representing the current dark color of the analog clock.
     * It is initialized with black.
     */
    private var currentNewDarkClockColor = Color.BLACK

    /**
     * `horizontalList` is a private variable that holds an instance of the `ScrollState` class.
     * It is the adapter that supplies the clock pages to the `viewPager`.
     */
    private val horizontalList = ScrollState()

    /**
     * `unFoldChanger` is a private boolean variable that determines if the unfolding of the clock should change.
     * It is used within the context of the analog clock and is initially set to true.
     */
    private var unFoldChanger = true

    /**
     * `pagerCallbacks` is a private lateinit variable that holds an instance of the `PageChangeListener` class.
     * It is used to handle page changes of the `viewPager`.
     */
    private lateinit var pagerCallbacks: PageChangeListener

    init {
        // A null attrs is allowed here. Each read below then keeps its default.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.AnalogClock, 0, 0)

        try {
            // These values are dimension resource ids, not pixel sizes. The child clock views
            // receive the ids. A missing attribute keeps the sdp default id.
            clockSize = typedArray.getResourceId(
                R.styleable.AnalogClock_simpleClockSize,
                clockSize
            )

            ticRingSize = typedArray.getResourceId(
                R.styleable.AnalogClock_ringClockTics,
                ticRingSize
            )

            digitalClockRingSize = typedArray.getResourceId(
                R.styleable.AnalogClock_digitalClockRingWidth,
                digitalClockRingSize
            )

            calendarSize = typedArray.getResourceId(
                R.styleable.AnalogClock_calenderClockBase,
                calendarSize
            )
        } finally {
            // A TypedArray must be recycled exactly once. The finally block does this even if a
            // read throws.
            typedArray.recycle()
        }

        // pagerCallbacks is created before the pager, but it is registered only after the first
        // setCurrentItem below.
        pagerCallbacks = PageChangeListener()

        viewPager = ViewPager2(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            // offscreenPageLimit 1 keeps both neighbours of page 1 laid out. With only three
            // pages, all of them stay bound, so either swipe direction shows a ready clock.
            orientation = ViewPager2.ORIENTATION_VERTICAL
            offscreenPageLimit = 1
            (getChildAt(0) as? RecyclerView)?.apply {
                // ViewPager2 keeps its RecyclerView as child 0. The as? cast makes this step a
                // no-op if that ever fails.
                setHasFixedSize(true)
                setItemViewCacheSize(3)
                overScrollMode = View.OVER_SCROLL_NEVER
                setNestedScrollingEnabled(true)
            }
            // horizontalList is already built, because property initializers run before this init
            // block.
            adapter = horizontalList
        }

        this@AnalogClock.addView(this@AnalogClock.viewPager)

        // The pager starts on the middle page so there is a page on both sides to swipe to. This
        // jump is not animated.
        viewPager.setCurrentItem(1, false)

        // Registration comes after the initial setCurrentItem(1, false), so that jump reaches no
        // listener.
        viewPager.registerOnPageChangeCallback(pagerCallbacks)
    }

    /**
     * PageChangeListener is a private inner class that extends ViewPager2.OnPageChangeCallback.
     * It is used to handle page change events in the ViewPager2.
     */
    private inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)

            when (state) {
                // Only DRAGGING and IDLE are handled. SETTLING changes nothing here.
                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    handleDraggingState()
                }

                ViewPager2.SCROLL_STATE_IDLE -> {
                    handleIdleState()
                }
            }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            // Both flag arrays have three entries, one per page. Any other index is ignored.
            if (position < 0 ||
                position >= recyclerViewPagePrimingList.size ||
                position >= recyclerViewSettingPagerList.size
            ) {
                return
            }
            // A page that was not attached when primeViewOnCreateViewHolder ran is primed the
            // first time it is selected. The flag makes sure this happens once.
            if (!recyclerViewPagePrimingList[position]) {
                recyclerViewPagePrimingList[position] = true
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                (holder as? ClockPageHolder)?.prepareClockForActivation()
            }
            // Same deferral for the unfold value set by rebindActiveViewHoldersToForceDraw.
            if (!recyclerViewSettingPagerList[position]) {
                recyclerViewSettingPagerList[position] = true
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                (holder as? ClockPageHolder)?.setUnfoldChanger(unFoldChanger)
            }

            // The flag is set only by a drag and is cleared after the first report. Programmatic
            // selections without a drag stay silent, apart from the very first one, because the
            // flag starts true.
            if (shouldWeNotifySliderCallback) {
                // The style is still the one from before the swipe here. It changes only when the
                // pager becomes idle.
                scrollListener?.onScrollStateChanged(
                    isDragging = false,
                    value = currentSelectedPosition
                )

                shouldWeNotifySliderCallback = false
            }
        }

        /**
         * handleIdleState method is used to handle the idle state of the pager.
         * When the pager settled on a side page, it shifts the selected style, recenters the pager
         * and rebinds the visible pages. It then notifies the listeners and activates the page of the selected style.
         */
        private fun handleIdleState() {
            // Update position
            shouldWeNotifySliderCallback = false
            // Settling on a side page means one step through the styles. For example, style 3
            // shows pages 2, 3, 0. Settling on page 2 selects style 0, and the recentred pages
            // show 3, 0, 1.
            val newPosition = viewPager.currentItem

            when (newPosition) {
                0 -> {
                    // Fully rotated left, reset to center position
                    moveToPreviousStyle()
                    // The non-animated jump back to the middle keeps a page on both sides for the
                    // next swipe.
                    viewPager.setCurrentItem(1, false)
                    // Rebinding re-runs onBindViewHolder, so each page compares its getName with
                    // the new style and activates or deactivates itself.
                    rebindActiveViewHoldersToUpdateUi()
                    horizontalList.notifyDataSetChanged()
                }

                2 -> {
                    // Fully rotated right, reset to center position
                    moveToNextStyle()
                    viewPager.setCurrentItem(1, false)
                    rebindActiveViewHoldersToUpdateUi()
                    horizontalList.notifyDataSetChanged()
                }

                else -> {
                    // Center position, no action needed
                }
            }

            // This is reported on every idle, also when the pager settled back on the middle page
            // without a style change.
            positionListener?.onStyleChanged(currentSelectedPosition)
            // This runs after the recentring, so only the page showing the selected style stays
            // active.
            horizontalList.mayBeTheNextActiveView(currentSelectedPosition)
            // This is the pager index, not the style. With three pages and the recentring above,
            // it is 1 here.
            val newIndex = viewPager.currentItem
            scrollListener?.onScrollStateChanged(isDragging = false, value = newIndex)

            shouldWeNotifySliderCallback = false
        }

        /**
         * handleDraggingState method is used to handle the state when the view is being dragged.
         * It updates the scroll state changed event and activates all visible pages.
         */
        private fun handleDraggingState() {
            // -1 marks that no settled value exists while the finger is down.
            scrollListener?.onScrollStateChanged(isDragging = true, value = -1)
            // All attached pages are activated, so the neighbours being dragged into view are live
            // during the drag.
            horizontalList.mayBeTheAllActiveView()

            // This allows the next onPageSelected to report once.
            shouldWeNotifySliderCallback = true
        }
    }

    /**
     * ScrollState is an inner class that extends the RecyclerView.Adapter.
     * It supplies the three clock pages of the ViewPager2.
     */
    inner class ScrollState : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Three pages: the previous, the current and the next style.
         */
        override fun getItemCount() = TOTAL_TYPES - 1
        /**
         * The view type is the style id shown at that page, and it is computed from the current
         * selection. Types 0 to 3 map to the four holders in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int) = calculateWrappedPosition(position)

        /**
         * mayBeTheAllActiveView method is used to activate all the views in the RecyclerView.
         */
        fun mayBeTheAllActiveView() {
            // Only attached children are visited. Pages that are not attached are handled on their
            // next bind.
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                val position = recyclerView.getChildAdapterPosition(child)
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                (holder as? ClockPageHolder)?.activateClockPageView()
            }
        }

        /**
         * mayBeTheAllDeactivateView method is used to deactivate all the views in the RecyclerView.
         */
        fun mayBeTheAllDeactivateView() {
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                val position = recyclerView.getChildAdapterPosition(child)
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                (holder as? ClockPageHolder)?.setDeactivate()
            }
        }

        /**
         *  mayBeTheNextActiveView method activates the page whose style matches the given position
         *  and deactivates all other pages.
         */
        fun mayBeTheNextActiveView(position: Int) {
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                val adapterPosition = recyclerView.getChildAdapterPosition(child)
                val holder = recyclerView.findViewHolderForAdapterPosition(adapterPosition)
                if (holder is ClockPageHolder) {
                    // getName returns the style id the holder was created for. Matching it against
                    // the style keeps exactly the selected clock active.
                    if (holder.getName() == position) {
                        holder.activateClockPageView()
                    } else {
                        holder.setDeactivate()
                    }
                }
            }
        }

        /**
         * onCreateViewHolder method is used to create a new view holder for the RecyclerView.
         * It returns a view holder of the specified type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType is a style id: 1 tics, 2 digital, 3 calendar, and any other value falls to
            // the simple clock with id 0. Each holder stores the same id as its typeName.
            return when (viewType) {
                1 -> {
                    TicsHolder(
                        TicsClockView(context).apply {
                            this.layoutParams =
                                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                            this.setTicsSize(ticRingSize)
                            this.setTheUnfoldChanger(unFoldChanger)
                        }, 1
                    )
                }

                2 -> {
                    DigitalHolder(
                        DigitalClockView(context).apply {
                            this.layoutParams =
                                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                            this.setRingWidth(digitalClockRingSize)
                            this.setTheUnfoldChanger(unFoldChanger)
                        }, 2
                    )
                }

                3 -> {
                    CalendarHolder(
                        CalendarClockView(context).apply {
                            this.layoutParams =
                                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                            this.setBaseSize(calendarSize)
                            this.setTheUnfoldChanger(unFoldChanger)
                        }, 3
                    )
                }

                else -> {
                    // The else branch also catches unexpected view types, so every type still gets
                    // a clock.
                    SimpleHolder(
                        SimpleClockView(context).apply {
                            this.layoutParams =
                                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                            this.setTheClockSize(clockSize)
                            this.setTheUnfoldChanger(unFoldChanger)
                        }, 0
                    )
                }
            }

        }

        /**
         * onViewAttachedToWindow method is used to bind the view holder with the position in the RecyclerView.
         * It is called when a view is attached to the window.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            // A holder taken back from the view cache is attached without onBindViewHolder.
            // Binding here refreshes its colors and active state.
            super.onViewAttachedToWindow(holder)
            // Trigger binding when the view is attached to the window
            if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION)
                // bindViewHolder runs onBindViewHolder with this holder's current adapter
                // position.
                bindViewHolder(holder, holder.bindingAdapterPosition)
        }

        /**
         * onBindViewHolder method is used to bind the view holder with the position in the RecyclerView.
         * It checks the type of the view holder and performs the necessary actions.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ClockPageHolder) {
                holder.setColors()
                // Every bind decides the active state from the current selection. Only one style
                // can match, so at most one page runs its clock.
                if (holder.getName() == currentSelectedPosition) {
                    holder.activateClockPageView()
                } else {
                    holder.setDeactivate()
                }
            }
        }

        /**
         * SimpleHolder is a private class that extends the RecyclerView.ViewHolder.
         * It is used to hold the view of the SimpleClockView.
         */
        private inner class SimpleHolder(
            val view: SimpleClockView, private val typeName: Int
        ) : RecyclerView.ViewHolder(view), ClockPageHolder {
            /**
             * typeName is the view type passed at creation, so it stays fixed while the holder
             * lives.
             */
            override fun getName() = typeName

            override fun activateClockPageView() {
                view.activate()
            }

            override fun prepareClockForActivation() {
                view.prime()
            }

            override fun setDeactivate() {
                view.deactivate()
            }

            /**
             * Unit.also runs the block only for its effect, and the override still returns Unit.
             */
            override fun setColors() = Unit.also {
                view.applyColors(
                    currentNewClockColor, currentNewDarkClockColor
                )
            }

            override fun setUnfoldChanger(unFoldChanger: Boolean) {
                view.setTheUnfoldChanger(unFoldChanger)
            }
        }

        /**
         * DigitalHolder is a private class that extends the RecyclerView.ViewHolder.
         * It is used to hold the view of the DigitalClockView.
         */
        private inner class DigitalHolder(
            val view: DigitalClockView, private val typeName: Int
        ) : RecyclerView.ViewHolder(view), ClockPageHolder {
            override fun getName() = typeName

            override fun activateClockPageView() {
                view.activate()
            }

            override fun prepareClockForActivation() {
                view.prime()
            }

            override fun setDeactivate() {
                view.deactivate()
            }

            override fun setColors() = Unit.also {
                view.applyColor(currentNewClockColor)
            }

            override fun setUnfoldChanger(unFoldChanger: Boolean) {
                // This reads the outer field instead of the parameter. In the callers shown, both
                // carry the same value.
                view.setTheUnfoldChanger(this@AnalogClock.unFoldChanger)
            }
        }

        /**
         * TicsHolder is a private class that extends the RecyclerView.ViewHolder.
         * It is used to hold the view of the TicsClockView.
         */
        private inner class TicsHolder(
            val view: TicsClockView, private val typeName: Int
        ) : RecyclerView.ViewHolder(view), ClockPageHolder {
            override fun getName() = typeName

            override fun activateClockPageView() {
                view.activate()
            }

            override fun prepareClockForActivation() {
                view.prime()
            }

            override fun setDeactivate() {
                view.deactivate()
            }

            override fun setColors() {
                view.applyColor(
                    currentNewClockColor
                )
            }

            override fun setUnfoldChanger(unFoldChanger: Boolean) {
                view.setTheUnfoldChanger(this@AnalogClock.unFoldChanger)
            }
        }

        /**
         * CalendarHolder is a private class that extends the RecyclerView.ViewHolder.
         * It is used to hold the view of the CalendarClockView.
         */
        private inner class CalendarHolder(
            val view: CalendarClockView, private val typeName: Int
        ) : RecyclerView.ViewHolder(view), ClockPageHolder {
            override fun getName() = typeName

            override fun activateClockPageView() {
                view.activate()
            }

            override fun prepareClockForActivation() {
                view.prime()
            }

            override fun setDeactivate() {
                view.deactivate()
            }

            override fun setColors() {
                view.applyColors(
                    currentNewClockColor, currentNewDarkClockColor
                )
            }

            override fun setUnfoldChanger(unFoldChanger: Boolean) {
                view.setTheUnfoldChanger(this@AnalogClock.unFoldChanger)
            }
        }
    }

    /**
     * moveToNextStyle method selects the next clock style, wrapping around after the last one.
     */
    fun moveToNextStyle() {
        // For example, 3 + 1 = 4, and 4 % 4 = 0 wraps back to the first style.
        currentSelectedPosition = (currentSelectedPosition + 1) % TOTAL_TYPES
    }

    /**
     * moveToPreviousStyle method selects the previous clock style, wrapping around to the last one.
     */
    fun moveToPreviousStyle() {
        // 0 wraps to TOTAL_TYPES - 1, which is 3.
        currentSelectedPosition =
            if (currentSelectedPosition - 1 < 0) TOTAL_TYPES - 1 else currentSelectedPosition - 1
    }

    /**
     *  rebindActiveViewHoldersToUpdateUi method rebinds the visible view holders so they pick up
     *  the current style and colors.
     */
    fun rebindActiveViewHoldersToUpdateUi() {
        for (i in 0 until recyclerView.childCount) {
            val view = recyclerView.getChildAt(i)
            val holder = recyclerView.getChildViewHolder(view)
            val position = holder.bindingAdapterPosition
            // NO_POSITION is skipped. A holder in that state cannot be bound.
            if (position != RecyclerView.NO_POSITION) {
                horizontalList.bindViewHolder(holder, position)
            }
        }
    }

    /**
     * calculateWrappedPosition method is used to calculate the clock style shown at a position in the RecyclerView.
     * It calculates the style based on the current selected position and the total number of types.
     */
    fun calculateWrappedPosition(position: Int): Int {
        return when (position) {
            // The page before the middle one shows the previous style. With style 0 selected, the
            // pages show 3, 0, 1.
            0 -> if (currentSelectedPosition - 1 < 0) TOTAL_TYPES - 1 else currentSelectedPosition - 1
            1 -> currentSelectedPosition
            2 -> (currentSelectedPosition + 1) % TOTAL_TYPES
            else -> currentSelectedPosition
        }
    }

    /**
     * setScrollListener method is used to set the scroll listener for the ViewPager.
     * It takes a listener as a parameter and assigns it to the scrollListener variable.
     */
    fun setScrollListener(listener: PagerScrollHelper.PagerScrollListener) {
        scrollListener = listener
    }

    /**
     * setColors method is used to set the colors for the clock views.
     * It takes two integer values representing the clock color and the dark color.
     * It checks if the provided colors are different from the current colors.
     * If they are different, it updates the current colors and rebinds the views.
     */
    fun setColors(
        color: Int, darkColor: Int
    ) {
        // Equal colors skip the rebind of all pages.
        if (currentNewClockColor == color && currentNewDarkClockColor == darkColor) return

        currentNewClockColor = color
        currentNewDarkClockColor = darkColor
        // All three pages are marked changed, so each applies the new colors on its next bind.
        horizontalList.notifyItemRangeChanged(0, horizontalList.itemCount)
    }

    /**
     * rebindActiveViewHoldersToForceDraw method is used to force the view holders to redraw.
     * It sets the recyclerViewSettingPagerList to false for all positions and sets it to true for the positions of the active views.
     */
    fun rebindActiveViewHoldersToForceDraw() {
        // Every page is marked stale first. Attached pages are updated at once below, and the rest
        // are updated when onPageSelected next picks them.
        recyclerViewSettingPagerList[0] = false
        recyclerViewSettingPagerList[1] = false
        recyclerViewSettingPagerList[2] = false
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            recyclerViewSettingPagerList[position] = true
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            (holder as? ClockPageHolder)?.setUnfoldChanger(unFoldChanger)
        }
    }

    /**
     * setTheUnfoldChanger method is used to set the unFoldChanger value and force the view holders to redraw.
     * It takes a boolean value as a parameter and assigns it to the unFoldChanger variable.
     * It also calls the rebindActiveViewHoldersToForceDraw method to force the view holders to redraw.
     */
    fun setTheUnfoldChanger(changer: Boolean) {
        // New holders read this field in onCreateViewHolder, so pages created later start with the
        // new value.
        unFoldChanger = changer

        rebindActiveViewHoldersToForceDraw()
    }

    /**
     * onVisibilityChanged method reacts to visibility changes of the view.
     * If the visibility is visible, it calls the mayBeTheNextActiveView method to activate the page of the selected style.
     * Otherwise, it calls the mayBeTheAllDeactivateView method to deactivate all views.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Pages are stopped while the view is hidden. Only the selected style restarts when it
        // shows again.
        if (visibility == View.VISIBLE) horizontalList.mayBeTheNextActiveView(
            currentSelectedPosition
        )
        else horizontalList.mayBeTheAllDeactivateView()
    }

    /**
     * onWindowVisibilityChanged method reacts to visibility changes of the window.
     * If the visibility is visible, it calls the mayBeTheNextActiveView method to activate the page of the selected style.
     * Otherwise, it calls the mayBeTheAllDeactivateView method to deactivate all views.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // The same rule applies when the whole window hides or shows.
        if (visibility == View.VISIBLE) horizontalList.mayBeTheNextActiveView(
            currentSelectedPosition
        )
        else horizontalList.mayBeTheAllDeactivateView()
    }

    /**
     * setPositionListener method is used to set the position listener for the ViewPager.
     * It takes a position listener as a parameter and assigns it to the positionListener variable.
     */
    fun setPositionListener(listener: ClockPositionListener) {
        positionListener = listener
    }

    /**
     * primeViewOnCreateViewHolder method is used to prime the view holders.
     * It sets the recyclerViewPagePrimingList to false for all positions and sets it to true for the positions of the active views.
     */
    fun primeViewOnCreateViewHolder() {
        // This uses the same deferral scheme as rebindActiveViewHoldersToForceDraw, but for
        // prepareClockForActivation.
        recyclerViewPagePrimingList[0] = false
        recyclerViewPagePrimingList[1] = false
        recyclerViewPagePrimingList[2] = false
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            recyclerViewPagePrimingList[position] = true
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            (holder as? ClockPageHolder)?.prepareClockForActivation()
        }
    }

    /**
     * selectPosition method does nothing if the adapter is missing or the position is already selected.
     * Otherwise, it smoothly scrolls the ViewPager to page 2 and updates the adapter.
     */
    fun selectPosition(position: Int) {
        // Do not do anything if there is no adapter or we have the same position
        if (viewPager.adapter == null || position == currentSelectedPosition) return

        // If the ViewPager has not been laid out yet, we need to wait for it to be laid out before we can smoothly scroll.
        // Otherwise, we can scroll immediately.
        if (viewPager.isLaidOut) {
            // Scrolling to page 2 moves exactly one style forward once the pager is idle. The
            // value of position is used only in the equality check above.
            viewPager.setCurrentItem(2, true)
        } else {
            // Smooth scrolling needs a laid-out pager, so the call waits for the next loop.
            viewPager.post { viewPager.setCurrentItem(2, true) }
        }
        // This runs at once, before the posted or animated scroll settles. The pages are rebound
        // against the style that is still selected.
        horizontalList.notifyDataSetChanged()
    }

    /**
     * ClockPositionListener is a public interface that provides a method for handling style changes in a clock.
     */
    interface ClockPositionListener {
        /**
         * Called with the newly selected clock style.
         */
        fun onStyleChanged(borderStyle: Int)
    }
}
