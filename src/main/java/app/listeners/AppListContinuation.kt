package app.listeners

import android.content.pm.PackageManager
import com.zentenix.notchscreenview.activity.MainActivity
import ed.c_2
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Fields carry state between resumptions of processAppListInBackground.
 */
class AppListContinuation(
    val activity: MainActivity,
    completion: c_2<Any?>
) : ContinuationImpl(completion) {
    var packageManager: PackageManager? = null
    var mainActivity: MainActivity? = null
    var appIterator: Iterator<*>? = null
    var index: Int = 0
    var result: Any? = null
    var stateFlags: Int = 0

    public override fun invokeSuspend(value: Any?): Any? {
        // The resumed value is stored before re-entry so the function can read it.
        this.result = value
        // flag the continuation as resumed so the suspend function reuses it
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return activity.processAppListInBackground(this)
    }
}
