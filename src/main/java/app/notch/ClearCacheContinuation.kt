package app.notch

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ClearCacheContinuation(
    val owner: NotchLayoutAnimator,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Setting the sign bit marks a resume, so showTimerLayout continues from this
        // continuation's saved label.
        label = label or Int.MIN_VALUE
        return owner.showTimerLayout(this)
    }
}
