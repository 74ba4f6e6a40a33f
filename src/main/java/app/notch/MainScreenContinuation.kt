@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class MainScreenContinuation(private val owner: NotchViewHolder, completion: Continuation<Any?>) : ContinuationImpl(completion) {
    var savedContext: Context? = null
    var actionMode: androidx.appcompat.view.ContextThemeWrapper? = null
    var result: Any? = null
    var flags: Int = 0

    /**
     * Stores the resumed result, sets the top bit of flags, then runs showBluetoothNotch again
     * with the saved context, handing its result to the completion.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        flags = flags.or(Int.MIN_VALUE)
        return suspend { owner.showBluetoothNotch(savedContext!!) }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
