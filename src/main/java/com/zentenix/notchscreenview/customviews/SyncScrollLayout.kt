/*
 * Lays out a header view above a RecyclerView and moves both upward together by one shared offset.
 * The header collapses before the list scrolls, and it expands again once the list is back at its
 * top. The offset is applied only as translationY, so measure and layout place the two children
 * once, and each scroll path then adjusts headerOffset within [0, effective max] and reapplies the
 * translation. Input arrives along three paths: drags started on the header through the touch
 * handlers, list drags through the nested-scrolling callbacks, and flings driven frame by frame by
 * an OverScroller runnable. When a gesture ends, any offset beyond the effective max is animated
 * back by a settle animator. The effective max is cached, and the entry points that change header
 * size or list content reset the cache before reading it.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.OverScroller

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.R

import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper

import failures.AttachFailure
import failures.ChildFailure

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A vertical scroll layout that synchronizes a header View with a RecyclerView,
 * supporting nested scrolling with coordinated settle behavior.
 *
 * The header and the list are both moved by translationY = -headerOffset.
 */
class SyncScrollLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr), NestedScrollingParent3 {

    /**
     * Set by attachViews, or in edit mode by findChildViews; scroll and translation code reads
     * these through null checks.
     */
    private var header: View? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Guards attachViews and findChildViews so the header and list pair is bound once.
     */
    private var attached = false
    /**
     * Full collapse distance: the header's measured height minus minHeaderVisibleHeight, never
     * below zero. Example: a 300 px header with a 56 px minimum gives 244.
     */
    private var maxOffset = 0
    /**
     * Header height from the last layout or header layout change; 0 until then, which
     * computeMaxOffset treats as not laid out.
     */
    private var headerHeight = 0
    /**
     * The RecyclerView's padding captured by cachePadding at attach time; Int.MIN_VALUE means not
     * captured, and readers then fall back to the list's live padding.
     */
    private var paddingLeft = Int.MIN_VALUE
    private var paddingTop = Int.MIN_VALUE
    private var paddingRight = Int.MIN_VALUE
    private var paddingBottom = Int.MIN_VALUE

    /**
     * Header layout listener from setupFallbackObservers, kept so onDetachedFromWindow can remove
     * it.
     */
    private var headerLayoutListener: OnLayoutChangeListener? = null
    /**
     * True only while applyTranslationGuarded runs, so requestLayout calls made during a
     * translation write are dropped.
     */
    private var translating = false
    /**
     * Cached result of computeMaxOffset; -1 marks it stale and forces a recompute on the next
     * getEffectiveMaxOffset call.
     */
    private var cachedMaxOffset = -1
    /**
     * Last known effective max; non-touch nested scrolls reuse it as the cache instead of
     * recomputing.
     */
    private var lastMaxOffset = -1
    /**
     * Edge flags refreshed by updateEdgeFlags after offset changes.
     */
    private var atMinOffset = true
    private var atMaxOffset = false

    private val tempRect = Rect()

    /**
     * True between runHeaderUpdate and the header's next layout; during that window the fallback
     * listener ignores height changes.
     */
    private var awaitingLayout = false

    /**
     * Touch slop and fling velocity limits from ViewConfiguration, assigned in init.
     */
    private val touchSlop: Int
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int

    /**
     * Header height that stays visible when fully collapsed; changing it recomputes maxOffset and
     * drops the cached effective max.
     */
    var minHeaderVisibleHeight: Int = 0
        set(value) {
            field = value
            updateMaxOffset()
            resetOffsetCache()
        }

    private var scrollEnabled: Boolean = true
    /**
     * When true, the header collapses only as far as needed to reveal content that does not fit;
     * when false, the full maxOffset is allowed and clampOffset and settleOverscroll do nothing.
     */
    var collapseOnlyWhenListScrollable: Boolean = true
    private val nestedScrollingHelper = NestedScrollingParentHelper(this)

    init {
        val vc = ViewConfiguration.get(context)
        touchSlop = vc.scaledTouchSlop
        minFlingVelocity = vc.scaledMinimumFlingVelocity
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
        if (attrs != null) {
            // The minHeaderVisibleHeight setter runs here while no header is attached and
            // headerHeight is 0, so maxOffset stays 0 until the first layout.
            val a = context.obtainStyledAttributes(attrs, R.styleable.SyncScrollLayout, defStyleAttr, 0)
            try {
                minHeaderVisibleHeight = a.getDimensionPixelSize(R.styleable.SyncScrollLayout_minHeaderVisibleHeight, 0)
                scrollEnabled = a.getBoolean(R.styleable.SyncScrollLayout_scrollEnabled, true)
                collapseOnlyWhenListScrollable = a.getBoolean(R.styleable.SyncScrollLayout_collapseOnlyWhenListScrollable, true)
            } finally { a.recycle() }
        }
    }

    /**
     * Gates both touch handlers and the acceptance of nested scrolls; a fling or settle already
     * running is not stopped by this.
     */
    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    // Offset State
    enum class ScrollState { IDLE, DRAGGING, FLINGING, SETTLING }

    /**
     * Arbitrates between the settle animator, the fling runnable and drags: each checks or resets
     * this before acting.
     */
    private var scrollState = ScrollState.IDLE

    /**
     * Same-state calls are ignored; no listeners are notified of changes.
     */
    fun setScrollState(newState: ScrollState) {
        if (scrollState == newState) return
        scrollState = newState
    }

    private var headerOffset = 0
    /**
     * Last offset written to the children; Int.MIN_VALUE forces the next applyTranslationNow to
     * write.
     */
    private var lastTranslatedOffset = Int.MIN_VALUE

    /** Set header and RecyclerView translationY to the current offset (no requestLayout). */
    fun applyTranslationNow() {
        // Skips redundant writes when the offset is unchanged since the last apply.
        if (lastTranslatedOffset != headerOffset) {
            lastTranslatedOffset = headerOffset
            // Negative because a larger offset moves the content up. Example: offset 120 gives
            // translationY -120 for both children.
            val t = -headerOffset.toFloat()
            header?.translationY = t
            recyclerView?.translationY = t
        }
    }

