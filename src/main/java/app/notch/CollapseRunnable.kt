package app.notch

import android.os.SystemClock
import android.widget.RelativeLayout

/**
 * Collapse timeout, posted 2000 ms after a collapse started at [startTime]. When nothing touched
 * the island since then (no later expand or collapse), the container is put back at rest: its
 * translation cleared and the stamp of the last collapse set.
 */
class CollapseRunnable(private val startTime: Long, private val layoutContainer: RelativeLayout?) : Runnable {
    override fun run() {
        try {
            if (AnimationState.lastInteractionTime > startTime) return
            layoutContainer?.let {
                if (!AnimationState.keepTranslation) {
                    it.translationX = 0f
                    it.translationY = 0f
                }
            }
            NotchAnimHelper.lastCollapseTime = SystemClock.elapsedRealtime()
        } catch (ignored: Exception) {
        }
    }
}
