/*
 * Resume point for NotchAnimator.showScreenRecording. It stores the resumed result, sets the top
 * bit of flags, then starts owner.showScreenRecording uninterceptedly with this object as its
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ShowScreenRecordingContinuation(private val owner: NotchAnimator, completion: Continuation<Any?>) : ContinuationImpl(completion) {
    var result: Any? = null
    var flags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        flags = flags.or(Int.MIN_VALUE)
        return (owner::showScreenRecording).startCoroutineUninterceptedOrReturn(this)
    }
}
