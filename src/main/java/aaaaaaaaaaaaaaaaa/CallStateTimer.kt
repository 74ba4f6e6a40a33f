package aaaaaaaaaaaaaaaaa

import android.os.SystemClock

/**
 * Times the phone call in progress: started on ringing and again when the call goes off-hook, so
 * an answered call is timed from the moment it was picked up.
 */
object CallStateTimer {
    @JvmStatic
    var startedAt: Long = 0L
        private set

    fun onCallStarted() {
        startedAt = SystemClock.elapsedRealtime()
    }

    /** Seconds since the last start, 0 when no call was started. */
    fun elapsedSeconds(): Long =
        if (startedAt == 0L) 0L else (SystemClock.elapsedRealtime() - startedAt) / 1000L

    fun reset() {
        startedAt = 0L
    }
}
