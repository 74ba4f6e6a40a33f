package ads

import android.content.Context

/** Starts the ad setup once, and runs ad steps once it is ready. */
object AdsInitializer {
    @JvmStatic
    fun initialize(context: Context) {
        AdInitializer.initialize(context)
    }

    @JvmStatic
    fun runTask(task: () -> Any?) {
        AdInitializer.runWhenReady { task() }
    }
}
