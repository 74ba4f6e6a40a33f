@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class MainScreenContinuation(private val owner: NotchViewHolder, completion: Continuation<Any?>) : ContinuationImpl(completion) {
    var context: Context? = null
    var actionMode: androidx.appcompat.view.d_2? = null
    var result: Any? = null
    var flags: Int = 0

    /**
     * Stores the resumed result, sets the top bit of flags, then calls showBluetoothNotch again
     * with null as its first argument.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        flags = flags.or(Int.MIN_VALUE)
        return owner.showBluetoothNotch(null, this)
    }
}
