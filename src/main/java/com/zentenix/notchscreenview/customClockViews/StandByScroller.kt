/*
 * Runs a three-slot pager that lays its three children side by side, or stacked when the
 * orientation attribute is nonzero, and keeps the current page in the middle slot so that both
 * neighbours are always present and the pages wrap around. A drag moves the scroll offset
 * directly. On release, the fling velocity or the nearest slot picks a direction, and navigate and
 * animateTo run an OverScroller animation toward an outer slot. A delayed settlePage then rotates
 * the logical page, reassigns the children to slots through arrangeViews, and jumps back to the
 * middle slot without animating. The animating, touching and pending-step fields are shared by
 * these paths and gate one another.
 */
package com.zentenix.notchscreenview.customClockViews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import com.zentenix.notchscreenview.R
import pager.PagerScrollHelper
import kotlin.math.abs

/**
 * Expects exactly three children in inflation order; with any other count onFinishInflate leaves
 * every slot empty, so nothing is measured or laid out.
 */
class StandByScroller(
    context: Context,
    attrs: AttributeSet?
) : ViewGroup(context, attrs) {

    /**
     * Each value maps to the physical slot that animateTo targets: PREVIOUS to slot 0, NONE to
     * slot 1 and NEXT to slot 2.
     */
    enum class Direction { PREVIOUS, NEXT, NONE }

    interface OnPageChangedListener {
        /**
         * Receives the logical page, 1 to 3, from settlePage or setPage.
         */
        fun onPageChanged(page: Int)
    }

    companion object {
        /**
         * Used both as the scroll duration and, plus 16 ms, as the delay before the settle runs.
         */
        const val ANIMATION_MS = 200L
        /**
         * Compared against velocities in pixels per second. A positive value means the finger
         * moved right or down, which leads to the previous page.
         */
        const val FLING_THRESHOLD = 1200f
    }

    private val scroller = OverScroller(context)
    private val touchSlop: Int
    private val maxFlingVelocity: Int

    private var velocityTracker: VelocityTracker? = null
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * 0 means horizontal; any other value read from the attribute means vertical.
     */
    private var orientation = 0
    private var firstPage: View? = null
    private var secondPage: View? = null
    private var thirdPage: View? = null
    /**
     * Children by physical slot: index 0 is left or top, 1 is the visible middle, and 2 is right
     * or bottom.
     */
    private val pageViews = arrayOfNulls<View>(3)

    /**
     * Logical page 1, 2 or 3, standing for firstPage, secondPage and thirdPage.
     */
    var currentPage: Int = 1
        private set

    private var pageListener: OnPageChangedListener? = null
    private var scrollListener: PagerScrollHelper.PagerScrollListener? = null

    private var animating = false
    private var touching = false

    /**
     * The direction of the running navigation and the number of steps left, counting the one
     * animating; navigate caps the count at 3.
     */
    private var pendingDirection: Direction? = null
    private var pendingSteps: Int = 0
    /**
     * Kept so that setPage can cancel the delayed settle.
     */
    private var settleTask: Runnable? = null

    init {
        val viewConfig = ViewConfiguration.get(context)
        touchSlop = viewConfig.scaledTouchSlop
        maxFlingVelocity = viewConfig.scaledMaximumFlingVelocity

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.StandByScroller, 0, 0)
            orientation = a.getInt(R.styleable.StandByScroller_orientation, 0)
            a.recycle()
        }
        // Clears the will-not-draw flag that a ViewGroup sets by default.
        setWillNotDraw(false)
    }

    /**
     * Unlike navigate, this ignores the call entirely while animating, so it never queues a step.
     */
    fun scrollToNext() {
        if (animating) return
        navigate(Direction.NEXT)
    }

    fun navigate(direction: Direction) {
        // While animating, repeated requests in the same direction are queued (up to 3 steps)
        if (animating) {
            if (pendingDirection == direction && pendingSteps < 3) {
                pendingSteps++
            }
            return
        }
        // Reports a non-touch scroll state before the animation starts, passing -1 as the second
        // argument.
        scrollListener?.onScrollStateChanged(false, -1)
        pendingDirection = direction
        pendingSteps = 1
        animateTo(direction)
    }

    fun animateTo(direction: Direction) {
        animating = true
        val targetPage = when (direction) {
            Direction.PREVIOUS -> 0
            Direction.NEXT -> 2
            Direction.NONE -> 1
        }
        // Example: with width 1080, NEXT gives slot 2 and position 2160, so from the centred
        // offset 1080 the scroller moves +1080 over 200 ms.
        val position = targetPage * (if (orientation == 0) width else height)
        if (orientation == 0) {
            val distance = position - scrollX
            // Already at the target, so the page settles at once and no delayed task is posted.
            if (distance == 0) { settlePage(targetPage); return }
            scroller.startScroll(scrollX, 0, distance, 0, ANIMATION_MS.toInt())
            postInvalidateOnAnimation()
        } else {
            val distance = position - scrollY
            if (distance == 0) { settlePage(targetPage); return }
            scroller.startScroll(0, scrollY, 0, distance, ANIMATION_MS.toInt())
            postInvalidateOnAnimation()
        }
        // The settle is timed rather than tied to the scroller finishing. The extra 16 ms leaves
        // about one frame for the last computeScroll.
        settleTask = Runnable { settlePage(targetPage) }.also { postDelayed(it, ANIMATION_MS + 16) }
    }

    fun settlePage(finalPhysical: Int) {
        // A finger is down, so the view stays where it is and animating is cleared to let the drag
        // take over; the page and slots are unchanged.
        if (touching) {
            animating = false
            return
        }
        // Landing on an outer slot rotates the logical page (1..3), then the middle slot is re-centred
        val page = currentPage
        // Example: on page 1, landing on slot 2 gives page 2 and landing on slot 0 gives page 3,
        // because arrangeViews put thirdPage in slot 0.
        when (finalPhysical) {
            0 -> currentPage = when (page) {
                1 -> 3
                3 -> 2
                else -> 1
            }
            2 -> currentPage = when (page) {
                1 -> 2
                2 -> 3
                else -> 1
            }
        }
        // Rearranging makes the page just reached the middle child, so jumping the offset back by
        // one axis size shows the same content with no visible jump.
        if (finalPhysical != 1) {
            arrangeViews()
            val axisSize = if (orientation == 0) width else height
            if (orientation == 0) scrollTo(axisSize, 0) else scrollTo(0, axisSize)
        }
        // A snap back to slot 1 leaves the page unchanged and notifies nobody.
        if (page != currentPage) pageListener?.onPageChanged(currentPage)

        // After snapBack, which sets the count to 0, this gives -1, so the else branch resets the
        // state.
        --pendingSteps
        if (pendingSteps > 0 && pendingDirection != null) {
            // Queued steps chain after a short delay. A touch arriving in between cancels the
            // whole queue, and a queue already cleared by setPage or a detach leaves nothing to run.
            postDelayed({
                pendingDirection?.let { if (!touching) animateTo(it) else { animating = false; pendingSteps = 0; pendingDirection = null } }
            }, 10)
        } else {
            animating = false
            pendingSteps = 0
            pendingDirection = null
        }
    }

    override fun computeScroll() {
        // While the scroller runs, each frame clamps its position to 0 through two axis sizes, the
        // full span of the three slots, and asks for another frame.
        if (scroller.computeScrollOffset()) {
            val clamped: Int
            if (orientation == 0) {
                clamped = scroller.currX.coerceIn(0, width * 2)
                if (clamped != scrollX) scrollTo(clamped, 0)
            } else {
                clamped = scroller.currY.coerceIn(0, height * 2)
                if (clamped != scrollY) scrollTo(0, clamped)
            }
            postInvalidateOnAnimation()
        }
    }

    /**
     * Animates back to the middle slot; a pending count of 0 makes the settle end the run.
     */
    fun snapBack() {
        pendingDirection = Direction.NONE
        pendingSteps = 0
        animateTo(Direction.NONE)
    }

    fun onFling(velocity: Float) {
        // A fast fling picks the direction; otherwise the nearest slot wins
        val destination: Direction
        if (velocity > FLING_THRESHOLD) {
            destination = Direction.PREVIOUS
        } else if (velocity < -FLING_THRESHOLD) {
            destination = Direction.NEXT
        } else {
            val axisSize = if (orientation == 0) width else height
            val offset = if (orientation == 0) scrollX else scrollY
            // Example: with width 1000, offset 1600 gives (1600 + 500) / 1000 = 2, which is NEXT,
            // while offset 1400 gives 1, which is NONE.
            val pagePos = ((offset + axisSize / 2) / axisSize).coerceIn(0, 2)
            destination = when (pagePos) {
                0 -> Direction.PREVIOUS
                2 -> Direction.NEXT
                else -> Direction.NONE
            }
        }
        if (destination == Direction.NONE) {
            // A navigation or settle that is already running is left alone on a slow release.
            if (!animating) {
                snapBack()
                scrollListener?.onScrollStateChanged(false, -1)
            }
        } else navigate(destination)
    }

    fun arrangeViews() {
        // Slots hold previous, current and next page in that order
        when (currentPage) {
            1 -> { pageViews[0] = thirdPage; pageViews[1] = firstPage; pageViews[2] = secondPage }
            2 -> { pageViews[0] = firstPage; pageViews[1] = secondPage; pageViews[2] = thirdPage }
            3 -> { pageViews[0] = secondPage; pageViews[1] = thirdPage; pageViews[2] = firstPage }
        }
        // The new layout places the children at their new slots.
        requestLayout()
    }

    /**
     * Either animates to the middle slot or jumps there at once.
     */
    fun snapToCurrentPage(smooth: Boolean) {
        val axisSize = if (orientation == 0) width else height
        if (smooth) animateTo(Direction.NONE)
        else {
            if (orientation == 0) scrollTo(axisSize, 0)
            else scrollTo(0, axisSize)
        }
    }

    /**
     * Each child fills exactly one viewport along the axis, so the content spans three axis sizes.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = width; val h = height
        if (orientation == 0) {
            pageViews[0]?.layout(0, 0, w, h)
            pageViews[1]?.layout(w, 0, w * 2, h)
            pageViews[2]?.layout(w * 2, 0, w * 3, h)
        } else {
            pageViews[0]?.layout(0, 0, w, h)
            pageViews[1]?.layout(0, h, w, h * 2)
            pageViews[2]?.layout(0, h * 2, w, h * 3)
        }
        // Outside an animation, every layout re-centres on the middle slot, which also covers size
        // changes.
        if (!animating) snapToCurrentPage(false)
    }

    /**
     * Uses the spec sizes whatever their mode and measures every page exactly at that size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        val sw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
        val sh = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        for (v in pageViews) v?.measure(sw, sh)
        setMeasuredDimension(w, h)
    }

    /**
     * Claims the gesture only for a drag along the scroll axis beyond the touch slop; after that,
     * the rest of the gesture goes to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x; lastTouchY = ev.y
                touching = true
                // Stops a leftover movement so a drag starts from where the view stands; a running
                // navigation keeps going.
                if (!animating) scroller.abortAnimation()
                ensureVelocityTracker()
                velocityTracker?.addMovement(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - lastTouchX)
                val dy = abs(ev.y - lastTouchY)
                if ((orientation == 0 && dx > touchSlop && dx > dy) ||
                    (orientation != 0 && dy > touchSlop && dy > dx)) {
                    // During an animation the gesture stays with the children.
                    if (animating) return false
                    // Resetting the reference point here stops the first drag step from jumping by
                    // the slop distance.
                    lastTouchX = ev.x; lastTouchY = ev.y
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                recycleVelocityTracker()
            }
        }
        return false
    }

    /**
     * Always returns true so that the whole gesture keeps arriving here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        ensureVelocityTracker()
        velocityTracker?.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                if (!animating) scroller.abortAnimation()
                lastTouchX = event.x; lastTouchY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
                scrollListener?.onScrollStateChanged(true, -1)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!animating) {
                    if (orientation == 0) {
                        // A finger moving left gives a positive dx, which pushes scrollX toward
                        // the next slot; any fraction is dropped by toInt.
                        val dx = (lastTouchX - event.x).toInt()
                        lastTouchX = event.x
                        if (dx != 0) {
                            val clamped = (scrollX + dx).coerceIn(0, width * 2)
                            if (clamped != scrollX) scrollTo(clamped, 0)
                        }
                    } else {
                        val dy = (lastTouchY - event.y).toInt()
                        lastTouchY = event.y
                        if (dy != 0) {
                            val clamped = (scrollY + dy).coerceIn(0, height * 2)
                            if (clamped != scrollY) scrollTo(0, clamped)
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                touching = false
                velocityTracker?.let {
                    // Units of 1000 give pixels per second, capped at the system maximum fling
                    // velocity.
                    it.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    onFling(if (orientation == 0) it.xVelocity else it.yVelocity)
                }
                recycleVelocityTracker()
            }
            MotionEvent.ACTION_CANCEL -> {
                touching = false
                // Returns to the middle slot unless a navigation owns the scroll.
                if (!animating) snapBack()
                recycleVelocityTracker()
            }
        }
        return true
    }

    fun ensureVelocityTracker() {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
    }
    fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * Emptying the queue means that a step chained after this finds no direction to run.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scroller.abortAnimation()
        recycleVelocityTracker()
        pendingSteps = 0
        pendingDirection = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount != 3) return
        firstPage = getChildAt(0)
        secondPage = getChildAt(1)
        thirdPage = getChildAt(2)
        arrangeViews()
    }

    fun setOnPageChangedListener(listener: OnPageChangedListener?) {
        pageListener = listener
    }

    fun setScrollListener(listener: PagerScrollHelper.PagerScrollListener) {
        scrollListener = listener
    }

    fun setPage(page: Int, smooth: Boolean = true) {
        // Only pages 1 to 3 are accepted. This cancels any queued steps and a running animation
        // with its settle, and notifies the listener directly.
        if (page < 1 || page >= 4 || page == currentPage) return
        scroller.abortAnimation()
        removeCallbacks(settleTask)
        pendingSteps = 0
        pendingDirection = null
        animating = false
        currentPage = page
        arrangeViews()
        // When the offset is already centred, the smooth path finds zero distance and settles at
        // once, so the new page appears on the next layout without a slide.
        snapToCurrentPage(smooth)
        pageListener?.onPageChanged(currentPage)
    }
}
