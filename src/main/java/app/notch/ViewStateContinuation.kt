@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.notch

import android.content.Context
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ViewStateContinuation(val owner: NotchViewHolder, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var savedContext: Context? = null
    var view: Any? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resume of bindExpandedPanel with the saved context. savedContext
        // and view hold its locals.
        label = label or Int.MIN_VALUE
        return suspend { owner.bindExpandedPanel(savedContext!!) }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
