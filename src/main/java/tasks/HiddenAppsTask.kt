package tasks

import app.listeners.HideNotchAppsLoader
import com.zentenix.notchscreenview.activity.HideNotchAppActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The two stages of loading the hide-notch app list: mode 0 collects the apps (run on IO), any
 * other mode shows them (run on Main).
 */
class HiddenAppsTask(
    private val activity: HideNotchAppActivity,
    private val completion: Continuation<Any?>?,
    private val mode: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = HideNotchAppsLoader(activity, mode).run()
}
