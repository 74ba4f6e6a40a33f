package app.notch

import android.os.SystemClock
import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import pointer.TimeoutOwner

object ElapsedTimerCoroutine {
    /**
     * Ticks once a second until cancelled. For example, a diff of 3,725,000 ms shows "1:02:05".
     * Hours are not wrapped, so 25 h shows "25:00:00".
     */
    suspend fun CoroutineScope.elapsed(startTime: Long) {
        while (isActive) {
            val diff = SystemClock.elapsedRealtime() - startTime
            val hours = diff / 3600000L
            val minutes = (diff / 60000L) % 60L
            val seconds = (diff / 1000L) % 60L
            val formatted = String.format("%d:%02d:%02d", hours, minutes, seconds)
            withContext(Dispatchers.Main, androidx.room.f_2(formatted, null, 3))
            delay(1000L)
        }
    }

    /**
     * Both times use the elapsedRealtime clock. At or past endTime the reset runs on Main and the
     * loop ends. Each tick also stores the text in pendingIslandText.
     */
    suspend fun CoroutineScope.countdown(endTime: Long) {
        while (isActive) {
            val diff = endTime - SystemClock.elapsedRealtime()
            if (diff <= 0L) {
                withContext(Dispatchers.Main, TimerResetCoroutine(2, null))
                return
            }
            val hours = diff / 3600000L
            val minutes = (diff / 60000L) % 60L
            val seconds = (diff / 1000L) % 60L
            val formatted = String.format("%d:%02d:%02d", hours, minutes, seconds)
            NotifHelper.pendingIslandText = formatted
            withContext(Dispatchers.Main, TimerTextUpdater(formatted, null))
            delay(1000L)
        }
    }

    /**
     * Waits timeMillis in total, then fails any pending continuation with a timeout exception.
     */
    suspend fun timeout(timeMillis: Long, timeoutOwner: TimeoutOwner) {
        delay(timeMillis - 1L)
        delay(1L)
        timeoutOwner.pendingContinuation?.resumeWith(Result.failure(PointerEventTimeoutCancellationException(timeMillis)))
    }
}
