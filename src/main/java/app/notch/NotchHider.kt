package app.notch

import android.view.View

/** Hides single island groups, and readies a layout that is about to be shown without animation. */
object NotchHider {
    /** Alarm group; flags as in hideWithFlags (bit 1: keep the notch expanded). */
    fun hideAlarm(flags: Int) = hideWithFlags(flags)

    /** Stopwatch group; flags as in hideStopWatchGroup. */
    fun hideStopwatch(flags: Int) = hideStopWatchGroup(flags)

    /** Stops running fades and moves the layout back in place at full opacity. */
    fun prepareForShow(layout: View?) {
        layout ?: return
        layout.animate().cancel()
        layout.clearAnimation()
        layout.alpha = 1f
        layout.translationX = 0f
        layout.translationY = 0f
    }
}
