/*
 * Holds the resume state for NotchLayoutAnimator.showBigCallLayout. When resumed, it marks its
 * label and restarts showBigCallLayout, passing itself as that call's continuation.
 */
package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ShowBigCallLayoutContinuation(
    val animator: NotchLayoutAnimator,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return (animator::showBigCallLayout).startCoroutineUninterceptedOrReturn(this)
    }
}
