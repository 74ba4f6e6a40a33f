/*
 * Two suspending loops turn a millisecond gap against SystemClock.elapsedRealtime into H:MM:SS
 * text once a second and update the UI on the main dispatcher. elapsed counts up from a start time
 * into the screen-recording label. countdown counts down to an end time, storing each value in
 * NotifHelper.pendingIslandText. When the end is reached, countdown calls timerResetCoroutine and
 * returns. Both keep running until their scope is cancelled.
 */
package app.notch

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

object ElapsedTimerCoroutine {

    /** The running screen-recording timer; cancelled before a new one starts. */
    @JvmField var timerJob: Job? = null

    /** Counts up from startTime (elapsedRealtime) until the job is cancelled. */
    suspend fun runTimer(startTime: Long) = coroutineScope { elapsed(startTime) }

    suspend fun CoroutineScope.elapsed(startTime: Long) {
        while (isActive) {
            val diff = SystemClock.elapsedRealtime() - startTime
            // Hours are not wrapped. For example, diff 3,725,000 ms gives hours 1, minutes 62 % 60
            // = 2 and seconds 3725 % 60 = 5, which formats as "1:02:05".
            val hours = diff / 3600000L
            val minutes = (diff / 60000L) % 60L
            val seconds = (diff / 1000L) % 60L
            val formatted = String.format("%d:%02d:%02d", hours, minutes, seconds)
            withContext(Dispatchers.Main) { NotchViews.screenRecordingTimeText?.text = formatted }
            // Each tick recomputes from the clock, so delay drift never builds up in the shown
            // text; delay is also where cancellation takes effect.
            delay(1000L)
        }
    }

    suspend fun CoroutineScope.countdown(endTime: Long) {
        while (isActive) {
            val diff = endTime - SystemClock.elapsedRealtime()
            // Once the end is reached or passed, the loop resets on the main thread and exits, so
            // no negative time is ever formatted.
            if (diff <= 0L) {
                withContext(Dispatchers.Main) { timerResetCoroutine() }
                return
            }
            val hours = diff / 3600000L
            val minutes = (diff / 60000L) % 60L
            val seconds = (diff / 1000L) % 60L
            val formatted = String.format("%d:%02d:%02d", hours, minutes, seconds)
            NotifHelper.pendingIslandText = formatted
            withContext(Dispatchers.Main) { TimerTextUpdater(formatted).invoke() }
            delay(1000L)
        }
    }
}
