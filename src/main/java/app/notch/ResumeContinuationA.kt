/*
 * Continuation for NotchStateManager.showWhenAllHidden. Resuming saves the result and sets label's
 * sign bit (Int.MIN_VALUE), keeping the lower bits. It then restarts showWhenAllHidden with this
 * object as continuation, returning its result or the suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ShowWhenAllHiddenContinuation(
    val owner: NotchStateManager,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
  var label: Int = 0
  var result: Any? = null
  var pendingOwner: NotchStateManager? = null

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return (owner::showWhenAllHidden).startCoroutineUninterceptedOrReturn(this)
  }
}
