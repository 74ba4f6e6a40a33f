package app.listeners

import app.notch.coroutines.NotchSuspendLambda
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Mode 0 shows the loading views, runs the background load and then the main-thread update; other modes run the activity's app list loader.
class DisablePopupsLoader(private val activity: DisablePopupsActivity, private val mode: Int) {

    suspend fun run() {
                if (mode == 0) {
            loadBindings()
        } else {
            activity.loadAppList()
        }
            }

    private suspend fun loadBindings() {
        // The loading views are shown before any background work begins.
        activity.binding?.shimmerList?.visibility = android.view.View.VISIBLE
        activity.binding?.btnReset?.isActivated = false
        // withContext suspends until the IO block finishes, so the main-thread update always runs
        // after the load.
        withContext(Dispatchers.IO, NotchSuspendLambda(activity, null, 17))
        withContext(Dispatchers.Main, androidx.room.f_2(activity, null, 8))
            }
}
