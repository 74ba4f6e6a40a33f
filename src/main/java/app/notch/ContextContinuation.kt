@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.notch

import android.content.Context
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContextContinuation(val owner: NotchAnimator, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var savedContext: Context? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // savedContext keeps the local across suspension. The sign bit marks a resume; showStopWatch
        // runs again with the saved context and its result goes to the completion.
        label = label or Int.MIN_VALUE
        return suspend { owner.showStopWatch(savedContext!!) }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
