/*
 * Continuation for NotifTextStyler.buildNotifText. Resuming records the result and sets label's
 * sign bit. It then calls buildNotifText again with all five value arguments null and itself as
 * the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.text.SpannableStringBuilder
import kotlin.coroutines.jvm.internal.ContinuationImpl

class NotifTextContinuation(
    val owner: NotifTextStyler,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
  var label: Int = 0
  var builder: SpannableStringBuilder? = null
  var result: Any? = null
  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return owner.buildNotifText(null, null, null, null, null, this)
  }
}
