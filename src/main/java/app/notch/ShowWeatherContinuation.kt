@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.content.Context
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds the suspended state of animator.showWeather, including the context (savedContext) kept across suspension.
 */
internal class ShowWeatherContinuation(
    val animator: NotchAnimator,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var savedContext: Context? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        // The sign bit marks a resume. showWeather runs again with the context saved in this
        // continuation.
        return suspend { animator.showWeather(savedContext!!) }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
