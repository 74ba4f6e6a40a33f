package app.notch

import android.widget.RelativeLayout
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LayoutSetupContinuation(
    val owner: NotchViewHolder,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0
    /**
     * These fields hold values across a suspension so the owner can restore them.
     */
    var relSmallNotifLayout: RelativeLayout? = null
    var layout: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The sign bit marks a resume rather than a new call to addViewInOrder.
        label = label or Int.MIN_VALUE
        return owner.addViewInOrder(0, null, this)
    }
}
