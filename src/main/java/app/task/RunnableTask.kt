package app.task

import com.zentenix.notchscreenview.service.ServiceAction

/** Runs one of several actions on [data], chosen by [type]. */
class RunnableTask(@JvmField val data: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        // The data is cast to the type the branch expects, so a mismatched type and data pair throws
        // ClassCastException.
        when (type) {
            // Kinds 0 and 2-28 (lottie, material text fields, billing, yandex div, appmetrica, compose
            // host view) are library internals no app code starts; left out.
            1 -> {
                val data: ServiceAction = data as ServiceAction
                data.invoke()
            }
        }
    }
}
