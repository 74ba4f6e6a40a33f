package notch

import android.content.Context
import android.os.SystemClock
import app.notch.AutoHideState

/**
 * The island's auto-hide countdown as the VoIP / music jobs drive it: the countdown runs from
 * AutoHideState.autoHideTimestamp (elapsedRealtime; -1 means nothing pending).
 */
object AutoSlideHelper {

    /** Restarts the countdown from now, as after any other change of the small layout. */
    fun resetAutoSlide(context: Context?) {
        AutoHideState.autoHideTimestamp = SystemClock.elapsedRealtime()
    }

    /** Stops the pending auto-hide; with [restart] the countdown starts over from now instead. */
    fun stopAutohide(restart: Boolean) {
        AutoHideState.autoHideTimestamp = if (restart) SystemClock.elapsedRealtime() else -1L
    }
}
