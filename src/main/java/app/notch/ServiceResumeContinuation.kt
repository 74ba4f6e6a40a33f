/*
 * Keeps the label and last result for Coordinator.resumeService while it is suspended; resuming
 * records the result, sets the label's sign bit and calls resumeService again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of Coordinator.resumeService
class ServiceResumeContinuation(val owner: Coordinator, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = this.label or Int.MIN_VALUE
        return owner.resumeService(this)
    }
}
