/*
 * Continuation for NotchViewHolder that, on resume, stores the result and starts
 * NotchViews.addViewInOrder with the stored layout value and a themed wrapper around the
 * accessibility service's context; its outcome goes to the outer completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.widget.RelativeLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LayoutSetupContinuation(
    val owner: NotchViewHolder,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0
    var relSmallNotifLayout: RelativeLayout? = null
    /**
     * Stays 0 unless the caller assigns it before resuming.
     */
    var layout: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return suspend {
            NotchViews.addViewInOrder(layout, ContextThemeWrapper(MyAccesibilityService.context, R.style.Theme_ZenteNix))
        }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
