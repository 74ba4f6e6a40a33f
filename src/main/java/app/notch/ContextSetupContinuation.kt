/*
 * Continuation for NotchViewHolder that, on resume, stores the result, sets the sign bit of label
 * and runs owner.bindTimerViews with the saved context, passing the outcome to the outer
 * completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContextSetupContinuation(
    val owner: NotchViewHolder,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0
    var savedContext: Context? = null
    var actionMode: ContextThemeWrapper? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // savedContext must be assigned before this continuation is resumed, or the !! throws.
        return suspend { owner.bindTimerViews(savedContext!!) }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
