/*
 * Holds the suspended state of NotchViewHolder.attachViews, including a saved Context and outer
 * state; on resume it stores the result and calls attachViews again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.content.Context
import androidx.appcompat.view.d_2
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of NotchViewHolder.attachViews
internal class AttachContinuation(val owner: NotchViewHolder, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var label: Int = 0
    var outerState: d_2? = null
    var result: Any? = null
    var savedContext: Context? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the sign bit while keeping the low label bits.
        this.label = this.label or Int.MIN_VALUE
        return owner.attachViews(null, this)
    }
}
