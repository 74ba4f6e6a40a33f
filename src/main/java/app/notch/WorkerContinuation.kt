/*
 * Continuation for NotchAnimator that, on resume, stores the result, flags label and starts
 * owner.updateCutCallFlag with this continuation, not the outer completion, as its completion.
 */
package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class WorkerContinuation(
    val owner: NotchAnimator,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return (owner::updateCutCallFlag).startCoroutineUninterceptedOrReturn(this)
    }
}
