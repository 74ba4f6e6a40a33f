/*
 * A horizontally paging carousel that snaps to one page per view width and wraps around endlessly.
 * The single LinearLayout child holds the pages. After the first layout, each page is sized to the
 * view width and two EdgePageView copies are added: one draws the last page before the first, and
 * one draws the first page after the last. Page p therefore sits at scrollX (p + 1) * width.
 * Swipes, taps, a timed runnable or an attached ProgressDotIndicator all change pages through
 * goToPage, which animates scrollX and reports the page to onPageChanged and to the indicator.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import kotlin.math.abs

class SnapHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    // Copies of the first and last page placed at both ends so that scrolling can wrap around
    private var startEdgeView: EdgePageView? = null
    private var endEdgeView: EdgePageView? = null

    /**
     * A release must travel at least a quarter of the width to change page; at width 1080 that is
     * 270 px.
     */
    private val swipeThreshold: Float get() = width * 0.25f
    /**
     * Container indices of the real, visible pages. The list is refilled as a side effect each
     * time visiblePageCount is read, and updateEdgePages reads it without refreshing it.
     */
    private val visiblePageIndices = mutableListOf<Int>()

    /**
     * Called with the new page index and the visible page count.
     */
    var onPageChanged: ((Int, Int) -> Unit)? = null
    var onPageClicked: ((Int) -> Unit)? = null

    /**
     * Number of pages found in the container before the edge copies were added; setupPages sets it
     * once.
     */
    private var childCount = 0
    /**
     * Skips the first and last container children, which are the edge copies once wrapPages has
     * run, and counts only VISIBLE pages. Returns 0 while the container has two or fewer children.
     */
    private val visiblePageCount: Int
        get() {
            val container = getPageContainer() ?: return 0
            val count = container.childCount
            if (count <= 2) return 0
            visiblePageIndices.clear()
            for (i in 1 until count - 1) {
                val child = container.getChildAt(i)
                if (child.visibility == View.VISIBLE && child !is EdgePageView) visiblePageIndices.add(i)
            }
            return visiblePageIndices.size
        }


    /**
     * Set while a wrap-around animation runs. goToPage ignores further moves until the animation's
     * end callback clears it.
     */
    private var pageTransitioning = false

    var currentPage = 0
        private set

    val currentPageDelay get() = pageDelayFor(currentPage)

    /**
     * Page 0 gets double the interval: with the default 3000 ms it stays 6000 ms, and every other
     * page stays 3000 ms.
     */
    fun pageDelayFor(page: Int): Long = when (page) {
        0 -> autoScrollIntervalMs * 2
        else -> autoScrollIntervalMs
    }

    private val animationDurationMs = 400L

    private val scrollInterpolator = DecelerateInterpolator(1.5f)

    private var activeAnimator: ObjectAnimator? = null

    private var autoScrollIntervalMs = 3000L
    private var autoScrolling = false


    private var targetScrollX = 0

    private var edgeAnimator: ValueAnimator? = null

    private var touchDownX = 0f
    private var touchDownY = 0f
    private var touchDownTime = 0L
    /**
     * Indicator progress from 0 to 1, captured at touch down. A tap or snap-back then resumes auto
     * scroll only for the remaining share of the page delay.
     */
    private var dragProgress = 0f

    var attachedIndicator: ProgressDotIndicator? = null

    private var dragged = false

    /**
     * Guard so wrapPages runs at most once, even if the global layout listener fires again.
     */
    private var pagesReady = false
    /**
     * Guard so setupPages runs only on the first layout with a positive width.
     */
    private var layoutDone = false

    /**
     * Set by pauseAutoScroll so that resumeAutoScroll restores state only after a matching pause.
     */
    private var pendingRestore = false

    private var wasAutoScrolling = false
    private var savedPage = 0

    /**
     * While true, indicator dot completions do not advance the page.
     */
    private var updatingPages = false


    /**
     * Animates through the scrollX property, so each frame calls setScrollX. Any running animation
     * is cancelled first. Android also calls onAnimationEnd on cancel, so a cancelled wrap
     * animation still runs its onEnd jump.
     */
    fun animateScrollTo(targetX: Int, onEnd: (() -> Unit)? = null) {
        runCatching {
            cancelActiveAnimation()
            ObjectAnimator.ofInt(this, "scrollX", scrollX, targetX).apply {
                duration = animationDurationMs
                interpolator = scrollInterpolator
                onEnd?.let {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(a: Animator) {
                            it.invoke()
                        }
                    })
                }
                start()
                activeAnimator = this
                targetScrollX = targetX
            }
        }
    }

    private fun cancelActiveAnimation() {
        activeAnimator?.cancel()
    }

    fun startAutoScroll(intervalMs: Long = 3000L) {
        runCatching {
            stopAutoScroll()
            autoScrollIntervalMs = intervalMs
            autoScrolling = true
            postDelayed(autoScrollRunnable, currentPageDelay)
        }
    }

    fun stopAutoScroll() {
        runCatching {
            autoScrolling = false
            removeCallbacks(autoScrollRunnable)
        }
    }

    fun updateIndicatorDot() {
        attachedIndicator?.currentDot = currentPage
    }

    /**
     * Runs only while autoScrolling. After each advance it reposts itself with the delay for the
     * page just reached, so the timing follows pageDelayFor.
     */
    private val autoScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            runCatching {
                if (autoScrolling) {
                    advancePage()
                    postDelayed(this, currentPageDelay)
                }
            }
        }
    }

    /**
     * Repoints both edge copies at the first and last visible pages from visiblePageIndices, so
     * the caller must read visiblePageCount first. With an empty list nothing changes.
     */
    fun updateEdgePages() {
        runCatching {
            val container = getPageContainer() ?: return@runCatching
            if (visiblePageIndices.isNotEmpty()) {
                val firstRealIndex = visiblePageIndices.first()
                val lastRealIndex = visiblePageIndices.last()
                val a = container.getChildAt(firstRealIndex)
                val b = container.getChildAt(lastRealIndex)
                endEdgeView?.let {
                    it.setMirroredView(b)
                    it.invalidate()
                }
                startEdgeView?.let {
                    it.setMirroredView(a)
                    it.invalidate()
                }
            }
        }
    }

    /**
     * Each finished dot advances one page unless pages are being updated. The dot is synced only
     * once setupPages has counted pages.
     */
    fun attachIndicator(indicator: ProgressDotIndicator) {
        runCatching {
            attachedIndicator = indicator
            indicator.onDotCompleted = {
                if (!updatingPages) {
                    advancePage()
                }
            }
            if (childCount > 0) updateIndicatorDot()
        }
    }

    /**
     * Inserts the last-page copy at index 0 and the first-page copy at the end, then widens the
     * container to hold count + 2 pages.
     */
    private fun wrapPages(pageContainer: LinearLayout, width: Int) {
        runCatching {
            val count = pageContainer.childCount
            if (count == 0) return@runCatching

            val firstChild = pageContainer.getChildAt(0)
            val lastChild = pageContainer.getChildAt(count - 1)

            endEdgeView = EdgePageView(context, lastChild).apply {
                layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
            }
            startEdgeView = EdgePageView(context, firstChild).apply {
                layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
            }

            pageContainer.addView(endEdgeView, 0)
            pageContainer.addView(startEdgeView)

            val lp = pageContainer.layoutParams
            // Example: 3 pages at width 1000 give a 5000 px container, with the real pages at
            // scrollX 1000, 2000 and 3000.
            lp.width = (count + 2) * width
            pageContainer.layoutParams = lp

            // Read only for its side effect of filling visiblePageIndices.
            visiblePageCount
            // Start on the first real page, just past the leading edge copy
            post {
                scrollToPosition(width)
                updateIndicatorDot()
            }
        }
    }

    /**
     * Forces every page visible and exactly one view wide with no weight. It then waits for the
     * next global layout before adding the edge copies, so they are measured alongside the resized
     * pages.
     */
    private fun setupPages(width: Int) {
        runCatching {
            val pageContainer = getPageContainer() ?: return@runCatching
            val count = pageContainer.childCount
            if (count == 0) return@runCatching
            childCount = count
            repeat(count) { i ->
                val child = pageContainer.getChildAt(i)
                child.visibility = View.VISIBLE
                val lp = child.layoutParams as? LinearLayout.LayoutParams
                    ?: LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
                lp.width = width
                lp.weight = 0f
                child.layoutParams = lp
            }

            pageContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed at once so the wrap runs on a single layout pass.
                    pageContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (pagesReady) return
                    pagesReady = true
                    wrapPages(pageContainer, width)
                }
            })
        }
    }

    /**
     * Has no content of its own and draws the mirrored page's current rendering into its own
     * canvas. It does not update when that page changes, so callers invalidate it before it
     * scrolls into view.
     */
    class EdgePageView(context: Context, private var mirroredView: View) : View(context) {
        init { setWillNotDraw(false) }
        fun setMirroredView(view: View) { mirroredView = view }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Skipped while the mirrored page is hidden or not yet sized.
            if (mirroredView.visibility == VISIBLE &&
                mirroredView.width > 0 && mirroredView.height > 0
            ) {
                runCatching { mirroredView.draw(canvas) }
            }
        }
    }

    /**
     * Stops animations and timers and unhooks the indicator callback. The indicator reference
     * stays, so attachIndicator must be called again to reconnect paging.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelActiveAnimation()
        edgeAnimator?.cancel()
        stopAutoScroll()
        pageTransitioning = false
        updatingPages = false
        attachedIndicator?.resetProgress()
        attachedIndicator?.onDotCompleted = null
    }

    /**
     * Touch down pauses auto scroll and the indicator, so a touch never races a timed page change.
     * A move takes over the gesture once horizontal travel passes the touch slop. A release
     * without a drag is a tap and returns false, so the child still receives it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = runCatching {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
                touchDownTime = System.currentTimeMillis()
                dragged = false
                pageTransitioning = false
                cancelActiveAnimation()
                targetScrollX = scrollX
                removeCallbacks(autoScrollRunnable)
                attachedIndicator?.pauseAnimation()
                dragProgress = attachedIndicator?.currentProgress ?: 0f
                super.onInterceptTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(ev.x - touchDownX) > touchSlop) {
                    dragged = true
                    true
                } else false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!dragged) {
                    // A tap: resume the indicator and the auto scroll for the rest of the page delay
                    attachedIndicator?.resumeAnimation()
                    // Example: a 3000 ms delay with progress 0.4 leaves 1800 ms.
                    val remaining = (currentPageDelay * (1f - dragProgress)).toLong()
                    restartAutoScrollWithDelay(remaining)
                    false
                } else {
                    super.onInterceptTouchEvent(ev)
                }
            }
            else -> super.onInterceptTouchEvent(ev)
        }
    }.getOrDefault(false)

    /**
     * Pages are set up from the first non-zero width only; later size changes do not resize them.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val width = r - l
        if (width <= 0) return
        runCatching {
            if (!layoutDone) {
                layoutDone = true
                setupPages(width)
            }
        }
    }

    /**
     * On release, deltaX is positive when the finger moved left. Below swipeThreshold the view
     * snaps back to the current page and resumes the remaining delay. Otherwise it moves one page
     * and restarts the full delay of the new page. Errors count as handled.
     */
    override fun onTouchEvent(ev: MotionEvent) = runCatching {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
                touchDownTime = System.currentTimeMillis()
                cancelActiveAnimation()
                targetScrollX = scrollX
                removeCallbacks(autoScrollRunnable)
                attachedIndicator?.pauseAnimation()
                dragProgress = attachedIndicator?.currentProgress ?: 0f
                super.onTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                super.onTouchEvent(ev)
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                targetScrollX = scrollX
                val deltaX = touchDownX - ev.x
                val delay: Long
                if (abs(deltaX) < swipeThreshold) {
                    animateScrollTo((currentPage + 1) * width)
                    attachedIndicator?.resumeAnimation()
                    delay = (currentPageDelay * (1f - dragProgress)).toLong()
                } else {
                    val page = currentPage
                    if (deltaX > 0) {
                        goToPage(page + 1)
                    } else {
                        goToPage(page - 1)
                    }
                    delay = currentPageDelay
                }
                restartAutoScrollWithDelay(delay)
                true
            }
            else -> super.onTouchEvent(ev)
        }
    }.getOrDefault(true)


    private fun advancePage() {
        goToPage(currentPage + 1)
    }

    /**
     * Example with 3 pages at width 1000: page 3 animates to 4000, the first-page copy, then jumps
     * to 1000; page -1 animates to 0, the last-page copy, then jumps to 3000. Both jumps happen in
     * the end callback, after the copy has filled the screen.
     */
    private fun goToPage(page: Int) {
        runCatching {
            val width = width
            val count = visiblePageCount
            // With no width yet, the move is retried after the next frame. With no pages it is dropped.
            if (width == 0 || count == 0) { if (count > 0) post { goToPage(page) }; return@runCatching }

            if (pageTransitioning) return@runCatching

            if (page < 0 || page >= count) {
                if (page >= count) {
                    pageTransitioning = true
                    currentPage = 0
                    onPageChanged?.invoke(0, count)
                    attachedIndicator?.currentDot = 0

                    // Refreshes the copy so it shows the first page as it looks now.
                    startEdgeView?.invalidate()
                    animateScrollTo((count + 1) * width) {
                        scrollToPosition(width)
                        pageTransitioning = false
                    }
                    return@runCatching
                }
                pageTransitioning = true
                currentPage = count - 1
                onPageChanged?.invoke(currentPage, count)
                attachedIndicator?.currentDot = currentPage

                endEdgeView?.invalidate()
                animateScrollTo(0) {
                    scrollToPosition(count * width)
                    pageTransitioning = false
                }
                return@runCatching
            }

            // In-range moves do not set pageTransitioning, so a later call can cancel and redirect
            // this animation.
            currentPage = page
            animateScrollTo((currentPage + 1) * width)
            onPageChanged?.invoke(currentPage, count)
            attachedIndicator?.currentDot = currentPage
        }
    }

    private fun getPageContainer(): LinearLayout? =
        if (getChildCount() > 0) getChildAt(0) as? LinearLayout else null

    private fun scrollToPosition(scrollPos: Int) {
        runCatching {
            cancelActiveAnimation()
            scrollTo(scrollPos, 0)
            targetScrollX = scrollPos
        }
    }

    /**
     * Call after pages are shown, hidden, added or removed. It compares the old visible count with
     * a fresh one, realigns scrollX to the current page, repoints the edge copies and updates the
     * indicator dots. With no width yet it retries after the next frame; with no visible pages it
     * stops auto scroll.
     */
    fun onPagesChanged(deletedPageIndex: Int = -1) {
        runCatching {
            // Taken before visiblePageCount refreshes the list.
            val oldPageCount = visiblePageIndices.size
            val width = width
            if (width <= 0) { post { onPagesChanged(deletedPageIndex) }; return@runCatching }

            val newCount = visiblePageCount
            if (newCount <= 0) { stopAutoScroll(); return@runCatching }

            when {
                // Example: on page 4 when the count drops to 3, the view jumps to page 2 at 3 *
                // width.
                currentPage >= newCount -> {
                    currentPage = if (newCount > 0) newCount - 1 else 0
                    scrollToPosition((currentPage + 1) * width)
                }
                newCount < oldPageCount -> {
                    scrollToPosition((currentPage + 1) * width)
                }
                newCount > oldPageCount -> {
                    scrollToPosition((currentPage + 1) * width)
                }
            }

            updateEdgePages()

            onPageChanged?.invoke(currentPage, newCount)
            attachedIndicator?.updateDotCount(newCount, deletedPageIndex)

            // Another page has slid into the deleted slot, so its timer restarts with a full
            // delay.
            if (autoScrolling && currentPage == deletedPageIndex) {
                attachedIndicator?.currentDot = currentPage
                removeCallbacks(autoScrollRunnable)
                postDelayed(autoScrollRunnable, currentPageDelay)
            }
        }
    }

    /**
     * Saves the auto scroll state and current page for resumeAutoScroll, then stops the timer, the
     * animation and the indicator.
     */
    fun pauseAutoScroll() {
        runCatching {
            pendingRestore = true
            wasAutoScrolling = autoScrolling
            updatingPages = true
            autoScrolling = false
            removeCallbacks(autoScrollRunnable)
            savedPage = currentPage
            cancelActiveAnimation()
            attachedIndicator?.pauseAnimation()
            updatingPages = false
        }
    }

    fun resumeAutoScroll() {
        runCatching {
            if (!pendingRestore) return@runCatching
            pendingRestore = false
            updatingPages = true

            val count = visiblePageCount
            if (count <= 0) { updatingPages = false; return@runCatching }

            var page = savedPage
            // Clamps the saved page to the last visible one: a saved page 5 with 3 pages gives 2.
            if (page + 1 >= count) page = count - 1
            currentPage = page

            val width = width
            if (width > 0) scrollToPosition((currentPage + 1) * width)

            onPageChanged?.invoke(currentPage, count)
            attachedIndicator?.currentDot = currentPage

            // Keeps dot completions from advancing the page for 150 ms while the indicator
            // settles.
            postDelayed({ updatingPages = false }, 150)

            // Auto scroll restarts only if it was running at pause time, with the full delay of
            // the restored page.
            if (wasAutoScrolling) {
                autoScrolling = true
                removeCallbacks(autoScrollRunnable)
                postDelayed(autoScrollRunnable, currentPageDelay)
            }
        }
    }

/**
 * Detaches every callback and the indicator and drops the edge references; the edge views stay in
 * the container.
 */
fun releaseResources() {
    stopAutoScroll()
    cancelActiveAnimation()
    edgeAnimator?.cancel()
    activeAnimator = null
    edgeAnimator = null
    removeCallbacks(autoScrollRunnable)
    attachedIndicator?.resetProgress()
    attachedIndicator?.onDotCompleted = null
    attachedIndicator = null
    onPageChanged = null
    onPageClicked = null
    startEdgeView = null
    endEdgeView = null
    pageTransitioning = false
    updatingPages = false
}


    /**
     * Reschedules only when auto scroll is on; otherwise the timer stays stopped.
     */
    private fun restartAutoScrollWithDelay(delay: Long) {
        if (autoScrolling) {
            try {
                removeCallbacks(autoScrollRunnable)
                postDelayed(autoScrollRunnable, delay)
            } catch (_: Exception) {}
        }
    }
}
