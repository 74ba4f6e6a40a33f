/*
 * Continuation that records a resumed result, marks its label, and then restarts
 * owner.handleNdialOngoing(null, null) with itself as completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.call.notification

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateContinuation(
    val owner: CallNotificationMonitor,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // OR with Int.MIN_VALUE sets the sign bit and keeps the lower bits.
        this.label = this.label or Int.MIN_VALUE

        return suspend { owner.handleNdialOngoing(null, null) }.startCoroutineUninterceptedOrReturn(this)
    }
}
