/*
 * Continuation tied to NotchAnimator.showMultiNotif. Resuming saves the result and sets label's
 * sign bit. It then runs showMultiNotif(null) in a new suspend lambda whose completion is the
 * parent continuation, not this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class MultiNotifContinuation(
    val owner: NotchAnimator,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
  var label: Int = 0
  var result: Any? = null
  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return suspend { owner.showMultiNotif(null) }.startCoroutineUninterceptedOrReturn(completion!!)
  }
}
