package tasks

import app.listeners.loadInstalledApps
import app.listeners.showAppList
import com.zentenix.notchscreenview.activity.BlockedNotificationAppsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The two stages of loading the blocked-notification app list: mode 0 collects the apps (run on
 * IO), any other mode shows them (run on Main).
 */
class BlockedAppsTask(
    private val activity: BlockedNotificationAppsActivity,
    private val completion: Continuation<Any?>?,
    private val mode: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (mode) {
            0 -> loadInstalledApps(activity)
            else -> showAppList(activity)
        }
        return Unit
    }
}
