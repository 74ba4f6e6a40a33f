/*
 * Holds the label, last result and saved values of Worker2.process while it is suspended; resuming
 * stores the result and calls process again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of Worker2.process
class ResumeStateMachine(val owner: Worker2, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null
    var stateA: Any? = null
    var stateB: Any? = null
    var intState: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the sign bit while keeping the low label bits.
        this.label = this.label or Int.MIN_VALUE
        return owner.process(this)
    }
}
