/*
 * Resumes NotchStateManager.updateState. invokeSuspend stores the incoming result, flags the
 * resumption in label, and re-enters updateState with this object, which also carries a saved
 * pending reference.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.jvm.internal.ContinuationImpl

class UpdateStateContinuation(
    val owner: NotchStateManager,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {
    var pending: NotchStateManager? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this@UpdateStateContinuation.result = result.value
        // The sign bit tells the owner that it is being resumed.
        label = label or Int.MIN_VALUE
        return owner.updateState(this)
    }
}
