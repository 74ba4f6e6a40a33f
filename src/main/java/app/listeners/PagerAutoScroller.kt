/*
 * Moves the premium activity's slide pager forward one page every 4 seconds, wrapping back to the
 * first page. It skips steps while isSlideScrollPaused is set and stops once the scope is
 * inactive.
 */
package app.listeners

import kotlinx.coroutines.isActive

class PagerAutoScroller(
    private val pageCount: Int,
    private val activity: com.zentenix.notchscreenview.activity.PremiumActivity
) {
    suspend fun run(scope: kotlinx.coroutines.CoroutineScope) {
        if (!scope.isActive) return
        kotlinx.coroutines.delay(4000L)
        while (true) {
            if (!activity.isSlideScrollPaused) {
                val pager = activity.slidePager
                if (pager != null) {
                    // With pageCount 3, item 2 goes to 0. A pageCount of 0 makes the modulo throw
                    // ArithmeticException.
                    val nextItem = (pager.currentItem + 1) % pageCount
                    activity.slidePager?.setCurrentItem(nextItem, true)
                }
            }
            if (!scope.isActive) break
            kotlinx.coroutines.delay(4000L)
        }
    }
}
