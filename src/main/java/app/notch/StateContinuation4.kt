@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation for NotchStateManager.updateMusicLayout
class StateContinuation4(val owner: NotchStateManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var savedManager: NotchStateManager? = null
    var savedInt = 0
    var result: Any? = null
    var label = 0
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit marks this continuation as resumed, so updateMusicLayout reuses it
        // instead of wrapping a new one.
        label = label or Integer.MIN_VALUE
        // On resume the 0 argument is not the caller's value; the state machine resumes from this
        // continuation's label.
        return owner.updateMusicLayout(0, this)
    }
}
