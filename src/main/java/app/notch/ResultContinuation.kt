/*
 * Holds the resume state for NotchLayoutAnimator.refresh. On resumption it stores the result, sets
 * label's sign bit to mark a resume, and re-enters refresh with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResultContinuation(val loader: NotchLayoutAnimator, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Integer.MIN_VALUE
        return loader.refresh(this)
    }
}
