/*
 * Pages through its FlexibleRelativeLayout children one at a time, horizontally or vertically. In
 * linear mode all pages sit end to end; in circular mode only the previous, current and next pages
 * fill three slots. The non-GONE children form the pages list, and position keys taken from
 * thePosition map to page indices, so callers can show, hide or jump to a child by key. Requests
 * and gestures go through requestPageScroll or goToPage into animateScrollTo, whose OverScroller
 * is stepped by computeScroll until a finish method commits currentPage, notifies the
 * PageChangeListener and may post a queued step. Scrolling also rescales and fades pages by their
 * distance from rest, and a size change blocks touch and full layout until 100 ms after the last
 * resize.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import dynamicfunction.DynamicFunction
import eb.BorderAnimationPrefs
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Extends RelativeLayout but measures and lays out the pages itself; children that aren't
 * FlexibleRelativeLayout are tracked by key but never become pages.
 */
class DynamicNotchScroller @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val scroller: OverScroller
    private val touchSlop: Int
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    /**
     * When true, paging wraps from the last page to the first and back, and the current page rests
     * in the middle slot at scroll offset pageSize.
     */
    private var circularMode = false
    /**
     * Largest thePriority among the pages, 0 when there are none; recomputed on each page rebuild
     * and raised when a visible child is added.
     */
    var highestVisiblePriority = 0
        private set
    /**
     * An index into pages, not a position key.
     */
    private var currentPage = 0
    /**
     * True from the start of an animated page step until endScroll or stopScroll; drags, flings
     * and new requests check it.
     */
    private var scrolling = false
    private var gestureAxis = GestureAxis.NONE
    /**
     * Linear-mode page index the running animation is heading to; -1 when none.
     */
    private var pendingPage = -1
    /**
     * Circular-mode slot 0, 1 or 2 the running animation is heading to; -1 when none.
     */
    private var pendingSlot = -1
    /**
     * SCROLL_BACK, SCROLL_FORWARD or SCROLL_NONE for the current chain of steps.
     */
    private var scrollDirection = 0
    /**
     * Direction a drag committed to after passing the accumulation threshold; only ACTION_CANCEL
     * acts on it.
     */
    private var dragDirection = 0
    /**
     * Steps still to run in scrollDirection, at most MAX_COALESCED_STEPS; each finished step
     * decrements it.
     */
    private var pendingSteps = 0
    private var touchActive = false
    /**
     * Width in horizontal mode, height in vertical: the scroll distance of one page step.
     */
    private var pageSize = 0
    /**
     * Upper clamp for the scroll offset, so drags and animations never show space past the last
     * page or slot.
     */
    private var maxScroll = 0
    /**
     * Offset from rest, in pixels, beyond which a slow release still changes page (bounded again
     * in computeFlingDirection).
     */
    private var minOffsetThreshold = 0
    /**
     * Set by onFinishInflate so that onViewAdded ignores children added during inflation, which
     * onFinishInflate collects itself.
     */
    private var inflated = false
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Signed sum of drag movement since the down; positive means the finger moved toward smaller
     * coordinates.
     */
    private var dragAccumulator = 0f
    private var velocityTracker: VelocityTracker? = null
    /**
     * Visible FlexibleRelativeLayout children in childList order; every index-based field refers
     * to this list.
     */
    private val pages = ArrayList<FlexibleRelativeLayout>()
    /**
     * Circular slots: 0 previous, 1 current, 2 next; all null with fewer than two pages.
     */
    private val visibleViews = arrayOfNulls<View>(3)
    /**
     * Position key to child; the key is thePosition for a FlexibleRelativeLayout, else the child's
     * index, and a duplicate key keeps the later child.
     */
    private val viewsByPosition = HashMap<Int, View>(8)
    /**
     * Position key to index in pages, rebuilt from viewsByPosition; keys of children that aren't
     * pages have no entry.
     */
    private val indexByPosition = HashMap<Int, Int>(8)
    /**
     * All children in add order, GONE and non-FlexibleRelativeLayout ones included; pages is
     * filtered from it.
     */
    private val childList = ArrayList<View>()
    /**
     * Pages flagged with transient state during a resize, kept so that each flag can be cleared
     * once.
     */
    private val transientViews = HashSet<View>(8)
    /**
     * Priorities of the current pages; equal priorities collapse into one entry.
     */
    private val visiblePrioritySet = LinkedHashSet<Int>()
    private var childVisibilityListener: ChildVisibilityListener? = null
    private var pageChangeListener: PageChangeListener? = null
    var scrollingOrientation = ORIENTATION_HORIZONTAL
        private set

    /**
     * Any value other than ORIENTATION_HORIZONTAL is treated as vertical; requesting layout
     * recomputes pageSize and repositions the pages for the new axis.
     */
    fun setScrollOrientation(newOrientation: Int) {
        if (scrollingOrientation != newOrientation) {
            scrollingOrientation = newOrientation
            requestLayout()
        }
    }

    /**
     * Registers the receiver of events the pager doesn't consume itself: long-press sequences,
     * cross-axis drags and taps, each dispatched with view as the target.
     */
    fun setTouchDelegate(view: View?, listener: OnTouchListener?) {
        touchTarget = view
        touchListener = listener
    }

    /**
     * Position key of the page left by the last page change, so that restorePendingPage can return
     * to it; -1 when none or when that page is no longer shown.
     */
    private var pendingViewPosition = -1

    /**
     * Fling speed bounds in px/s; init rescales both by screen density.
     */
    private var minSnapSpeed = 80f
    private var maxSnapSpeed = 1500f
    /**
     * Share of pageSize used as the fling speed threshold: 0.15 of a 1000 px page gives 150 px/s
     * before clamping.
     */
    private var snapRatio = 0.15f
    private var snapVelocityThreshold = 80f
    private var displayDensity = 1f
    private val longPressRunnable = Runnable { dispatchLongPress() }
    private val scrollSettleRunnable = Runnable { finishPendingSettle() }
    /**
     * Divides the distance and speed thresholds; at 1 they apply as computed.
     */
    private var scaleFactor = 1f
    /**
     * Set once the long-press timeout fires; from then on moves and the up go to the touch
     * listener instead of paging.
     */
    private var gestureLongPressed = false
    private var touchTarget: View? = null
    private var touchListener: OnTouchListener? = null
    /**
     * Copy of the down event, kept to hand to the listener on a long press or to replay as a tap;
     * it is copied with obtain because the framework may reuse the event it passed in.
     */
    private var pendingLongPressEvent: MotionEvent? = null
    /**
     * Completion of an animated scrollToPage request, run once by notifyPendingCallback after the
     * scroll ends.
     */
    private var scrollCompleteCallback: (() -> Unit)? = null
    /**
     * Not -1 while scrollCompleteCallback is waiting; notifyPendingCallback acts only then.
     */
    private var pendingScrollPosition = -1
    /**
     * True from a real size change until the settle runnable runs; touch handlers refuse events
     * meanwhile.
     */
    private var isResizing = false
    /**
     * Set when measure or layout took the partial resize path, so the settle knows a full layout
     * is due.
     */
    private var relayoutPending = false
    private var resizeCallbackPending = false
    private var scrollUpdatesEnabled = true
    /**
     * One-shot flag that makes the next savePendingPosition skip, so returning to a saved page
     * doesn't overwrite the saved target with the page being left.
     */
    private var suppressPageChange = false

    /**
     * Touch slop and fling limits come from ViewConfiguration already scaled; snap speeds are
     * scaled by density here, e.g. density 3 gives 240 and 4500 px/s.
     */
    init {
        scroller = OverScroller(context)
        val viewConfiguration = ViewConfiguration.get(context)
        touchSlop = viewConfiguration.scaledTouchSlop
        minFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity
        maxFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity
        val metrics = context.resources.displayMetrics
        displayDensity = metrics.density
        minSnapSpeed = 80f * displayDensity
        maxSnapSpeed = displayDensity * 1500f
        snapRatio = 0.15f
        if (attrs != null) {
            try {
                val a: TypedArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.DynamicNotchScroller,
                    defStyleAttr,
                    0
                )
                scrollingOrientation = a.getInt(
                    R.styleable.DynamicNotchScroller_scrollOrientation,
                    ORIENTATION_HORIZONTAL
                )
                circularMode =
                    a.getBoolean(R.styleable.DynamicNotchScroller_circularMode, false)
                a.recycle()
            } catch (ignored: Exception) {
                scrollingOrientation = ORIENTATION_HORIZONTAL
                circularMode = false
            }
        }
        // ViewGroups skip drawing by default; this turns drawing back on for this view.
        setWillNotDraw(false)
    }

    /**
     * Outcome of computePlacement; scrollToPage navigates for ScrollToView and ReplaceView, and
     * for HoldView and DeferView it only runs the callback.
     */
    sealed class ScrollDecision {
        object ScrollToView : ScrollDecision()
        object ReplaceView : ScrollDecision()
        object HoldView : ScrollDecision()
        object DeferView : ScrollDecision()
    }

    /**
     * Runs after the long-press timeout unless the gesture became a page drag or ended; it hands
     * the saved down event to the listener, and later moves and the up follow it.
     */
    private fun dispatchLongPress() {
        gestureLongPressed = true
        pendingLongPressEvent?.let { touchListener?.onTouch(touchTarget, it) }
    }

    /**
     * Runs 100 ms after the last size change: clears the resize flags so touches are accepted
     * again and, if a partial layout happened meanwhile, drops the transient flags and asks for a
     * full layout.
     */
    private fun finishPendingSettle() {
        resizeCallbackPending = false
        isResizing = false
        if (relayoutPending) {
            relayoutPending = false
            clearTransientStates()
            requestLayout()
        }
    }

    /**
     * Posted between circular steps; a finger that lands in the 8 ms gap ends the chain instead.
     */
    private fun continueScrollForward() {
        if (!touchActive && pages.size >= 2) startPageScroll(scrollDirection) else endScroll()
    }

    /**
     * Posted by finishPageScroll before each further linear step; startPageScroll reuses the
     * stored scrollDirection, and a touch in the gap ends the chain.
     */
    private fun continueScrollBackward() {
        if (!touchActive && pages.size > 1) startPageScroll(scrollDirection) else endScroll()
    }

    /**
     * Entry for showing or hiding a page; a null view or an exception from scrollToPage still runs
     * onScrollComplete, so the caller isn't left waiting.
     */
    fun attachPage(
        view: FlexibleRelativeLayout?,
        isItInVisible: Boolean = false,
        scrollMode: ScrollMode = ScrollMode.NONE,
        onScrollComplete: (() -> Unit)? = null
    ) {
        if (view == null) {
            onScrollComplete?.invoke()
            return
        }
        try {
            scrollToPage(view, onScrollComplete, isItInVisible, scrollMode)
        } catch (ignored: Exception) {
            onScrollComplete?.invoke()
        }
    }

    /**
     * Blank when there is no current page or reading its function throws.
     */
    val currentDynamicFunction: DynamicFunction
        get() = try {
            currentPageView?.theDynamicFunction ?: DynamicFunction.Blank
        } catch (ignored: Exception) {
            DynamicFunction.Blank
        }

    val currentDynamicPriority: Int
        get() = pages.getOrNull(currentPage)?.thePriority ?: 0

    val currentPageView: FlexibleRelativeLayout?
        get() = pages.getOrNull(currentPage)

    /**
     * Returns a copy, so later page rebuilds don't change a set already handed out.
     */
    val visiblePriorities: Set<Int>
        get() = visiblePrioritySet.toSet()

    fun setChildVisibilityChangedListener(listener: ChildVisibilityListener?) {
        childVisibilityListener = listener
    }

    /**
     * A switch rebuilds the pages, which fills the circular slots when enabling and relays out the
     * children.
     */
    fun setCircularMode(enabled: Boolean) {
        if (circularMode != enabled) {
            circularMode = enabled
            refreshPages()
        }
    }

    fun setPageChangeListener(listener: PageChangeListener) {
        pageChangeListener = listener
    }

    // Listeners of this kind are not stored.
    fun setPageChangeListener(listener: PageScrollListener) {
    }

    private fun getPriorityOf(view: View): Int = if (view is FlexibleRelativeLayout) view.thePriority else 0

    /**
     * In circular mode with two or more pages the middle slot holds the shown page, otherwise
     * pages[currentPage]; the resize path keeps only this page up to date.
     */
    private val currentlyDisplayedView: View?
        get() {
            return when {
                circularMode && pages.size >= 2 -> visibleViews[1]
                else -> pages.getOrNull(currentPage)
            }
        }

    /**
     * A full recompute is needed only when the hidden page's priority reaches the current highest.
     */
    private fun onPageHidden(view: View) {
        val p = getPriorityOf(view)
        if (p >= highestVisiblePriority) recomputeHighestPriority()
    }

    private fun raiseHighestPriority(view: View) {
        val p = getPriorityOf(view)
        if (p > highestVisiblePriority) highestVisiblePriority = p
    }

    /**
     * The set guards against double marking, so each mark is undone exactly once by
     * clearTransientState or clearTransientStates.
     */
    private fun markTransient(child: View) {
        if (transientViews.add(child)) child.setHasTransientState(true)
    }

    private fun clearTransientState(child: View) {
        if (transientViews.remove(child)) child.setHasTransientState(false)
    }

    /**
     * Rebuilds pages from the non-GONE FlexibleRelativeLayout children and keeps the same view
     * current when it is still a page, else clamps the old index: old index 4 with three pages
     * left gives 2. The listener then hears which pages appeared or vanished, key indices are
     * remapped, a return target that is gone is dropped, and transforms are forced to recompute.
     */
    private fun refreshPages() {
        // Snapshot taken before clearing, diffed afterwards for the visibility callbacks.
        val prev = pages.toHashSet()
        val anchorView = currentPageView
        val prevPosition = currentPage
        pages.clear()
        visiblePrioritySet.clear()
        for (i in childList.indices) {
            val v = childList[i]
            if (v.visibility != GONE && v is FlexibleRelativeLayout) {
                pages.add(v)
                visiblePrioritySet.add(v.thePriority)
            }
        }
        recomputeHighestPriority()
        val count = pages.size
        // With zero or one page nothing can scroll, so animation, slots and transforms are reset;
        // a single page is still reported as current.
        when (count) {
            0 -> {
                resetScrollState()
                currentPage = 0
            }

            1 -> {
                resetScrollState()
                currentPage = 0
                onPageChanged(0)
            }

            else -> {
                currentPage = if (anchorView != null && pages.contains(anchorView)) {
                    pages.indexOf(anchorView)
                } else {
                    prevPosition.coerceIn(0, count - 1)
                }
                if (circularMode) updateCircularSlots()
                if (currentPage < count) onPageChanged(currentPage)
            }
        }
        notifyVisibilityChanges(prev)
        rebuildIndexMap()
        clearPendingIfHidden()
        // Forces the next transform pass even if the offset is unchanged, since pages may have
        // moved under it.
        lastScrollPosition = -1
        requestLayout()
    }

    /**
     * Compares by identity; a page present both before and after produces no call, and position is
     * -1 for a view with no key.
     */
    private fun notifyVisibilityChanges(previousVisible: Set<View>) {
        val listener = childVisibilityListener ?: return
        val currentVisible = pages.toHashSet()
        currentVisible.forEach { child ->
            if (!previousVisible.contains(child)) {
                listener.onChildVisibilityChanged(child, getPositionOf(child), true)
            }
        }
        previousVisible.forEach { child ->
            if (!currentVisible.contains(child)) {
                listener.onChildVisibilityChanged(child, getPositionOf(child), false)
            }
        }
    }

    /**
     * Reports the index in pages, not the position key.
     */
    private fun onPageChanged(position: Int) {
        pageChangeListener?.onPageChanged(position, pages[position])
    }

    /**
     * One linear step: targets the neighbouring index clamped at the ends, or the current index
     * for SCROLL_NONE, which animates back to rest; page 3 going forward with 1080 px pages
     * animates to 4320.
     */
    private fun scrollToAdjacentPage(direction: Int) {
        val count = pages.size
        if (pageSize == 0 || count <= 1) {
            endScroll()
            return
        }
        val target = when (direction) {
            SCROLL_FORWARD -> (currentPage + 1).coerceAtMost(count - 1)
            SCROLL_BACK -> (currentPage - 1).coerceAtLeast(0)
            else -> currentPage
        }
        pendingPage = target
        pendingSlot = -1
        animateScrollTo(target * pageSize)
    }

    /**
     * One circular step: animates to slot 0, 1 or 2 at 0, pageSize or 2 * pageSize;
     * finishSlotScroll then rotates currentPage and jumps back to the middle slot.
     */
    private fun flingToPageSlot(direction: Int) {
        val count = pages.size
        if (pageSize == 0 || count < 2) {
            endScroll()
            return
        }
        val slot = when (direction) {
            SCROLL_BACK -> 0
            SCROLL_FORWARD -> 2
            else -> 1
        }
        pendingSlot = slot
        pendingPage = -1
        animateScrollTo(slot * pageSize)
    }

    /**
     * Places the given linear index at index * pageSize, clamped to valid indices; the jump path
     * also refreshes transforms, because scrollTo alone doesn't.
     */
    private fun moveToPage(position: Int, animate: Boolean) {
        if (pages.size <= 1 || pageSize == 0) {
            scrollTo(0, 0)
            return
        }
        val target = position.coerceIn(0, pages.size - 1) * pageSize
        if (animate) {
            animateScrollTo(target)
            return
        }
        if (scrollingOrientation == ORIENTATION_HORIZONTAL) {
            if (scrollX != target) scrollTo(target, 0)
        } else {
            if (scrollY != target) scrollTo(0, target)
        }
        updateTransformsOnScroll()
    }

    /**
     * Priorities below 1 never count, so the result is at least 0.
     */
    private fun recomputeHighestPriority() {
        var highest = 0
        for (i in pages.indices) {
            val p = getPriorityOf(pages[i])
            if (p > highest) highest = p
        }
        highestVisiblePriority = highest
    }

    /**
     * Targets pageSize, the middle circular slot where the current page rests.
     */
    fun scrollToCurrentPage(animate: Boolean) {
        if (pageSize == 0) return
        val target = pageSize
        if (animate) {
            animateScrollTo(target)
            return
        }
        if (scrollingOrientation == ORIENTATION_HORIZONTAL) {
            if (scrollX != target) scrollTo(target, 0)
        } else {
            if (scrollY != target) scrollTo(0, target)
        }
        updateTransformsOnScroll()
    }

    /**
     * Animates back to the current page's resting offset; if it is already there, animateScrollTo
     * finishes the step at once.
     */
    private fun snapBackToCurrent() {
        if (pages.size <= 1) {
            scrollTo(0, 0)
            resetPageStyles()
            endScroll()
            return
        }
        scrollDirection = SCROLL_NONE
        pendingSteps = 0
        startPageScroll(SCROLL_NONE)
    }

    /**
     * Chooses next, previous or stay from the release velocity and offset; in linear mode a move
     * past either end snaps back instead. The literals 1 and 2 equal SCROLL_BACK and
     * SCROLL_FORWARD.
     */
    fun settleAfterFling(velocity: Float) {
        if (pages.size <= 1) return
        val direction = computeFlingDirection(velocity)
        if (direction == 0) {
            // A running step already settles the position, so a neutral release leaves it alone.
            if (!scrolling) snapBackToCurrent()
            return
        }
        if (!circularMode) {
            if (direction == 1 && currentPage <= 0) {
                snapBackToCurrent()
                return
            }
            if (direction == 2 && currentPage >= pages.size - 1) {
                snapBackToCurrent()
                return
            }
        }
        requestPageScroll(direction)
    }

    /**
     * A fast release decides by sign: positive velocity means the finger moved toward larger
     * coordinates, which is back. Otherwise the offset from rest decides. At density 2 with a 1000
     * px page the threshold is 160, so the cut-off is 80 px/s; slower releases compare the offset
     * with min(80, 8) = 8, so 9 px past rest goes forward.
     */
    private fun computeFlingDirection(velocity: Float): Int {
        val count = pages.size
        if (pageSize == 0 || count <= 1) return 0
        if (abs(velocity) > snapVelocityThreshold * POSITION_BIAS / scaleFactor) {
            return if (velocity > 0) 1 else 2
        }
        val scroll = if (scrollingOrientation == ORIENTATION_HORIZONTAL) scrollX else scrollY
        // Circular pages rest at pageSize, linear ones at their index times pageSize.
        val base = if (circularMode) pageSize else currentPage * pageSize
        val offset = scroll - base
        val dist = (8 / scaleFactor).roundToInt()
        val neutral = dist.coerceAtLeast(MIN_NEUTRAL_ZONE_PX)
        val threshold = minOf(minOffsetThreshold, neutral)
        if (offset > threshold) return 2
        if (offset < -threshold) return 1
        return 0
    }

    /**
     * Starts a step when idle; during a running scroll, a request in the same direction queues one
     * more step, up to three in all, and a request in the opposite direction is dropped.
     */
    fun requestPageScroll(direction: Int) {
        if (pages.size <= 1) return
        if (!scrolling) {
            scrollDirection = direction
            pendingSteps = 1
            startPageScroll(direction)
            return
        }
        if (scrollDirection != direction) return
        if (pendingSteps < MAX_COALESCED_STEPS) pendingSteps++
    }

    private fun startPageScroll(direction: Int) {
        if (pages.size <= 1) {
            endScroll()
            return
        }
        scrolling = true
        if (circularMode) flingToPageSlot(direction) else scrollToAdjacentPage(direction)
    }

    /**
     * Called when an animation ends or had no distance to cover; commits whichever target is set,
     * or else just ends the scroll.
     */
    private fun continuePendingScroll() {
        if (pendingPage >= 0) finishPageScroll(pendingPage) else if (pendingSlot >= 0) finishSlotScroll(pendingSlot) else endScroll()
    }

    /**
     * Commits a linear step: updates currentPage, saves the page left, reports the change and, if
     * steps remain and a page exists that way, posts the next step after 8 ms. Three forward steps
     * from page 0 of five end on page 3; from page 2 of four, a second step stops at page 3
     * because nothing follows.
     */
    private fun finishPageScroll(targetPage: Int) {
        // A finger is down, so this step completes but no queued step follows it.
        if (touchActive) pendingSteps = 1
        val count = pages.size
        if (count <= 1) {
            endScroll()
            if (count == 1) {
                currentPage = 0
                scrollTo(0, 0)
                resetCurrentPageTransform()
                onPageChanged(0)
            }
            return
        }
        val normalized = targetPage.coerceIn(0, count - 1)
        val changed2 = currentPage != normalized
        // Saved before currentPage changes, so it records the page being left. goToPage saves for
        // its own step when it starts.
        if (changed2 && scrollDirection != SCROLL_NONE) savePendingPosition()
        currentPage = normalized
        pendingPage = -1
        if (changed2) onPageChanged(currentPage)
        // The goToPage path arrives with 0 steps, so this goes negative and no further step
        // follows.
        pendingSteps--
        val direction = scrollDirection
        val next =
            pendingSteps > 0 && direction != 0 && ((direction == SCROLL_FORWARD && (circularMode || currentPage < count - 1)) || (direction == SCROLL_BACK && (circularMode || currentPage > 0)))
        if (next) postDelayed(
            { continueScrollBackward() },
            NEXT_STAGE_DELAY_MS
        ) else endScroll()
    }

    /**
     * Commits a circular step: slot 0 means previous, slot 2 next, with wraparound, so slot 2 from
     * page 4 of five gives page 0. The slots are refilled around the new page and the scroll jumps
     * back to pageSize without animation, so the screen looks unchanged while the index moves.
     */
    private fun finishSlotScroll(finalSlot: Int) {
        // With a finger down the step is dropped without changing the page, leaving the touch to
        // decide.
        if (touchActive) {
            scrolling = false
            pendingSlot = -1
            return
        }
        val count = pages.size
        if (count < 2) {
            endScroll()
            if (count == 1) {
                currentPage = 0
                scrollTo(0, 0)
                resetCurrentPageTransform()
                onPageChanged(0)
            }
            return
        }
        val previousPage = currentPage
        val newPage = when (finalSlot) {
            0 -> (previousPage - 1 + count) % count
            2 -> (previousPage + 1) % count
            else -> previousPage
        }
        if (previousPage != newPage) savePendingPosition()
        currentPage = newPage
        pendingSlot = -1
        // Slot 1 is a snap back, so nothing needs moving.
        if (finalSlot != 1) {
            updateCircularSlots()
            scrollToCurrentPage(false)
            requestLayout()
        }
        if (previousPage != currentPage) onPageChanged(currentPage)
        pendingSteps--
        val direction = scrollDirection
        val next = pendingSteps > 0 && direction != 0
        if (next) postDelayed(
            { continueScrollForward() },
            NEXT_STAGE_DELAY_MS
        ) else endScroll()
    }

    /**
     * Jumps or animates straight to an index, cancelling any running step; out-of-range indices
     * are ignored. Circular mode always jumps and rebuilds the slots around the target. Linear
     * animation runs 160 ms and is committed by finishPageScroll, while a jump reports the change
     * and runs a waiting scroll callback at once.
     */
    fun goToPage(pageIndex: Int, animate: Boolean) {
        val count = pages.size
        if (count == 0) return
        if (count == 1) {
            currentPage = 0
            scrollTo(0, 0)
            resetCurrentPageTransform()
            onPageChanged(0)
            return
        }
        if (pageIndex < 0 || pageIndex >= count) return
        if (pageIndex == currentPage) {
            resetCurrentPageTransform()
            return
        }
        stopScroll()
        // Records the page being left before currentPage changes.
        savePendingPosition()
        if (circularMode) {
            currentPage = pageIndex
            updateCircularSlots()
            if (scrollingOrientation == ORIENTATION_HORIZONTAL) scrollTo(pageSize, 0) else scrollTo(
                0,
                pageSize
            )
            requestLayout()
            resetCurrentPageTransform()
            onPageChanged(currentPage)
            notifyPendingCallback()
            return
        }
        if (animate && pageSize > 0) {
            scrolling = true
            pendingPage = pageIndex
            pendingSlot = -1
            animateScrollTo(pageIndex * pageSize, 160)
            return
        }
        currentPage = pageIndex
        moveToPage(currentPage, false)
        onPageChanged(currentPage)
        notifyPendingCallback()
    }

    /**
     * Returns to the page saved by the last page change if it is still a page, returning true when
     * it is already current or navigation started; the saved key is consumed on every path.
     */
    fun restorePendingPage(smooth: Boolean = true): Boolean {
        val pending = pendingViewPosition
        if (pending == -1) return false
        val pendingView = viewsByPosition[pending]
        if (pendingView != null && pendingView.visibility != GONE && pages.contains(pendingView)) {
            val targetIndex = indexByPosition[pendingViewPosition]
            if (targetIndex != null && targetIndex >= 0 && targetIndex < pages.size) {
                if (targetIndex == currentPage) {
                    resetCurrentPageTransform()
                    pendingViewPosition = -1
                    return true
                }
                // Keeps goToPage from saving the page being left, so the restore doesn't set up a
                // return to where it came from.
                suppressPageChange = true
                pendingViewPosition = -1
                goToPage(targetIndex, smooth)
                return true
            }
            pendingViewPosition = -1
            return false
        }
        pendingViewPosition = -1
        return false
    }

    /**
     * Cancels without side effects: unlike endScroll it neither refreshes transforms nor runs the
     * waiting scroll callback, since the caller sets a new position right after.
     */
    private fun stopScroll() {
        scroller.abortAnimation()
        scrolling = false
        pendingSteps = 0
        scrollDirection = SCROLL_NONE
        pendingPage = -1
        pendingSlot = -1
    }

    /**
     * Ends a chain of steps: clears step state, settles the transforms at the final offset and
     * runs any waiting scrollToPage callback.
     */
    private fun endScroll() {
        scrolling = false
        pendingSteps = 0
        scrollDirection = SCROLL_NONE
        pendingPage = -1
        pendingSlot = -1
        updateTransformsOnScroll()
        notifyPendingCallback()
    }

    // In circular mode only three slots (previous, current, next) are laid out, the current page in the middle.
    private fun updateCircularSlots() {
        // With two pages, previous and next are the same page, so slot 0 stays empty and only slot
        // 2 holds it.
        val count = pages.size
        if (count < 2) {
            visibleViews[0] = null
            visibleViews[1] = null
            visibleViews[2] = null
            return
        }
        val normalized = currentPage.coerceIn(0, count - 1)
        if (normalized != currentPage) currentPage = normalized
        val previousIndex = (currentPage - 1 + count) % count
        val nextIndex = (currentPage + 1) % count
        visibleViews[0] = if (count == 2) null else pages[previousIndex]
        visibleViews[1] = pages[currentPage]
        visibleViews[2] = pages[nextIndex]
    }

    /**
     * Starts a scroller animation from the current offset; with no distance to cover the step is
     * finished at once, since computeScroll would never see it end. The duration comes from
     * computeSettleDuration unless overrideDuration is 0 or more.
     */
    fun animateScrollTo(targetScroll: Int, overrideDuration: Int = -1) {
        val isHorizontal = scrollingOrientation == ORIENTATION_HORIZONTAL
        if (isHorizontal) {
            val delta = targetScroll - scrollX
            if (delta == 0) {
                continuePendingScroll()
                return
            }
            scroller.startScroll(
                scrollX,
                0,
                delta,
                0,
                if (overrideDuration >= 0) overrideDuration else computeSettleDuration(delta)
            )
        } else {
            val delta = targetScroll - scrollY
            if (delta == 0) {
                continuePendingScroll()
                return
            }
            scroller.startScroll(
                0,
                scrollY,
                0,
                delta,
                if (overrideDuration >= 0) overrideDuration else computeSettleDuration(delta)
            )
        }
        // Schedules the next frame, which calls computeScroll.
        postInvalidateOnAnimation()
    }

    /**
     * Called each frame: applies the scroller position clamped to 0..maxScroll, refreshes
     * transforms and schedules the next frame; once the scroller reports done, a running step is
     * committed.
     */
    override fun computeScroll() {
        if (!scroller.computeScrollOffset()) {
            if (scrolling) continuePendingScroll()
            return
        }
        if (pages.size <= 1) {
            scroller.abortAnimation()
            scrollTo(0, 0)
            resetPageStyles()
            endScroll()
            return
        }
        if (scrollingOrientation == ORIENTATION_HORIZONTAL) {
            val target = scroller.currX.coerceIn(0, maxScroll)
            if (target != scrollX) scrollTo(target, 0)
        } else {
            val target = scroller.currY.coerceIn(0, maxScroll)
            if (target != scrollY) scrollTo(0, target)
        }
        updateTransformsOnScroll()
        postInvalidateOnAnimation()
    }

    fun resetScrollToOrigin() {
        if (scrollX == 0 && scrollY == 0) return
        scrollTo(0, 0)
    }

    /**
     * Registers the view under its key, then either handles it being hidden (isItInVisible) or
     * makes it visible and uses computePlacement to decide whether to navigate to it. When
     * navigation starts, onScrollComplete is held until that scroll ends; otherwise it runs
     * directly.
     */
    fun scrollToPage(
        view: FlexibleRelativeLayout,
        onScrollComplete: (() -> Unit)?,
        isItInVisible: Boolean,
        scrollMode: ScrollMode
    ) {
        val position = view.thePosition
        // Only a view not yet mapped is stored, so a view keeps the key under which it was first
        // registered.
        if (!viewsByPosition.containsValue(view)) viewsByPosition[position] = view
        // Hiding: if the hidden page was the current one, moves to the saved return page or the
        // highest-priority remaining page; otherwise it only updates the priority.
        if (isItInVisible) {
            val isVisiblePage = pages.getOrNull(currentPage) === view
            // Rebuilds only when the caller has already set the view GONE; pages still listing it
            // would give stale indices.
            if (view.visibility == GONE && pages.contains(view)) rebuildPagesOnHide()
            rebuildIndexMap()
            val pending = pendingViewPosition
            if (isVisiblePage) {
                if (pending == position) pendingViewPosition = -1
                snapToMostVisiblePage(onScrollComplete)
                return
            }
            if (pending == position) pendingViewPosition = -1
            recomputeHighestPriority()
            onScrollComplete?.invoke()
            return
        }
        // Without a forced mode, a view counts as new when its key had no page index before this
        // call.
        val isNewlyAppearing = when (scrollMode) {
            ScrollMode.SCROLL -> true
            ScrollMode.SKIP -> false
            else -> !indexByPosition.containsKey(position)
        }
        ensureVisible(view)
        val index = pages.indexOf(view)
        if (index >= 0) indexByPosition[position] = index else indexByPosition.remove(position)
        val targetIndex = indexByPosition[position]
        if (targetIndex == null) {
            onScrollComplete?.invoke()
            return
        }
        // Already current: only clears leftover scale and fade.
        if (targetIndex == currentPage && pages.getOrNull(currentPage) === view) {
            resetCurrentPageTransform()
            onScrollComplete?.invoke()
            return
        }
        when (computePlacement(view, isNewlyAppearing, scrollMode)) {
            ScrollDecision.ScrollToView, ScrollDecision.ReplaceView -> {
                if (targetIndex != currentPage) {
                    pendingScrollPosition = position
                    scrollCompleteCallback = onScrollComplete
                    goToPosition(position, true)
                } else onScrollComplete?.invoke()
            }

            ScrollDecision.HoldView -> onScrollComplete?.invoke()

            ScrollDecision.DeferView -> onScrollComplete?.invoke()
        }
    }

    /**
     * Forced modes win. Otherwise a notification is held behind a current weather or charging page
     * when the matching preference says so, a newly shown page is scrolled to, an existing page
     * takes over only if its priority is at least the current page's, and a lower one waits.
     */
    private fun computePlacement(
        view: FlexibleRelativeLayout,
        isNewlyAppearing: Boolean,
        scrollMode: ScrollMode
    ): ScrollDecision = when (scrollMode) {
        ScrollMode.SCROLL -> ScrollDecision.ScrollToView
        ScrollMode.SKIP -> ScrollDecision.HoldView
        else -> when {
            view.theDynamicFunction == DynamicFunction.Notification
                    && currentDynamicPriority == DynamicFunction.Weather.id
                    && BorderAnimationPrefs.keepWeatherOverNotifications(view.context) -> ScrollDecision.HoldView

            view.theDynamicFunction == DynamicFunction.Notification
                    && currentDynamicPriority == DynamicFunction.ChargingAnimation.id
                    && ((
                    BorderAnimationPrefs.cachedKeepChargingOverNotifications()
                        ?: BorderAnimationPrefs.keepChargingOverNotifications(view.context)
                    )) -> ScrollDecision.HoldView

            isNewlyAppearing -> ScrollDecision.ScrollToView
            view.thePriority >= currentDynamicPriority -> ScrollDecision.ReplaceView
            else -> ScrollDecision.DeferView
        }
    }

    /**
     * Translates a position key to a page index; returns false when the key isn't a current page.
     */
    fun goToPosition(pageId: Int, animate: Boolean): Boolean {
        val targetIndex = indexByPosition[pageId]
        if (targetIndex == null || targetIndex < 0 || targetIndex >= pages.size) return false
        if (targetIndex == currentPage) {
            resetCurrentPageTransform()
            return true
        }
        goToPage(targetIndex, animate)
        return true
    }

    /**
     * Showing a GONE child and rebuilding pages gives it a page index for the lookups that follow.
     */
    private fun ensureVisible(child: View) {
        if (child.visibility == GONE) child.visibility = VISIBLE
        if (!pages.contains(child)) refreshPages()
    }

    /**
     * Same rebuild as refreshPages, but anchored on the shown view, and when two or more pages
     * remain it reports no page change.
     */
    private fun rebuildPagesOnHide() {
        val prevPages = pages.toHashSet()
        val anchorView = currentlyDisplayedView
        pages.clear()
        visiblePrioritySet.clear()
        for (i in childList.indices) {
            val v = childList[i]
            if (v.visibility != GONE && v is FlexibleRelativeLayout) {
                pages.add(v)
                visiblePrioritySet.add(v.thePriority)
            }
        }
        recomputeHighestPriority()
        val count = pages.size
        when (count) {
            0 -> {
                resetScrollState()
                currentPage = 0
            }

            1 -> {
                resetScrollState()
                currentPage = 0
                onPageChanged(0)
            }

            else -> {
                currentPage = if (anchorView != null && pages.contains(anchorView)) {
                    pages.indexOf(anchorView)
                } else {
                    currentPage.coerceIn(0, count - 1)
                }
                if (circularMode) updateCircularSlots()
            }
        }
        notifyVisibilityChanges(prevPages)
        rebuildIndexMap()
        clearPendingIfHidden()
        lastScrollPosition = -1
        requestLayout()
    }

    /**
     * A key whose view isn't a page gets no entry, so lookups for hidden children return null.
     */
    private fun rebuildIndexMap() {
        indexByPosition.clear()
        for ((k, v) in viewsByPosition) {
            val idx = pages.indexOf(v)
            if (idx >= 0) indexByPosition[k] = idx
        }
    }

    private fun clearPendingIfHidden() {
        val pending = pendingViewPosition
        if (pending == -1) return
        val pv = viewsByPosition[pending]
        if (pv == null || pv.visibility == GONE || !pages.contains(pv)) pendingViewPosition = -1
    }

    /**
     * Reverse lookup by identity, linear in the number of keys; -1 when the view is unmapped.
     */
    private fun getPositionOf(view: View): Int {
        for ((k, v) in viewsByPosition) {
            if (v === view) return k
        }
        return -1
    }

    /**
     * Chooses where to go after the current page is hidden: the saved return page if it is still a
     * page, else the mapped non-GONE child with the highest priority above 0, where the first
     * found wins ties. The callback waits when navigation starts and otherwise runs directly.
     */
    private fun snapToMostVisiblePage(onScrollComplete: (() -> Unit)?) {
        val pending = pendingViewPosition
        if (pending != -1) {
            val targetIndex = indexByPosition[pending]
            val pendingView = viewsByPosition[pending]
            if (targetIndex != null && pendingView != null && pendingView.visibility != GONE && pages.contains(pendingView)) {
                pendingViewPosition = -1
                if (targetIndex != currentPage) {
                    pendingScrollPosition = pending
                    scrollCompleteCallback = onScrollComplete
                    goToPosition(pending, true)
                } else {
                    resetCurrentPageTransform()
                    onScrollComplete?.invoke()
                }
                return
            }
            pendingViewPosition = -1
        }
        var candidatePos = -1
        var candidatePrio = 0
        for (i in childList.indices) {
            val v = childList[i]
            if (v.visibility == GONE) continue
            val p = getPriorityOf(v)
            if (p > candidatePrio) {
                val pos = getPositionOf(v)
                if (pos != -1) {
                    candidatePrio = p
                    candidatePos = pos
                }
            }
        }
        if (candidatePos != -1) {
            val idx = indexByPosition[candidatePos]
            if (idx != null && idx != currentPage) {
                pendingScrollPosition = candidatePos
                scrollCompleteCallback = onScrollComplete
                goToPosition(candidatePos, true)
            } else if (idx == currentPage) {
                resetCurrentPageTransform()
                onScrollComplete?.invoke()
            } else {
                onScrollComplete?.invoke()
            }
        } else {
            onScrollComplete?.invoke()
        }
    }

    /**
     * Both fields are cleared before invoking, so a callback that starts another scroll can
     * register a new one without it being wiped.
     */
    private fun notifyPendingCallback() {
        if (pendingScrollPosition == -1) return
        pendingScrollPosition = -1
        val cb = scrollCompleteCallback
        scrollCompleteCallback = null
        cb?.invoke()
    }

    fun resetCurrentPageTransform() {
        currentPageView?.run {
            scaleX = 1f
            scaleY = 1f
            alpha = 1f
        }
        lastScrollPosition = -1
    }

    /**
     * Full stop used when fewer than two pages remain; it also drops the saved return page and
     * puts the offset back at 0.
     */
    fun resetScrollState() {
        scroller.abortAnimation()
        scrolling = false
        touchActive = false
        gestureAxis = GestureAxis.NONE
        scrollDirection = SCROLL_NONE
        pendingSteps = 0
        pendingPage = -1
        pendingSlot = -1
        pendingViewPosition = -1
        scrollTo(0, 0)
        visibleViews[0] = null
        visibleViews[1] = null
        visibleViews[2] = null
        resetPageStyles()
        recomputeHighestPriority()
    }

    fun isTransitioning(): Boolean = resizeCallbackPending || isResizing

    // While resizing, only the displayed page is relaid out; a full relayout follows once resizing settles.
    private fun scheduleResizeSettle() {
        // Each size change restarts the 100 ms timer, so a burst of resizes settles once, 100 ms
        // after the last.
        if (!isResizing) {
            isResizing = true
            resizeCallbackPending = true
        }
        removeCallbacks(scrollSettleRunnable)
        postDelayed(scrollSettleRunnable, 100L)
    }

    /**
     * Axis test: movement must exceed 40% of the touch slop and 1.3 times the other axis; with a
     * 16 px slop, 10 px across and 7 px down counts as horizontal (10 > 6.4 and 10 > 9.1).
     */
    private fun isDominantSwipe(primary: Float, cross: Float): Boolean =
        primary > touchSlop * 0.4f / scaleFactor && primary > cross * 1.3f

    private fun releaseVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    private fun resetPageStyles() {
        for (i in pages.indices) {
            val page = pages[i]
            if (page.scaleX != 1f || page.scaleY != 1f || page.alpha != 1f) {
                page.scaleX = 1f
                page.scaleY = 1f
                page.alpha = 1f
            }
        }
        lastScrollPosition = -1
    }

    /**
     * A lone page fills the view at the origin with no transform.
     */
    private fun layoutSinglePage() {
        val tw = width
        val th = height
        pages[0].layout(0, 0, tw, th)
        val fv = pages[0]
        fv.scaleX = 1f
        fv.scaleY = 1f
        fv.alpha = 1f
        if (scrollX != 0 || scrollY != 0) scrollTo(0, 0)
    }

    /**
     * Resize path in circular mode: only the middle slot takes the new size, and neighbours keep
     * their old bounds until the settle relayout.
     */
    private fun layoutCurrentPageOnly() {
        val tw = width
        val th = height
        val current = visibleViews[1]
        if (current != null) {
            if (scrollingOrientation == ORIENTATION_HORIZONTAL) {
                current.layout(tw, 0, tw * 2, th)
            } else {
                current.layout(0, th, tw, th * 2)
            }
        }
        if (!scrolling) scrollToCurrentPage(false)
    }

    /**
     * Places the slots side by side at 0, one and two page sizes; pages outside the slots are
     * moved to (-w, -h, 0, 0), above and left of the content, where no scroll offset in
     * 0..maxScroll reaches.
     */
    private fun layoutCircularPages() {
        val tw = width
        val th = height
        val left = visibleViews[0]
        val current = visibleViews[1]
        val right = visibleViews[2]
        if (scrollingOrientation == ORIENTATION_HORIZONTAL) {
            left?.layout(0, 0, tw, th)
            current?.layout(tw, 0, tw * 2, th)
            right?.layout(tw * 2, 0, tw * 3, th)
        } else {
            left?.layout(0, 0, tw, th)
            current?.layout(0, th, tw, th * 2)
            right?.layout(0, th * 2, tw, th * 3)
        }
        for (i in pages.indices) {
            val page = pages[i]
            if (page !== left && page !== current && page !== right) page.layout(-tw, -th, 0, 0)
        }
        if (!scrolling) scrollToCurrentPage(false)
    }

    /**
     * Resize path in linear mode: only the shown page gets bounds for the new size, at its usual
     * index position.
     */
    private fun layoutDisplayedPage() {
        val tw = width
        val th = height
        val displayed = currentlyDisplayedView
        if (scrollingOrientation == ORIENTATION_HORIZONTAL) {
            for (i in pages.indices) {
                if (pages[i] === displayed) pages[i].layout(tw * i, 0, tw * i + tw, th)
            }
        } else {
            for (i in pages.indices) {
                if (pages[i] === displayed) pages[i].layout(0, th * i, tw, th * i + th)
            }
        }
        if (!scrolling) moveToPage(currentPage, false)
    }

    /**
     * Page i spans i * w to (i + 1) * w along the axis, so with 1080 px pages the third one spans
     * 2160 to 3240.
     */
    private fun layoutLinearPages() {
        val tw = width
        val th = height
        if (scrollingOrientation == ORIENTATION_HORIZONTAL) {
            for (i in pages.indices) pages[i].layout(tw * i, 0, tw * i + tw, th)
        } else {
            for (i in pages.indices) pages[i].layout(0, th * i, tw, th * i + th)
        }
        if (!scrolling) moveToPage(currentPage, false)
    }

    /**
     * Detaching clears the key maps, so a reattached view rebuilds them from childList with the
     * same key rule as onFinishInflate.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (viewsByPosition.isEmpty() && childList.isNotEmpty()) {
            for (i in childList.indices) {
                val child = childList[i]
                val position = if (child is FlexibleRelativeLayout) child.thePosition else i
                viewsByPosition[position] = child
            }
            rebuildIndexMap()
        }
    }

    /**
     * Cancels pending runnables, frees the saved event and velocity tracker, and resets transforms
     * and transient flags; endScroll runs any waiting scroll callback before the maps are cleared.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(longPressRunnable)
        removeCallbacks(scrollSettleRunnable)
        pendingLongPressEvent?.recycle()
        pendingLongPressEvent = null
        gestureLongPressed = false
        isResizing = false
        resizeCallbackPending = false
        relayoutPending = false
        gestureAxis = GestureAxis.NONE
        scroller.abortAnimation()
        releaseVelocityTracker()
        clearTransientStates()
        resetPageStyles()
        endScroll()
        clearCaches()
        highestVisiblePriority = 0
        pendingViewPosition = -1
        visiblePrioritySet.clear()
    }

    /**
     * Captures the inflated children and their keys, then builds the pages.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        inflated = true
        childList.clear()
        viewsByPosition.clear()
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            childList.add(child)
            val position = if (child is FlexibleRelativeLayout) child.thePosition else i
            viewsByPosition[position] = child
        }
        refreshPages()
    }

    /**
     * Never intercepts the down, so children still get taps; it takes the gesture only once a move
     * is dominant along the paging axis and no step is animating. During a resize or with fewer
     * than two pages, children receive everything.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isTransitioning() || pages.size <= 1) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                lastY = ev.y
                gestureAxis = GestureAxis.NONE
                touchActive = true
                // A running step is left alone so that its own completion commits the page.
                if (!scrolling) scroller.abortAnimation()
                dragDirection = SCROLL_NONE
                dragAccumulator = 0f
                ensureVelocityTracker()
                velocityTracker?.addMovement(ev)
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                if (gestureAxis == GestureAxis.PRIMARY) return true
                if (gestureAxis == GestureAxis.CROSS) return false
                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)
                val primaryDelta = if (scrollingOrientation == ORIENTATION_HORIZONTAL) dx else dy
                val crossDelta = if (scrollingOrientation == ORIENTATION_HORIZONTAL) dy else dx
                if (isDominantSwipe(primaryDelta, crossDelta)) {
                    if (scrolling) return false
                    gestureAxis = GestureAxis.PRIMARY
                    lastX = ev.x
                    lastY = ev.y
                    // Keeps ancestors from taking the drag once this view owns it.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
                if (isDominantSwipe(crossDelta, primaryDelta)) {
                    gestureAxis = GestureAxis.CROSS
                    return false
                }
                return false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchActive = false
                gestureAxis = GestureAxis.NONE
                releaseVelocityTracker()
                return false
            }

            else -> return false
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Runs first, because pageSize and maxScroll come from the new size and everything below
        // uses them.
        updateScrollBounds()
        // During a resize only the shown page is placed, and a full layout is marked as due.
        if (isResizing) {
            when {
                pages.isEmpty() -> resetScrollToOrigin()
                pages.size == 1 -> layoutSinglePage()
                circularMode -> layoutCurrentPageOnly()
                else -> layoutDisplayedPage()
            }
            relayoutPending = true
        } else {
            clearTransientStates()
            when {
                pages.isEmpty() -> resetScrollToOrigin()
                pages.size == 1 -> layoutSinglePage()
                circularMode -> layoutCircularPages()
                else -> layoutLinearPages()
            }
        }
        updateTransformsOnScroll()
    }

    /**
     * Each page is measured exactly at this view's size whatever the spec mode; during a resize
     * only the shown page is measured and the rest are flagged transient until the settle.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        if (isResizing) {
            val displayed = currentlyDisplayedView
            for (i in pages.indices) {
                val page = pages[i]
                if (page === displayed) {
                    page.measure(childWidthSpec, childHeightSpec)
                    clearTransientState(page)
                } else {
                    markTransient(page)
                }
            }
            relayoutPending = true
        } else {
            for (i in pages.indices) pages[i].measure(childWidthSpec, childHeightSpec)
        }
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skips the first sizing from zero and calls where nothing changed; only a real resize
        // enters the resizing state.
        if (oldw == 0 || oldh == 0 || (w == oldw && h == oldh)) return
        scheduleResizeSettle()
    }

    /**
     * Owns the gesture from the down onward: starts the long-press timer, picks the axis on moves,
     * drags pages along the paging axis, forwards long-press, cross-axis and tap events to the
     * touch listener, and settles the pages on the up.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isTransitioning() || pages.size <= 1) return false
        ensureVelocityTracker()
        velocityTracker?.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                gestureAxis = GestureAxis.NONE
                touchActive = true
                gestureLongPressed = false
                pendingLongPressEvent?.recycle()
                pendingLongPressEvent = MotionEvent.obtain(event)
                removeCallbacks(longPressRunnable)
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout().toLong())
                scroller.abortAnimation()
                // A touch during a step commits the linear target at once (pendingPage 3 while on
                // page 2 makes page 3 current) and then stops the scroll.
                if (scrolling) {
                    val target = if (pendingPage >= 0) pendingPage.coerceIn(0, pages.size - 1) else currentPage
                    if (target != currentPage) {
                        if (scrollDirection != SCROLL_NONE) savePendingPosition()
                        currentPage = target
                        onPageChanged(currentPage)
                    }
                    endScroll()
                }
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                ensureVelocityTracker()
                if (gestureLongPressed) {
                    touchListener?.onTouch(touchTarget, event)
                    return true
                }
                if (gestureAxis == GestureAxis.NONE) {
                    val dx = abs(event.x - downX)
                    val dy = abs(event.y - downY)
                    val primaryDelta = if (scrollingOrientation == ORIENTATION_HORIZONTAL) dx else dy
                    val crossDelta = if (scrollingOrientation == ORIENTATION_HORIZONTAL) dy else dx
                    if (isDominantSwipe(primaryDelta, crossDelta)) {
                        gestureAxis = GestureAxis.PRIMARY
                        lastX = event.x
                        lastY = event.y
                        // A page drag can't also be a long press, so the timer and saved down
                        // event are dropped.
                        removeCallbacks(longPressRunnable)
                        pendingLongPressEvent?.recycle()
                        pendingLongPressEvent = null
                    } else if (isDominantSwipe(crossDelta, primaryDelta)) {
                        gestureAxis = GestureAxis.CROSS
                    }
                }
                when (gestureAxis) {
                    // Drags are ignored while a step is animating.
                    GestureAxis.PRIMARY -> if (!scrolling) dragPages(event)
                    GestureAxis.CROSS -> touchListener?.onTouch(touchTarget, event)
                    GestureAxis.NONE -> Unit
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                touchActive = false
                removeCallbacks(longPressRunnable)
                if (gestureLongPressed) {
                    touchListener?.onTouch(touchTarget, event)
                    gestureLongPressed = false
                    pendingLongPressEvent?.recycle()
                    pendingLongPressEvent = null
                    releaseVelocityTracker()
                    gestureAxis = GestureAxis.NONE
                    return true
                }
                return when (gestureAxis) {
                    GestureAxis.PRIMARY -> {
                        pendingLongPressEvent?.recycle()
                        pendingLongPressEvent = null
                        dragDirection = SCROLL_NONE
                        dragAccumulator = 0f
                        val tracker = velocityTracker
                        if (tracker != null) {
                            // Velocity in px per second, capped at the system maximum fling speed.
                            tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                            val v =
                                if (scrollingOrientation == ORIENTATION_HORIZONTAL) tracker.xVelocity else tracker.yVelocity
                            settleAfterFling(v)
                        }
                        releaseVelocityTracker()
                        gestureAxis = GestureAxis.NONE
                        true
                    }

                    GestureAxis.CROSS -> {
                        touchListener?.onTouch(touchTarget, event)
                        pendingLongPressEvent?.recycle()
                        pendingLongPressEvent = null
                        releaseVelocityTracker()
                        gestureAxis = GestureAxis.NONE
                        true
                    }

                    // A tap: the saved down and this up are replayed to the listener, then the
                    // pages snap back to rest.
                    GestureAxis.NONE -> {
                        val pendingDown = pendingLongPressEvent
                        if (pendingDown != null) {
                            touchListener?.onTouch(touchTarget, pendingDown)
                            touchListener?.onTouch(touchTarget, event)
                            pendingDown.recycle()
                            pendingLongPressEvent = null
                        }
                        releaseVelocityTracker()
                        snapBackToCurrent()
                        gestureAxis = GestureAxis.NONE
                        true
                    }
                }
            }

            // With no release velocity, a drag that already committed to a direction finishes that
            // step; otherwise the pages snap back.
            MotionEvent.ACTION_CANCEL -> {
                touchActive = false
                removeCallbacks(longPressRunnable)
                gestureLongPressed = false
                pendingLongPressEvent?.recycle()
                pendingLongPressEvent = null
                val direction = dragDirection
                if (direction != SCROLL_NONE && !scrolling) requestPageScroll(direction)
                else if (!scrolling) snapBackToCurrent()
                dragDirection = SCROLL_NONE
                dragAccumulator = 0f
                releaseVelocityTracker()
                gestureAxis = GestureAxis.NONE
                return true
            }

            else -> return true
        }
    }

    /**
     * Handles only children added after inflation; the key is thePosition or the child's index in
     * childList.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (!inflated || child == null || childList.contains(child)) return
        childList.add(child)
        val position = if (child is FlexibleRelativeLayout) child.thePosition else childList.size - 1
        viewsByPosition[position] = child
        refreshPages()
        if (child.visibility != GONE) raiseHighestPriority(child)
    }

    /**
     * Restores the child's transform and transient flag before it leaves, then drops it from every
     * map and rebuilds the pages.
     */
    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        if (child == null) return
        child.scaleX = 1f
        child.scaleY = 1f
        child.alpha = 1f
        clearTransientState(child)
        val position = getPositionOf(child)
        if (position == pendingViewPosition) pendingViewPosition = -1
        val needsSnap = pages.contains(child)
        if (needsSnap) onPageHidden(child)
        childList.remove(child)
        viewsByPosition.entries.removeIf { it.value === child }
        refreshPages()
    }

    fun clearTransientStates() {
        for (v in transientViews) {
            v.setHasTransientState(false)
        }
        transientViews.clear()
    }

    /**
     * Empties the key maps; onAttachedToWindow rebuilds them only when viewsByPosition is empty.
     */
    fun clearCaches() {
        viewsByPosition.clear()
        indexByPosition.clear()
    }

    /**
     * Derives the step size and limits from the current size: five linear 1080 px pages give
     * maxScroll 4320, and circular mode gives 2160 for any count above one. minOffsetThreshold is
     * 8% of a page and at least 8 px, here 86.
     */
    private fun updateScrollBounds() {
        pageSize = if (scrollingOrientation == ORIENTATION_HORIZONTAL) width else height
        minOffsetThreshold = (pageSize * PAGE_SWITCH_RATIO / scaleFactor).roundToInt().coerceAtLeast(8)
        val count = pages.size
        maxScroll = if (count <= 1) {
            0
        } else if (circularMode) {
            pageSize * 2
        } else {
            (count - 1) * pageSize
        }
        updateSnapThreshold()
    }

    /**
     * The fling cut-off is 15% of pageSize per second, clamped between the density-scaled min and
     * max; 1080 px at density 2.75 gives 162, raised to 220.
     */
    private fun updateSnapThreshold() {
        if (pageSize <= 0) {
            snapVelocityThreshold = minSnapSpeed / scaleFactor
            return
        }
        val scaled = pageSize * snapRatio
        snapVelocityThreshold = (scaled / scaleFactor).coerceIn(minSnapSpeed / scaleFactor, maxSnapSpeed)
        minOffsetThreshold = (pageSize * PAGE_SWITCH_RATIO / scaleFactor).roundToInt().coerceAtLeast(8)
    }

    /**
     * Follows the finger one to one: movement toward smaller coordinates raises the offset,
     * clamped to 0..maxScroll. Once the total drag passes max(4 dp, 3.2 px), 8 px at density 2,
     * the drag commits to a direction if a page exists that way.
     */
    private fun dragPages(event: MotionEvent) {
        if (pageSize == 0) return
        val threshold = (displayDensity * DRAG_ACCUM_DP).coerceAtLeast(DRAG_ACCUM_MAX_PX)
        if (scrollingOrientation == ORIENTATION_HORIZONTAL) {
            val delta = lastX - event.x
            lastX = event.x
            dragAccumulator += delta
            if (dragDirection == SCROLL_NONE && abs(dragAccumulator) > threshold) {
                val direction = if (dragAccumulator > 0f) SCROLL_FORWARD else SCROLL_BACK
                if (circularMode || ((direction != SCROLL_BACK || currentPage > 0) && (direction != SCROLL_FORWARD || currentPage < pages.size - 1))) {
                    dragDirection = direction
                }
            }
            // roundToInt throws on NaN, so a non-finite delta moves nothing.
            val step = if (delta.isFinite()) delta.roundToInt() else 0
            if (step != 0) {
                val target = (scrollX + step).coerceIn(0, maxScroll)
                if (target != scrollX) {
                    scrollTo(target, 0)
                    updateTransformsOnScroll()
                }
            }
        } else {
            val delta = lastY - event.y
            lastY = event.y
            dragAccumulator += delta
            if (dragDirection == SCROLL_NONE && abs(dragAccumulator) > threshold) {
                val direction = if (dragAccumulator > 0f) SCROLL_FORWARD else SCROLL_BACK
                if (circularMode || ((direction != SCROLL_BACK || currentPage > 0) && (direction != SCROLL_FORWARD || currentPage < pages.size - 1))) {
                    dragDirection = direction
                }
            }
            val step = if (delta.isFinite()) delta.roundToInt() else 0
            if (step != 0) {
                val target = (scrollY + step).coerceIn(0, maxScroll)
                if (target != scrollY) {
                    scrollTo(0, target)
                    updateTransformsOnScroll()
                }
            }
        }
    }

    /**
     * Offset seen by the last transform pass; -1 forces the next pass to run.
     */
    private var lastScrollPosition = -1
    private fun updateTransformsOnScroll() {
        if (!scrollUpdatesEnabled) return
        val count = pages.size
        if (count == 0 || pageSize == 0) return
        val currentScroll = if (scrollingOrientation == ORIENTATION_HORIZONTAL) scrollX else scrollY
        if (currentScroll == lastScrollPosition) return
        lastScrollPosition = currentScroll
        if (circularMode && count >= 2) {
            updateCircularTransforms(currentScroll)
        } else {
            updateLinearTransforms(currentScroll)
        }
    }

    /**
     * Each slot shrinks and fades linearly with its distance from its own offset, reaching 0.1 one
     * page away; half a page past the middle leaves both the middle and next slots at 0.55. Pages
     * outside the slots stay at the minimum.
     */
    private fun updateCircularTransforms(currentScroll: Int) {
        for (slot in 0 until VISIBLE_SLOT_COUNT) {
            val view = visibleViews[slot] ?: continue
            val offset = if (pageSize > 0) {
                val base = (slot * pageSize).toFloat()
                val delta = abs(currentScroll - base)
                (delta / pageSize).coerceIn(0f, 1f)
            } else 0f
            val scale = lerp(1f, NEIGHBOR_MIN_SCALE, offset)
            val alpha = lerp(1f, NEIGHBOR_MIN_ALPHA, offset)
            applyPageTransform(view, scale, alpha)
        }
        for (i in pages.indices) {
            val page = pages[i]
            if (page !== visibleViews[0] && page !== visibleViews[1] && page !== visibleViews[2])
                applyPageTransform(page, NEIGHBOR_MIN_SCALE, NEIGHBOR_MIN_ALPHA)
        }
    }

    /**
     * Same falloff for every page, measured from index * pageSize.
     */
    private fun updateLinearTransforms(currentScroll: Int) {
        val count = pages.size
        for (i in 0 until count) {
            val base = (i * pageSize).toFloat()
            val delta = abs(currentScroll - base)
            val offset = if (pageSize <= 0) 0f else (delta / pageSize).coerceIn(0f, 1f)
            val scale = lerp(1f, NEIGHBOR_MIN_SCALE, offset)
            val alpha = lerp(1f, NEIGHBOR_MIN_ALPHA, offset)
            val page = pages[i]
            applyPageTransform(page, scale, alpha)
        }
    }

    /**
     * 80 ms plus 220 ms scaled by the share of a page to cover, capped at one page: half a page
     * takes 190 ms, a page or more takes 300 ms.
     */
    fun computeSettleDuration(distancePx: Int): Int {
        if (pageSize <= 0) return MAX_SETTLE_DURATION_MS
        val progress = (abs(distancePx).toFloat() / pageSize).coerceIn(0f, 1f)
        val duration =
            MIN_SETTLE_DURATION_MS + SETTLE_RANGE_MS * progress
        return duration.roundToInt()
    }

    /**
     * The pivot is reset to the centre whenever the scale changes, so pages shrink toward their
     * middle; unchanged values aren't reassigned.
     */
    private fun applyPageTransform(view: View, scale: Float, alpha: Float) {
        if (view.scaleX != scale) {
            view.pivotX = view.width * 0.5f
            view.pivotY = view.height * 0.5f
            view.scaleX = scale
            view.scaleY = scale
        }
        if (view.alpha == alpha) return
        view.alpha = alpha
    }

    private fun lerp(start: Float, end: Float, t: Float): Float = start + (end - start) * t

    private fun ensureVelocityTracker() {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
    }

    /**
     * Records the key of the current page as the return target, unless suppressPageChange asks for
     * a one-time skip.
     */
    private fun savePendingPosition() {
        if (suppressPageChange) {
            suppressPageChange = false
            return
        }
        if (pages.isEmpty() || currentPage < 0 || currentPage >= pages.size) return
        val currentView = pages[currentPage]
        val position = getPositionOf(currentView)
        if (position != -1) pendingViewPosition = position
    }

    /**
     * SCROLL_BACK and SCROLL_FORWARD equal the literals 1 and 2 that computeFlingDirection returns
     * and settleAfterFling tests.
     */
    companion object {
        private const val ORIENTATION_HORIZONTAL = 0
        private const val SCROLL_NONE = 0
        private const val SCROLL_BACK = 1
        private const val SCROLL_FORWARD = 2
        private const val VISIBLE_SLOT_COUNT = 3
        private const val MIN_SETTLE_DURATION_MS = 80
        private const val MAX_SETTLE_DURATION_MS = 300
        private const val SETTLE_RANGE_MS = 220f
        private const val NEIGHBOR_MIN_SCALE = 0.1f
        private const val NEIGHBOR_MIN_ALPHA = 0.1f
        private const val PAGE_SWITCH_RATIO = 0.08f
        private const val MIN_NEUTRAL_ZONE_PX = 4
        private const val POSITION_BIAS = 0.5f
        private const val NEXT_STAGE_DELAY_MS = 8L
        private const val MAX_COALESCED_STEPS = 3
        private const val DRAG_ACCUM_DP = 4.0f
        private const val DRAG_ACCUM_MAX_PX = 3.2f
    }

    /**
     * PRIMARY is along the scroll orientation and CROSS across it; NONE holds until a move passes
     * isDominantSwipe.
     */
    enum class GestureAxis { NONE, PRIMARY, CROSS }

    /**
     * NONE lets computePlacement decide; SCROLL forces navigation to the page and SKIP forces it
     * to stay put.
     */
    enum class ScrollMode { NONE, SCROLL, SKIP }

    interface ChildVisibilityListener {
        /**
         * position is the child's key, or -1 when it has none.
         */
        fun onChildVisibilityChanged(view: View, position: Int, visible: Boolean)
    }

    interface PageChangeListener {
        /**
         * position is the index in pages.
         */
        fun onPageChanged(position: Int, view: View)
    }

    interface PageScrollListener
}
