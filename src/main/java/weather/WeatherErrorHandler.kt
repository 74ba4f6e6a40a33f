package weather

import android.view.View
import app.notch.BannerController
import app.notch.NotchViewHolder
import com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.RefreshState
import java.net.UnknownHostException

/**
 * Handles all exceptions thrown during weather refresh.
 *
 * Sends error callbacks to the UI, notifies the refresh callback,
 * restores the banner's refresh views, posts the SHOW refresh state
 * and removes the refresh job.
 */
class WeatherErrorHandler(
    private val error: Exception,
    private val notify: Boolean,
    private val onResult: ((String) -> Unit)?,
    private val viewModel: WeatherViewModel
) {
    suspend fun handle() {

        // ---- UI error callback ----
        if (error is UnknownHostException) {
            if (notify) onResult?.invoke("Failed Internet")
        } else {
            if (notify) onResult?.invoke("Failed Unknown")
        }


        // Event 1 here; the success path sends 0.
        viewModel.refreshCallback?.onEvent(1)
        // Views are restored only during a banner refresh; unlike the success path, isRefreshing
        // is left unchanged here.
        if (BannerController.isRefreshing) {
            NotchViewHolder.bigWeatherProgressBar?.visibility = View.GONE
            NotchViewHolder.bigWeatherRefreshImage?.visibility = View.VISIBLE
        }
        // ---- Show refresh state ----
        viewModel.refreshStateData.postValue(
            RefreshState.SHOW
        )

        // ---- Remove refresh job ----
        viewModel.refreshJob?.cancel()
        viewModel.refreshJob = null
    }
}