    /**
     * Wraps the translation write so requestLayout calls it triggers are ignored; the finally
     * clears the flag even if a setter throws.
     */
    fun applyTranslationGuarded() {
        translating = true
        try {
            applyTranslationNow()
        } finally {
            translating = false
        }
    }

    override fun requestLayout() {
        // Translation updates must not trigger a layout pass.
        if (translating) return
        super.requestLayout()
    }

    /**
     * Uses the header's measured height when a header exists, else the last recorded headerHeight.
     */
    private fun updateMaxOffset() {
        val headerV = header
        val hTop = headerV?.measuredHeight ?: headerHeight
        maxOffset = max(0, hTop - minHeaderVisibleHeight)
    }

    /**
     * Both caches are cleared together; callers that recompute right away refill both.
     */
    private fun resetOffsetCache() {
        cachedMaxOffset = -1
        lastMaxOffset = -1
    }

    /**
     * Returns how far the header may collapse right now without moving past the end of the list's
     * content.
     */
    private fun computeMaxOffset(): Int {
        // The full maxOffset is the fallback whenever the list cannot be measured: restriction
        // off, no list, no adapter or list gone.
        if (!collapseOnlyWhenListScrollable) return maxOffset
        val rv = recyclerView ?: return maxOffset
        val adapter = rv.adapter ?: return maxOffset
        if (rv.visibility == GONE) return maxOffset

        val viewHeight = height
        // Not laid out yet: nothing to measure against, allow the full collapse.
        if (viewHeight == 0 || headerHeight == 0) return maxOffset

        // Padding captured at attach takes precedence over the list's current padding.
        val pt = if (paddingTop != Int.MIN_VALUE) paddingTop else rv.paddingTop
        val pb = if (paddingBottom != Int.MIN_VALUE) paddingBottom else rv.paddingBottom

        // Scrollable content → full collapse is safe, nothing is clipped.
        if (rv.canScrollVertically(1) || rv.canScrollVertically(-1)) {
            return maxOffset
        }

        // Empty adapter → only the header and the list padding can overflow the view.
        if (adapter.itemCount == 0) {
            // Example: header 300, padding 16 + 16 and view 250 give 332 - 250 = 82, capped by
            // maxOffset.
            val contentHeight = headerHeight + pt + pb
            if (contentHeight <= viewHeight) return 0
            return min(contentHeight - viewHeight, maxOffset)
        }

        // Only a LinearLayoutManager is measured; other managers get the full collapse.
        val layoutManager = rv.layoutManager as? LinearLayoutManager ?: return maxOffset
        val itemCount = adapter.itemCount
        var totalContentHeight = 0
        // Sums every item with its margins. If any item has no laid-out view, the content is taken
        // to overflow and the full maxOffset is returned.
        for (i in 0 until itemCount) {
            val child = layoutManager.findViewByPosition(i) ?: return maxOffset
            val lp = child.layoutParams as? MarginLayoutParams
            totalContentHeight += child.height + (lp?.topMargin ?: 0) + (lp?.bottomMargin ?: 0)
        }
        // Example: header 300, padding 16 + 16, three 100 px items and view 500 need 632, so 132
        // is returned when maxOffset is at least 132.
        val totalContentNeeded = headerHeight + pt + totalContentHeight + pb
        if (totalContentNeeded <= viewHeight) return 0
        return min(totalContentNeeded - viewHeight, maxOffset)
    }

    /**
     * Pulls an offset beyond the effective max straight back without animating; does nothing when
     * collapse is not restricted.
     */
    fun clampOffset() {
        if (!collapseOnlyWhenListScrollable) return
        if (headerOffset > 0) {
            val max = getEffectiveMaxOffset()
            if (headerOffset > max) {
                headerOffset = max
                applyTranslationGuarded()
                updateEdgeFlags()
            }
        }
    }

    /**
     * Reads the cache first; on a miss computes and stores the value.
     */
    private fun getEffectiveMaxOffset(): Int {
        if (cachedMaxOffset >= 0) return cachedMaxOffset
        val m = computeMaxOffset()
        cachedMaxOffset = m
        // lastMaxOffset is updated here only when the computed max is below maxOffset or maxOffset
        // is 0; otherwise it keeps its previous value.
        if (m >= maxOffset && maxOffset != 0) return m
        lastMaxOffset = m
        return m
    }

    fun updateEdgeFlags() {
        atMaxOffset = isCollapsed()
        atMinOffset = isExpanded()
    }

    fun isExpanded(): Boolean = headerOffset == 0

    /**
     * Compares against the full maxOffset, not the effective max, so a header stopped at a smaller
     * effective max does not count as collapsed.
     */
    fun isCollapsed(): Boolean = headerOffset >= maxOffset

    /**
     * Current settle animation, replaced on each animateOffset call and cleared by
     * cancelSettleAnimator.
     */
    var settleAnimator: ValueAnimator? = null

    private var scrollAnimator: ValueAnimator? = null

    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Cancelling a ValueAnimator also delivers onAnimationEnd, so a running settle's end listener
     * runs here.
     */
    private fun cancelSettleAnimator() {
        settleAnimator?.cancel()
        settleAnimator = null
    }

    private fun cancelScrollAnimator() {
        scrollAnimator?.cancel()
        scrollAnimator = null
    }

