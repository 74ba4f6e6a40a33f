/*
 * On resumption, this continuation stores the delivered result, sets label's sign bit and calls
 * CallSuspension.suspendAndThrow with itself, then reports the call as suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package net.eltaria

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)

    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        CallSuspension.suspendAndThrow(null, this)
        return CoroutineSingletons.COROUTINE_SUSPENDED
    }
}
