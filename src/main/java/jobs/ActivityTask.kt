package jobs

import android.app.Activity
import app.keywords.AppPrefs
import app.listeners.ActivityCallbacks
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import kotlinx.coroutines.CoroutineScope

/**
 * Main-thread steps started for an activity, chosen by kind. Kind 20 (the update check that ends
 * every remote-config path at startup): the app update manager is created and kept in
 * AppPrefs.appUpdateManager, where BaseActivity.onResume queries it again, and the update info is
 * asked for at once; ActivityCallbacks closes a shown update dialog when no update is offered.
 */
class ActivityTask(private val activity: Activity, private val kind: Int) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Nothing is asked for a screen that is already going away.
        if (activity.isFinishing || activity.isDestroyed) return Unit
        val manager = AppUpdateManagerFactory.create(activity)
        AppPrefs.appUpdateManager = manager
        manager.a().addOnSuccessListener(ActivityCallbacks(activity))
        return Unit
    }
}
