@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.notch

import android.content.Context
import androidx.appcompat.view.d_2
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ViewStateContinuation(val owner: NotchViewHolder, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var context: Context? = null
    var view: d_2? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resume of bindExpandedPanel with a null first argument. context and
        // view hold its locals.
        label = label or Int.MIN_VALUE
        return owner.bindExpandedPanel(null, this)
    }
}
