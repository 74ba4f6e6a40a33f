/*
 * Resumes NotchController2.hideIslandViews: it keeps the delivered result, sets the label's sign
 * bit to mark a resume, and calls hideIslandViews again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.notch

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateContinuation(val owner: NotchController2, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.hideIslandViews(null, this)
    }
}
