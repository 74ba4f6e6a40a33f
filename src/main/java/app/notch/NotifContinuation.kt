/*
 * Resumption point for NotifHelper.updateTimerOverlay. invokeSuspend records the delivered result,
 * sets the sign bit of label, and starts updateTimerOverlay again with this object as its
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class NotifContinuation(
    val owner: NotifHelper,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this@NotifContinuation.result = result.value
        // The sign bit tells the owner that it is being resumed.
        label = label or Int.MIN_VALUE
         return (owner::updateTimerOverlay).startCoroutineUninterceptedOrReturn(this)
    }
}
