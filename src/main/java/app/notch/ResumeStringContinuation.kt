/*
 * Continuation for NotchLayoutAnimator.showSingleNotifLayout. Resuming records the result and sets
 * label's sign bit. It then reruns showSingleNotifLayout with the stored key, which may be null,
 * inside a suspend lambda that completes the parent continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SingleNotifLayoutContinuation(
    val owner: NotchLayoutAnimator,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
  var label: Int = 0
  var key: String? = null
  var result: Any? = null
  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return suspend { owner.showSingleNotifLayout(key) }.startCoroutineUninterceptedOrReturn(completion!!)
  }
}
