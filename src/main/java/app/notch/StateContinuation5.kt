/*
 * Continuation for AdHelper that, on resume, stores the result, sets the sign bit of label and
 * re-enters owner.refresh with itself.
 */
package app.notch

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateContinuation5(
    val owner: AdHelper,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.refresh(this)
    }
}
