@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.notch

import android.content.Context
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContextContinuation(val owner: NotchAnimator, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var context: Context? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // context keeps the local across suspension. The sign bit marks a resume of showStopWatch
        // with a null first argument.
        label = label or Int.MIN_VALUE
        return owner.showStopWatch(null, this)
    }
}
