/*
 * Continuation that, on resume, stores the incoming result, sets the sign bit of stateFlags, and
 * calls MainActivity.processAppListInBackground with itself, so that function receives this object
 * along with the fields below.
 */
package app.listeners

import android.content.pm.PackageManager
import com.zentenix.notchscreenview.activity.MainActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AppListContinuation(
    val activity: MainActivity,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var packageManager: PackageManager? = null
    var mainActivity: MainActivity? = null
    var appIterator: Iterator<*>? = null
    var index: Int = 0
    var result: Any? = null
    var stateFlags: Int = 0

    /**
     * The Result wrapper is stored as is, without unwrapping, so a failure reaches
     * processAppListInBackground through result.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // flag the continuation as resumed so the suspend function reuses it
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return activity.processAppListInBackground(this)
    }
}
