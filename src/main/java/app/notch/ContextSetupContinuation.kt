package app.notch

import android.content.Context
import androidx.appcompat.view.d_2
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContextSetupContinuation(
    val owner: NotchViewHolder,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0
    /**
     * These fields hold values across a suspension so the owner can restore them.
     */
    var context: Context? = null
    var actionMode: d_2? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The sign bit marks a resume rather than a new call to bindTimerViews.
        label = label or Int.MIN_VALUE
        return owner.bindTimerViews(null, this)
    }
}
