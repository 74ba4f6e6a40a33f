package pager

/** Scroll reporting of the stand-by clock pagers. */
object PagerScrollHelper {

    /**
     * Told when the user starts dragging a clock pager (isDragging true, value -1) and when it
     * settles (isDragging false, value = the page it settled on, or -1 when unknown).
     */
    interface PagerScrollListener {
        fun onScrollStateChanged(isDragging: Boolean, value: Int)
    }
}
