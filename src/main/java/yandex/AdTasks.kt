package yandex

import android.os.Handler
import android.os.Looper
import ads.AdCompletionCallback

/** Runs ad steps on the main thread. */
object AdTasks {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(task: AdCompletionCallback) {
        handler.post { task.onComplete() }
    }
}
