package notch

import android.os.Handler
import android.os.Looper

/**
 * Call timers of the ongoing-call island: seconds of the current call, of the outgoing call and
 * the last shown duration, and the one-second tick that drives them.
 */
object AudioHolder {
    @JvmField var isAnimating = false
    @JvmField var callSeconds = 0
    @JvmField var outgoingCallSeconds = 0
    @JvmField var lastCallSeconds = 0
    @JvmField var handler: Handler? = null
    /** The tick to run again one second later; set by the call timer. */
    @JvmField var tick: Runnable? = null

    /** Posts [tick] one second from now on the main thread. */
    fun scheduleNextTick() {
        val next = tick ?: return
        val h = handler ?: Handler(Looper.getMainLooper()).also { handler = it }
        h.postDelayed(next, 1000L)
    }
}
