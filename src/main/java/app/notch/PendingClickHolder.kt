package app.notch

import android.os.Handler

/** The delayed click animation of the notification views and the time of the last click. */
object PendingClickHolder {
    @JvmField var mainHandler: Handler? = null
    @JvmField var animationHelper: Runnable? = null
    /** System.currentTimeMillis of the last click. */
    @JvmField var lastClickTime = 0L
}
