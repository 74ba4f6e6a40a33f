package notch

import android.os.Handler

/** The handler and the runnable of the pending delayed call-entry step, so it can be cancelled. */
object StorageUtils {
    @JvmField var handler: Handler? = null
    @JvmField var pendingRunnable: Runnable? = null
}
