/*
 * Resumes a suspended NotchStateManager.checkAlarmLayout call: it stores the delivered result,
 * sets the label's sign bit to mark a resume, and restarts checkAlarmLayout with itself as
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class OwnerContinuation(val owner: NotchStateManager, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return (owner::checkAlarmLayout).startCoroutineUninterceptedOrReturn(this)
    }
}