    /**
     * Animates headerOffset over 250 ms with deceleration while holding SETTLING; any other state
     * change stops it at its next frame.
     */
    fun animateOffset(from: Int, to: Int) {
        if (from == to) return
        // The old animator is cancelled before switching to SETTLING; its end listener may reset
        // SETTLING to IDLE. If the order were reversed, that reset would land after the switch and
        // the new animator would cancel itself on its first frame.
        cancelSettleAnimator()
        setScrollState(ScrollState.SETTLING)
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = 250L
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener {
            // A drag or fling that changed the state takes over; the animator cancels itself
            // rather than competing with it.
            if (scrollState != ScrollState.SETTLING) {
                animator.cancel()
                return@addUpdateListener
            }
            // Each frame is clamped to the effective max read at that moment, so content changes
            // during the animation cap the target.
            headerOffset = (animator.animatedValue as Int).coerceIn(0, getEffectiveMaxOffset())
            applyTranslationGuarded()
            updateEdgeFlags()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Returns to IDLE only if nothing else claimed the state during the animation.
                if (scrollState == ScrollState.SETTLING) {
                    setScrollState(ScrollState.IDLE)
                }
            }
        })
        animator.start()
        settleAnimator = animator
    }

    /**
     * Picks where to settle once the offset exceeds the effective max. Example: view 800, header
     * 300, offset 200 and list 400 give visible content 100 + 400 = 500. That leaves a 300 px gap,
     * so 200 - 300 clamps to 0 and the header fully expands.
     */
    fun computeSettleTarget(effectiveMax: Int): Int {
        val rv = recyclerView ?: return effectiveMax
        val h = height
        val listTotal = measureListHeight(rv)
        val naturalContentHeight = headerHeight - headerOffset + listTotal
        return if (naturalContentHeight >= h) {
            // Content already fills the available space: keep the current position.
            min(headerOffset, effectiveMax)
        } else {
            // Content is shorter than the available space: give the gap back to the header.
            val remaining = h - naturalContentHeight
            (headerOffset - remaining).coerceIn(0, effectiveMax)
        }
    }

    /**
     * Watches header layout for height changes made outside runHeaderUpdate; skipped in edit mode
     * or without a list.
     */
    private fun setupFallbackObservers() {
        if (isInEditMode || recyclerView == null) return
        val listener = OnLayoutChangeListener { _, _, t, _, b, _, _, _, _ ->
            if (!awaitingLayout) {
                val newH = b - t
                if (newH != headerHeight) {
                    headerHeight = newH
                    // Posted so the recompute runs after the current layout pass instead of inside
                    // the listener.
                    post {
                        updateMaxOffset()
                        resetOffsetCache()
                        // Same sequence as setHeaderHeight: recompute the limits, refill both
                        // caches, clamp, then apply the translation.
                        val max = computeMaxOffset()
                        cachedMaxOffset = max
                        lastMaxOffset = max
                        headerOffset = headerOffset.coerceIn(0, max)
                        clampOffset()
                        applyTranslationGuarded()
                        updateEdgeFlags()
                    }
                }
            }
        }
        headerLayoutListener = listener
        header?.addOnLayoutChangeListener(listener)
    }

    /**
     * Runs [block], then waits for the header's next layout and applies its new
     * height if it changed.
     */
    fun runHeaderUpdate(block: () -> Unit) {
        // Height is captured before block runs so the later comparison sees whatever change block
        // makes.
        val oldHeight = header?.height ?: 0
        block()
        awaitingLayout = true
        val listener = object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                // One-shot: the listener removes itself on the first header layout after block.
                v?.removeOnLayoutChangeListener(this)
                awaitingLayout = false
                val newHeight = bottom - top
                if (newHeight != oldHeight) {
                    setHeaderHeight(newHeight)
                }
            }
        }
        header?.addOnLayoutChangeListener(listener)
        // Both the header and this layout request layout so the new height is measured and the
        // listener fires.
        header?.requestLayout()
        requestLayout()
    }

    /** Vertical offset of [child] inside [headerView], or -1 if it is not a descendant. */
    fun offsetInHeader(child: View, headerView: View): Int {
        if (child === headerView) return 0
        // Sums each view's top while walking up parents; returns -1 once the chain reaches a
        // non-View parent without meeting headerView. Example: a child at top 40 inside a
        // container at top 120 in the header gives 160. Translations are not included.
        var offset = 0
        var v: View = child
        while (v !== headerView) {
            val parent = v.parent as? View ?: return -1
            offset += v.top
            v = parent
        }
        return offset
    }

    /**
     * Moves the header so child sits topMargin below this layout's top edge, limited to [0,
     * effective max]; a view outside the header is ignored.
     */
    fun scrollToChild(child: View, animated: Boolean = true, topMargin: Int = 0) {
        val h = header ?: return
        val offset = offsetInHeader(child, h)
        if (offset == -1) return
        val target = offset - topMargin
        val effMax = getEffectiveMaxOffset()
        val clamped = target.coerceIn(0, effMax)
        // Any fling, settle or drag is stopped first so nothing overwrites the new offset.
        resetScrollState()
        if (animated) {
            animateOffset(headerOffset, clamped)
        } else {
            headerOffset = clamped
            // The non-animated path writes without the requestLayout guard.
            applyTranslationNow()
            updateEdgeFlags()
        }
    }

    // Gesture Handling
    private var lastY = 0f
    /**
     * downY is the gesture's start point for the slop test; lastY advances with each consumed
     * move.
     */
    private var downY = 0f
    private var dragging = false
    /**
     * True when the current gesture began over the header's translated bounds; only such gestures
     * are intercepted.
     */
    private var startedOnHeader = false
    private var velocityTracker: VelocityTracker? = null
    /**
     * Pointer whose motion drives the drag; -1 when no gesture is active.
     */
    private var activePointerId = -1

    // Fling State
    private val scroller = OverScroller(context)

    /**
     * Set while the fling is handed to the list so onNestedPreFling does not start a second header
     * fling.
     */
    private var flingBlocked = false
    /**
     * Scroller position at the previous frame; each frame applies only the difference.
     */
    private var lastFlingY = 0

    /**
     * Runs once per animation frame while FLINGING, turning the scroller's position change into
     * header and list movement.
     */
    private val flingRunnable = object : Runnable {
        override fun run() {
            if (scrollState != ScrollState.FLINGING) return
            // A finished scroller ends the fling and settles any overshoot.
            if (!scroller.computeScrollOffset()) {
                stopFlingAndSettle()
                return
            }
            val currY = scroller.currY
            val dy = currY - lastFlingY
            lastFlingY = currY
            // No movement this frame: reschedule and wait.
            if (dy == 0) { postOnAnimation(this); return }

            // Positive deltas collapse the header, moving content up; negative ones expand it.
            if (dy > 0) {
                flingForward(dy)
            } else {
                flingBackward(dy)
            }
        }

        // Collapses the header first; whatever part of dy is left once it reaches the effective
        // max scrolls the list.
        private fun flingForward(dy: Int) {
            val eff = getEffectiveMaxOffset()
            val rv = recyclerView
            if (headerOffset < eff) {
                val scrollBy = min(dy, eff - headerOffset)
                headerOffset += scrollBy
                applyTranslationGuarded()
                updateEdgeFlags()
                val remaining = dy - scrollBy
                if (remaining > 0 && rv != null) {
                    rv.scrollBy(0, remaining)
                }
                postOnAnimation(this)
            } else {
                // Header fully collapsed: hand the remaining velocity to the list.
                val velocity = scroller.currVelocity.toInt()
                scroller.abortAnimation()
                // RecyclerView.fling dispatches a nested pre-fling to this parent; the flag keeps
                // onNestedPreFling from taking the fling back during that call.
                flingBlocked = true
                rv?.fling(0, velocity)
                removeCallbacks(this)
                flingBlocked = false
                setScrollState(ScrollState.IDLE)
            }
        }

        // The list scrolls back first while it can; the header only expands once the list is at
        // its top.
        private fun flingBackward(dy: Int) {
            val rv = recyclerView
            if (rv != null && rv.canScrollVertically(-1)) {
                rv.scrollBy(0, dy)
                postOnAnimation(this)
                return
            }
            if (headerOffset > 0) {
                val toConsume = abs(dy)
                val consumed = min(toConsume, headerOffset)
                headerOffset -= consumed
                applyTranslationGuarded()
                updateEdgeFlags()
                // Delta left over after full expansion stops the fling instead of overshooting.
                if (toConsume - consumed > 0) {
                    scroller.abortAnimation()
                    removeCallbacks(this)
                    stopFlingAndSettle()
                    return
                }
                postOnAnimation(this)
            } else {
                scroller.abortAnimation()
                removeCallbacks(this)
                stopFlingAndSettle()
            }
        }
    }

    // Orchestration
    override fun onFinishInflate() {
        // Children present after inflation are bound here; onViewAdded covers children added
        // later.
        super.onFinishInflate()
        findChildViews()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        findChildViews()
    }

    private fun findChildViews() {
        // Needs at least two children and stops running once the pair is attached.
        if (attached || childCount < 2) return
        var headerChild: View? = null
        var rvChild: RecyclerView? = null
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            // The first RecyclerView becomes the list and the first child not taken as the list
            // becomes the header. Example: children [TextView, RecyclerView] bind as header and
            // list.
            when {
                c is RecyclerView && rvChild == null -> rvChild = c
                headerChild == null -> headerChild = c
            }
        }
        if (headerChild != null && rvChild != null) {
            // Edit mode binds the views without listeners or checks.
            if (isInEditMode) {
                header = headerChild
                recyclerView = rvChild
            } else {
                attachViews(headerChild, rvChild)
            }
        }
    }

    /**
     * Binds the header and list, rejecting a second call or views that are not direct children.
     */
    fun attachViews(headerView: View, rv: RecyclerView) {
        if (isInEditMode) return
        if (attached) { AttachFailure.report("SyncScrollLayout: attach() can only be called once"); return }
        if (headerView.parent != this) { ChildFailure.report("Header must be a direct child"); return }
        if (rv.parent != this) { ChildFailure.report("RecyclerView must be a direct child"); return }
        header = headerView
        recyclerView = rv
        attached = true
        // The list is set up for nested scrolling and for drawing into its padding; its padding is
        // captured before clipToPadding changes.
        rv.overScrollMode = View.OVER_SCROLL_NEVER
        rv.isNestedScrollingEnabled = true
        cachePadding(rv)
        rv.clipToPadding = false
        // setupFallbackObservers needs recyclerView set, so it runs after the fields are assigned.
        setupFallbackObservers()
        requestLayout()
    }

    /** Stop any in-progress fling or settle animation and reset the gesture state. */
    fun resetScrollState() {
        stopFling()
        cancelSettleAnimator()
        cancelScrollAnimator()
        removeScrollListener()
        dragging = false
        releaseVelocityTracker()
    }

    /**
     * Re-validates the header offset after the RecyclerView's data changes.
     *
     * With an empty adapter the offset is only settled back into range. When
     * expanded, the first item is realigned to the top padding; otherwise the
     * offset is animated back into [0, effective max]. A final sync runs once
     * the RecyclerView has finished its layout.
     */
    fun realignToContent() {
        // The list must not be touched while it computes layout, so the call retries on the next
        // loop.
        val rv = recyclerView ?: return
        if (rv.isComputingLayout) { rv.post { realignToContent() }; return }

        resetOffsetCache()
        resetScrollState()

        if ((rv.adapter?.itemCount ?: 0) == 0) {
            settleIfOverMax()
        } else if (headerOffset == 0) {
            // User is expanded at top — realign to show first item with full top padding
            alignToFirstItem(rv)
        } else {
            // User is collapsed/middle — clamp to current max
            val effMax = getEffectiveMaxOffset()
            // Records the fresh value as the last known max for later non-touch nested scrolls.
            lastMaxOffset = cachedMaxOffset
            when {
                headerOffset > effMax -> animateOffset(headerOffset, effMax)
                headerOffset < 0 -> animateOffset(headerOffset, 0)
                else -> { /* current position is valid */ }
            }
        }
        updateEdgeFlags()

        // A final sync runs after the list's pending layout, which may change the visible items.
        rv.post { syncWhenLaidOut(rv) }
    }

    /**
     * With the header expanded, brings item 0 back fully below the top padding. Example: item 0 at
     * top 4 with padding 16 scrolls by -12.
     */
    private fun alignToFirstItem(rv: RecyclerView) {
        val lm = rv.layoutManager as? LinearLayoutManager ?: return
        val pos = lm.findFirstVisibleItemPosition()
        // No items laid out yet: retry on the next loop.
        if (pos == RecyclerView.NO_POSITION) {
            rv.post { alignToFirstItem(rv) }
            return
        }
        val child = lm.findViewByPosition(pos) ?: return
        val pt = if (paddingTop != Int.MIN_VALUE) paddingTop else rv.paddingTop
        if (pos == 0 && child.top < pt) {
            rv.scrollBy(0, child.top - pt)
        }
    }

    /**
     * Settle header offset if it currently exceeds the effective max
     * (e.g. after content shrinks). Uses the animated settle path.
     */
    fun settleIfOverMax() {
        // The cache is cleared first so the comparison uses live content.
        resetOffsetCache()
        val max = getEffectiveMaxOffset()
        lastMaxOffset = cachedMaxOffset
        if (headerOffset > max) animateOffset(headerOffset, max)
    }

    /** Invalidate the cached effective max so the next gesture recomputes from live state. */
    fun invalidateMaxOffset() {
        // Only the cache is cleared; lastMaxOffset stays for non-touch nested scrolls.
        cachedMaxOffset = -1
    }

    /**
     * If the list is mid-layout, the sync is deferred once more.
     */
    private fun syncWhenLaidOut(view: RecyclerView) {
        if (view.isComputingLayout) {
            view.post { syncToRecycler(view) }
            return
        }
        syncToRecycler(view)
    }

    /**
     * Recomputes the effective max from live content, then either snaps the header collapsed or
     * animates it into range.
     */
    private fun syncToRecycler(view: RecyclerView) {
        resetOffsetCache()
        val max = computeMaxOffset()
        cachedMaxOffset = max
        lastMaxOffset = max

        val lm = view.layoutManager as? LinearLayoutManager
        if (lm != null) {
            val pos = lm.findFirstVisibleItemPosition()
            if (pos != RecyclerView.NO_POSITION) {
                val child = lm.findViewByPosition(pos)
                if (child != null) {
                    val pt = if (paddingTop != Int.MIN_VALUE) paddingTop else view.paddingTop
                    // Counts as expanded only if item 0 is visible with its top at or below the
                    // top padding.
                    val shouldBeExpanded = pos == 0 && child.top >= pt
                    if (headerOffset < max && !shouldBeExpanded) {
                        // List is scrolled away from its top - collapse the header at once.
                        headerOffset = max
                        // Forces applyTranslationNow to write even if the offset equals the last
                        // written value.
                        lastTranslatedOffset = Int.MIN_VALUE
                        applyTranslationGuarded()
                        updateEdgeFlags()
                        return
                    }
                }
            }
        }

        // An offset still outside [0, max] is animated back rather than jumped.
        if (headerOffset > max) {
            animateOffset(headerOffset, max)
        } else if (headerOffset < 0) {
            animateOffset(headerOffset, 0)
        }
        updateEdgeFlags()
    }

    /** Applies a new header height and clamps the offset to the new range. */
    fun setHeaderHeight(newHeight: Int) {
        // Order matters: maxOffset must reflect the new height before the effective max is
        // computed and the offset clamped.
        headerHeight = newHeight
        updateMaxOffset()
        resetOffsetCache()
        val max = computeMaxOffset()
        cachedMaxOffset = max
        lastMaxOffset = max
        headerOffset = headerOffset.coerceIn(0, max)
        clampOffset()
        applyTranslationGuarded()
        updateEdgeFlags()
    }

    /**
     * Stops motion and detaches the velocity tracker, pre-draw, scroll and header layout listeners
     * tied to this window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetScrollState()
        releaseVelocityTracker()
        removePreDrawListener()
        removeScrollListener()
        headerLayoutListener?.let { header?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
    }

    // Touch Events
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Intercepts only drags that start on the header; touches on the list reach it and move
        // the header through nested scrolling.
        if (isInEditMode || !scrollEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                lastY = ev.y
                downY = ev.y
                dragging = false
                startedOnHeader = isTouchOnHeader(ev)
                ensureVelocityTracker()
                velocityTracker?.addMovement(ev)
                // A touch during a fling stops it; if the touch is on the header, this layout
                // takes the gesture at once as a drag.
                if (!scroller.isFinished) {
                    stopFling()
                    if (startedOnHeader) {
                        dragging = true
                        return true
                    }
                }
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                if (!startedOnHeader || activePointerId == -1) return false
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex == -1) return false
                val y = ev.getY(pointerIndex)
                // Once the finger moves beyond touch slop from the down point, the gesture becomes
                // a header drag and the parent is asked not to intercept.
                if (abs(y - downY) > touchSlop && !dragging) {
                    dragging = true
                    cancelSettleAnimator()
                    setScrollState(ScrollState.DRAGGING)
                    lastY = y
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
                return false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                activePointerId = -1
                startedOnHeader = false
            }
        }
        return false
    }

    /**
     * Uses translated bounds so a partly collapsed header is hit where it is drawn.
     */
    fun isTouchOnHeader(ev: MotionEvent): Boolean {
        val headerView = header ?: return false
        val top = headerView.top + headerView.translationY
        val bottom = headerView.bottom + headerView.translationY
        return ev.y in top..bottom
    }

    /**
     * Handles gestures intercepted above and downs no child consumed; each move is split between
     * header and list by dispatchScroll.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isInEditMode || !scrollEnabled) return false
        ensureVelocityTracker()
        velocityTracker?.addMovement(ev)

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                lastY = ev.y
                downY = ev.y
                dragging = true
                startedOnHeader = true
                setScrollState(ScrollState.DRAGGING)
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex == -1) return false
                val y = ev.getY(pointerIndex)
                // Positive when the finger moves up. The fractional part is carried over to the
                // next event.
                val dy = (lastY - y).toInt()
                // Example: lastY 100.7 and y 95.2 give dy 5, and lastY becomes 95.7, keeping the
                // 0.5 px remainder.
                lastY -= dy
                if (!dragging || dy == 0) return true
                dispatchScroll(dy)
                return true
            }

            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    // Velocity in pixels per second, capped at the maximum fling velocity.
                    velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val yVelocity =
                        velocityTracker?.getYVelocity(activePointerId) ?: 0f
                    dragging = false
                    activePointerId = -1
                    startedOnHeader = false
                    if (abs(yVelocity) > minFlingVelocity) {
                        // Negated: an upward finger has negative velocity but must fling toward
                        // collapse, the positive scroller direction.
                        startFling(-yVelocity.toInt())
                    } else {
                        // Slow release: only pull back any overshoot beyond the effective max.
                        settleOverscroll()
                        if (scrollState == ScrollState.DRAGGING) {
                            setScrollState(ScrollState.IDLE)
                        }
                    }
                    releaseVelocityTracker()
                }
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                dragging = false
                activePointerId = -1
                startedOnHeader = false
                releaseVelocityTracker()
                if (scrollState == ScrollState.DRAGGING) {
                    setScrollState(ScrollState.IDLE)
                }
                return true
            }

            // A new finger takes over the drag from its own position so the offset does not jump.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = ev.actionIndex
                activePointerId = ev.getPointerId(index)
                lastY = ev.getY(index)
                return true
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // If the lifted finger was driving the drag, the remaining one takes over.
                handlePointerUp(ev)
                return true
            }
        }
        return false
    }

    // Layout and Measurement
    private fun cachePadding(rv: RecyclerView) {
        // Captures once; a set paddingBottom marks the whole group as captured.
        if (paddingBottom != Int.MIN_VALUE) return
        paddingLeft = rv.paddingLeft; paddingTop = rv.paddingTop
        paddingRight = rv.paddingRight; paddingBottom = rv.paddingBottom
    }

    // Nested Scrolling
    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean =
        onStartNestedScroll(child, target, axes, 0)

    /**
     * Accepts only vertical nested scrolls, and none while disabled or in edit mode.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean =
        !isInEditMode && scrollEnabled && (axes and View.SCROLL_AXIS_VERTICAL) != 0

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        nestedScrollingHelper.onNestedScrollAccepted(child, target, axes, type)
        stopFling(); cancelSettleAnimator()
        // Type 0 is a touch scroll and recomputes the max from live content; other types reuse the
        // last known max when one exists.
        if (type == 0) { invalidateMaxOffset(); setScrollState(ScrollState.DRAGGING) }
        else {
            val last = lastMaxOffset
            if (last >= 0) cachedMaxOffset = last else invalidateMaxOffset()
        }
    }

    override fun getNestedScrollAxes(): Int = nestedScrollingHelper.nestedScrollAxes

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        onNestedScrollAccepted(child, target, axes, 0)
    }

    override fun onStopNestedScroll(target: View) { onStopNestedScroll(target, 0) }

    /**
     * A touch scroll ending while still DRAGGING settles overshoot; a non-touch scroll always
     * settles and returns to IDLE.
     */
    override fun onStopNestedScroll(target: View, type: Int) {
        nestedScrollingHelper.onStopNestedScroll(target, type)
        if (type == 0 && scrollState == ScrollState.DRAGGING) {
            cachedMaxOffset = computeMaxOffset(); lastMaxOffset = cachedMaxOffset
            settleOverscroll()
            if (scrollState == ScrollState.DRAGGING) setScrollState(ScrollState.IDLE)
        }
        if (type == 1) {
            cachedMaxOffset = computeMaxOffset(); lastMaxOffset = cachedMaxOffset
            settleOverscroll(); setScrollState(ScrollState.IDLE)
        }
    }

    override fun onNestedScroll(target: View, dxC: Int, dyC: Int, dxU: Int, dyU: Int) {
        onNestedScroll(target, dxC, dyC, dxU, dyU, 0)
    }

    override fun onNestedScroll(target: View, dxC: Int, dyC: Int, dxU: Int, dyU: Int, type: Int) {
        onNestedScroll(target, dxC, dyC, dxU, dyU, type, IntArray(2))
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        onNestedPreScroll(target, dx, dy, consumed, 0)
    }

    /**
     * Upward scrolls (dy > 0) collapse the header before the list moves, and the consumed amount
     * is reported so the list scrolls only the rest. Example: effective max 244, offset 200 and dy
     * 60 consume 44.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (dy > 0) {
            val eff = getEffectiveMaxOffset()
            if (headerOffset < eff) {
                val delta = min(dy, eff - headerOffset)
                headerOffset += delta; consumed[1] = delta; applyTranslationGuarded(); updateEdgeFlags()
            }
        }
    }

    /**
     * Takes flings that would move the header: upward while not fully collapsed, or downward while
     * the list is at its top and the header not expanded. Returning true keeps the list from
     * flinging itself.
     */
    override fun onNestedPreFling(target: View, velX: Float, velY: Float): Boolean {
        val eff = getEffectiveMaxOffset()
        val rv = recyclerView ?: return false
        if (velY > 0 && headerOffset < eff && !flingBlocked) { startFling(velY.toInt()); return true }
        if (velY < 0 && headerOffset > 0 && !rv.canScrollVertically(-1) && !flingBlocked) {
            startFling(velY.toInt()); return true
        }
        return false
    }

    /**
     * Post-fling is never consumed; header flings are decided in onNestedPreFling.
     */
    override fun onNestedFling(target: View, velX: Float, velY: Float, consumed: Boolean): Boolean = false

    override fun onNestedScroll(
        target: View, dxC: Int, dyC: Int,
        dxU: Int, dyU: Int, type: Int, consumed: IntArray,
    ) {
        // Downward scroll the list could not use expands the header; consumed is negative to match
        // dyU's sign.
        if (dyU < 0 && headerOffset > 0) {
            val delta = min(abs(dyU), headerOffset)
            headerOffset -= delta; consumed[1] = -delta; applyTranslationGuarded(); updateEdgeFlags()
        }
    }

    /**
     * Stops without settling and leaves FLINGING only if it was the current state.
     */
    fun stopFling() {
        if (!scroller.isFinished) scroller.abortAnimation()
        removeCallbacks(flingRunnable); flingBlocked = false
        if (scrollState == ScrollState.FLINGING) setScrollState(ScrollState.IDLE)
    }

    fun stopFlingAndSettle() {
        if (!scroller.isFinished) scroller.abortAnimation()
        removeCallbacks(flingRunnable); flingBlocked = false
        // Settles at once if the list is idle; otherwise a one-shot scroll listener settles when
        // the list's own fling ends.
        recyclerView?.let { rv ->
            if (rv.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                cachedMaxOffset = computeMaxOffset(); lastMaxOffset = cachedMaxOffset; settleOverscroll()
            } else {
                // Wait for the list's own fling to end before settling the header.
                rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recycler: RecyclerView, newState: Int) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            recycler.removeOnScrollListener(this)
                            cachedMaxOffset = computeMaxOffset(); lastMaxOffset = cachedMaxOffset; settleOverscroll()
                        }
                    }
                })
            }
        }
        if (scrollState == ScrollState.FLINGING) setScrollState(ScrollState.IDLE)
    }

    /**
     * The scroller starts at 0 with no bounds; the runnable consumes only its per-frame deltas.
     */
    private fun startFling(velocityY: Int) {
        stopFling(); cancelSettleAnimator(); flingBlocked = false
        setScrollState(ScrollState.FLINGING); lastFlingY = 0
        scroller.fling(0, 0, 0, velocityY, 0, 0, Int.MIN_VALUE, Int.MAX_VALUE)
        postOnAnimation(flingRunnable)
    }

    // Settle
    internal fun settleOverscroll() {
        // Settles only an offset that is positive and beyond the effective max.
        if (!collapseOnlyWhenListScrollable) return
        if (headerOffset <= 0) return
        val effMax = getEffectiveMaxOffset()
        if (headerOffset <= effMax) return
        val target = computeSettleTarget(effMax)
        animateOffset(headerOffset, target)
    }

    /**
     * Estimates the list's content height for computeSettleTarget: its own height when scrollable,
     * otherwise visible items with margins plus padding, never below its minimum height.
     */
    private fun measureListHeight(rv: RecyclerView): Int {
        if (rv.visibility == GONE) return 0
        val pt = if (paddingTop != Int.MIN_VALUE) paddingTop else rv.paddingTop
        val pb = if (paddingBottom != Int.MIN_VALUE) paddingBottom else rv.paddingBottom
        val adapter = rv.adapter ?: return max(pt + pb, rv.minimumHeight)
        if (rv.canScrollVertically(1) || rv.canScrollVertically(-1)) return rv.height
        // Short list — measure actual children
        val lm = rv.layoutManager as? LinearLayoutManager ?: return max(pt + pb, rv.minimumHeight)
        if (adapter.itemCount == 0) return max(pt + pb, rv.minimumHeight)
        var contentH = 0
        var i = lm.findFirstVisibleItemPosition()
        val lastPos = lm.findLastVisibleItemPosition()
        if (i == RecyclerView.NO_POSITION) return max(pt + pb, rv.minimumHeight)
        while (i <= lastPos) {
            val child = lm.findViewByPosition(i)
            if (child != null) {
                val lp = child.layoutParams as? MarginLayoutParams
                contentH += child.height + (lp?.topMargin ?: 0) + (lp?.bottomMargin ?: 0)
            }
            i++
        }
        return max(pt + contentH + pb, rv.minimumHeight)
    }

    /**
     * Splits a drag delta between header and list by direction; returns the pixels actually moved.
     */
    private fun dispatchScroll(dy: Int): Int {
        if (dy == 0) return 0
        val rv = recyclerView ?: return 0
        return if (dy > 0) scrollForward(dy, rv) else scrollBackward(dy, rv)
    }

    /**
     * Collapses the header first, then scrolls the list with the rest; list movement is measured
     * from its scroll offset before and after.
     */
    private fun scrollForward(dy: Int, rv: RecyclerView): Int {
        val eff = getEffectiveMaxOffset(); var rem = dy; var consumed = 0
        if (headerOffset < eff) {
            val h = min(rem, eff - headerOffset)
            headerOffset += h; rem -= h; consumed += h; applyTranslationGuarded(); updateEdgeFlags()
        }
        if (rem > 0) { val swh = rv.computeVerticalScrollOffset(); rv.scrollBy(0, rem)
            consumed += abs(rv.computeVerticalScrollOffset() - swh) }
        return consumed
    }

    /**
     * Scrolls the list back first; whatever it cannot take expands the header.
     */
    private fun scrollBackward(dy: Int, rv: RecyclerView): Int {
        val toConsume = abs(dy); var consumed = 0
        if (rv.canScrollVertically(-1)) {
            val swh = rv.computeVerticalScrollOffset(); rv.scrollBy(0, dy)
            val s = abs(rv.computeVerticalScrollOffset() - swh); consumed += s
            val rem = toConsume - s
            if (rem > 0 && headerOffset > 0) {
                val h = min(rem, headerOffset); headerOffset -= h; consumed += h
                applyTranslationGuarded(); updateEdgeFlags()
            }
        } else if (headerOffset > 0) {
            val h = min(toConsume, headerOffset); headerOffset -= h; consumed += h
            applyTranslationGuarded(); updateEdgeFlags()
        }
        return consumed
    }

    /**
     * Saves the offset and the first visible item with its top so the list position can be
     * rebuilt.
     */
    override fun onSaveInstanceState(): Parcelable {
        val super_ = super.onSaveInstanceState()
        val lm = recyclerView?.layoutManager as? LinearLayoutManager
        // Without a layout manager position 0 is saved; NO_POSITION is saved as is and skipped on
        // restore.
        val firstPos = lm?.findFirstVisibleItemPosition() ?: 0
        val firstView = if (firstPos != RecyclerView.NO_POSITION) lm?.findViewByPosition(firstPos) else null
        return Bundle().also {
            it.putParcelable("super_state", super_)
            it.putInt("header_offset", headerOffset)
            it.putInt("rv_first_position", firstPos)
            it.putInt("rv_first_top", firstView?.top ?: 0)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable("super_state"))
            headerOffset = state.getInt("header_offset", 0)
            val pos = state.getInt("rv_first_position", 0)
            val top = state.getInt("rv_first_top", 0)
            // Posted so the restore runs after the views have been laid out.
            post { restoreScrollPosition(pos, top) }
        } else super.onRestoreInstanceState(state)
    }

    /** Reapplies the restored offset and list position once the view is laid out. */
    private fun restoreScrollPosition(pos: Int, top: Int) {
        // Limits are recomputed because the restored offset may exceed what the current content
        // allows.
        updateMaxOffset(); resetOffsetCache(); val max = computeMaxOffset()
        cachedMaxOffset = max; lastMaxOffset = max
        headerOffset = headerOffset.coerceIn(0, max)
        applyTranslationGuarded()
        (recyclerView?.layoutManager as? LinearLayoutManager)?.let {
            // Places item pos at top pixels from the list's start, as it was when saved.
            if (pos >= 0) it.scrollToPositionWithOffset(pos, top)
        }
        updateEdgeFlags()
    }

    // ViewGroup Boilerplate
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    /**
     * Children get MarginLayoutParams; this layout's own measure and layout do not apply their
     * margins.
     */
    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    /**
     * Takes the spec sizes as its own size whatever their mode, measures the header at natural
     * height and the list to fill the height left by the header's minimum visible part.
     */
    public override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        val width = MeasureSpec.getSize(widthSpec)
        val height = MeasureSpec.getSize(heightSpec)
        setMeasuredDimension(width, height)

        // Header gets full width, natural height
        val childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val wrapHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        // RecyclerView gets full width, full parent height
        val childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)

        // Edit mode falls back to the first two children by index.
        if (isInEditMode) {
            val headerView = header ?: getChildAt(0)
            val rvView = recyclerView ?: getChildAt(1)
            headerView?.measure(childWidthSpec, wrapHeightSpec)
            rvView?.measure(childWidthSpec, childHeightSpec)
        } else {
            header?.measure(childWidthSpec, wrapHeightSpec)
            // Example: height 800 and minimum visible 56 give the list 744 px; laid out at the
            // header's bottom and shifted up by the full collapse, it ends exactly at 800.
            val minVisible = min(header?.measuredHeight ?: 0, minHeaderVisibleHeight)
            recyclerView?.measure(
                childWidthSpec,
                MeasureSpec.makeMeasureSpec(max(0, height - minVisible), MeasureSpec.EXACTLY),
            )
        }
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (isInEditMode) {
            val headerView = header ?: getChildAt(0)
            val rvView = recyclerView ?: getChildAt(1)
            val hh = headerView?.measuredHeight ?: 0

            headerView?.layout(0, 0, width, hh)
            if (rvView != null) {
                rvView.layout(0, hh, width, hh + rvView.measuredHeight)
            }

            // Reset translations for preview to show offsets correctly
            headerView?.translationY = 0f
            rvView?.translationY = 0f
            return
        }

        // Runtime Layout
        val hh = header?.measuredHeight ?: 0
        // Header height and limits are refreshed on every layout before the offset is clamped into
        // range.
        headerHeight = hh
        updateMaxOffset()
        resetOffsetCache()

        lastMaxOffset = getEffectiveMaxOffset()
        headerOffset = headerOffset.coerceIn(0, lastMaxOffset)

        // Header: pinned at the top, moved by translationY.
        header?.layout(0, 0, width, hh)

        // RecyclerView: at natural position below the header.
        // Skip if RV is computing its own layout (e.g., from item animations)
        // to avoid "Cannot call this method while RecyclerView is computing layout"
        val rv = recyclerView
        // The list keeps its previous frame if it is computing its own layout.
        if (rv != null && !rv.isComputingLayout) {
            rv.layout(0, hh, width, hh + rv.measuredHeight)
        }

        // Translation is independent of layout; this writes only if clamping changed the offset.
        applyTranslationGuarded()
    }

    private fun releaseVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    private fun ensureVelocityTracker() {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
    }

    /**
     * Only the active pointer leaving matters; the drag passes to index 0 or 1, whichever is not
     * lifting.
     */
    private fun handlePointerUp(ev: MotionEvent) {
        val idx = ev.actionIndex
        if (ev.getPointerId(idx) != activePointerId) return
        val newI = if (idx == 0) 1 else 0
        activePointerId = ev.getPointerId(newI)
        lastY = ev.getY(newI)
    }

    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    private fun removePreDrawListener() {
        val listener = preDrawListener ?: return
        // Removing from a dead ViewTreeObserver throws, hence the isAlive check.
        if (viewTreeObserver.isAlive) viewTreeObserver.removeOnPreDrawListener(listener)
        preDrawListener = null
    }

    private fun removeScrollListener() {
        val rv = recyclerView
        // With no list, the stored listener reference is simply dropped.
        if (rv == null) {
            scrollListener = null
            return
        }
        val listener = scrollListener ?: return
        rv.removeOnScrollListener(listener)
        scrollListener = null
    }
}
