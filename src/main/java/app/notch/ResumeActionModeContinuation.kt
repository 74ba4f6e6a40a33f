/*
 * Holds the suspended state of NotchViewHolder.bindOtherCallViews. On resume it stores the result,
 * sets label's sign bit and calls bindOtherCallViews again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import androidx.appcompat.view.d_2
import kotlin.coroutines.jvm.internal.ContinuationImpl

class OtherCallViewsContinuation(
    val owner: NotchViewHolder,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
  var label: Int = 0
  var mode: d_2? = null
  var result: Any? = null
  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return owner.bindOtherCallViews(null, this)
  }
}
