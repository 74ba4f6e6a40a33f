/*
 * Holds the resume state for NotchStateManager.checkTorchLayout. On resume, invokeSuspend stores
 * the result, sets the label's sign bit, and runs checkTorchLayout again on the completion
 * continuation. It returns that call's value or the suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CheckTorchLayoutContinuation(
    val manager: NotchStateManager,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return suspend { manager.checkTorchLayout() }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
