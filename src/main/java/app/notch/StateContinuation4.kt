/*
 * Resumes NotchStateManager.updateMusicLayout after a suspension. It records the resumed value,
 * then restarts the call as a fresh suspend lambda bound to the original completion. Its result
 * comes back directly or as a suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation for NotchStateManager.updateMusicLayout
internal class StateContinuation4(val owner: NotchStateManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var savedManager: NotchStateManager? = null
    var savedInt = 0
    var result: Any? = null
    var label = 0
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit marks this continuation as resumed rather than as a first call.
        label = label or Integer.MIN_VALUE
        // savedInt holds the caller's argument across the suspension.
        return suspend { owner.updateMusicLayout(savedInt) }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
