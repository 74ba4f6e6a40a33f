package app.listeners

import com.zentenix.notchscreenview.activity.DisablePopupsActivity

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
        // The IO load and the main-thread update are the activity's loadAppList, which switches
        // to Dispatchers.IO for the load and shows the list afterwards.
        activity.loadAppList()
            }
}
