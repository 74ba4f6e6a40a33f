/*
 * Continuation for NotchLayoutAnimator that, when resumed, stores the result and starts
 * owner.showTimerLayout() as a new suspend call whose outcome goes to the outer completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ClearCacheContinuation(
    val owner: NotchLayoutAnimator,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // completion!! throws if no completion was supplied to the constructor.
        return suspend { owner.showTimerLayout() }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
