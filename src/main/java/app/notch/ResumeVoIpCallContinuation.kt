/*
 * Continuation for VoipCallHandler.resumeCall. Resuming stores the result and sets label's sign
 * bit. It then calls resumeCall with two null arguments and itself, returning whatever that call
 * returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallAppsEnum
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeCallContinuation(
    val owner: VoipCallHandler,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
  var label: Int = 0
  var callApp: VoIPCallAppsEnum? = null
  var result: Any? = null
  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return owner.resumeCall(null, null, this)
  }
}
