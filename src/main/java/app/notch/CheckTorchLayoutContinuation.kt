package app.notch

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds the suspended state of manager.checkTorchLayout between resumptions; result and label
 * carry it.
 */
internal class CheckTorchLayoutContinuation(
    val manager: NotchStateManager,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The sign bit marks a resume, so checkTorchLayout continues from label instead of
        // starting over.
        this.label = this.label or Int.MIN_VALUE
        return manager.checkTorchLayout(this)
    }
}
