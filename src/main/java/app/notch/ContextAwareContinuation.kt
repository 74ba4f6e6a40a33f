@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.content.Context
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Saved locals of NotchController.updateNotchLayout. On resume the method runs again with the saved
 * context and visibility, and its result goes to the completion.
 */
internal class ContextAwareContinuation(
    val owner: NotchController,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {
    var savedContext: Context? = null
    var pending: Any? = null
    var isVisible: Boolean = false
    var isExpanded: Boolean = false
    var isCollapsed: Boolean = false
    var widthIndex: Int = 0
    var heightIndex: Int = 0
    var offsetX: Int = 0
    var offsetY: Int = 0
    var radius: Int = 0
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit tells the owner that it is being resumed.
        label = label or Int.MIN_VALUE
        return suspend { owner.updateNotchLayout(savedContext!!, isVisible) }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
