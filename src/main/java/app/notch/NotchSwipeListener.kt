package app.notch

import kotlinx.coroutines.delay

/**
 * Swipe state of the big island shared with the layout animator: which way the current
 * notification was swiped and whether a swipe is still running. The collapse animations wait for
 * a running swipe to end before they start.
 */
object NotchSwipeListener {
    @JvmField var isSwiping = false
    @JvmField var isSwipeDownRight = false
    @JvmField var isSwipeDownLeft = false
    @JvmField var isSwipePlus = false
    @JvmField var customNotif = false

    /** Suspends while a swipe is running, checking every 20 ms. */
    suspend fun awaitSwipeEnd() {
        while (isSwiping) delay(20L)
    }
}
