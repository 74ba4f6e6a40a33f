/*
 * invokeSuspend stores the incoming value in result and ORs Int.MIN_VALUE into resumeState,
 * setting its sign bit. It then returns whatever owner.process(null) returns.
 */
package app.notch

import android.content.Context

// Continuation that re-enters NotchController.process when resumed
class SuspendRetryContinuation(private val owner: NotchController) {

    private var value: Any? = null
    private var context: Context? = null
    private var result: Any? = null
    private var resumeState = 0

    suspend fun invokeSuspend(value: Any?): Any? {
        this.result = value
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return owner.process(null)
    }
}
