package app.notch

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds the suspended state of animator.showWeather, including the context kept across suspension.
 */
internal class ShowWeatherContinuation(
    val animator: NotchAnimator,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var context: Context? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        // The sign bit marks a resume. The null argument is passed because the saved state lives
        // in this continuation.
        return animator.showWeather(null, this)
    }
}
