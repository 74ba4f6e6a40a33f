/*
 * Resume point for AudioHolder.scan. It stores the resumed result, sets the top bit of flags, and
 * calls scan again with two nulls and itself, returning scan's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ScannerContinuation(completion: Continuation<Any?>) : ContinuationImpl(completion) {
    var scanner: AudioHolder? = null
    var context: Context? = null
    var startTime: Long = 0
    var result: Any? = null
    var flags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        flags = flags.or(Int.MIN_VALUE)
        return AudioHolder.scan(null, null, this)
    }
}
