/*
 * Fetches location and weather for one coordinate pair at the same time, then passes both results
 * to WeatherStateUpdater on the main thread. If either request or cast fails, coroutineScope
 * cancels the other request and rethrows from run, and WeatherRefreshLauncher then routes the
 * error to WeatherErrorHandler.
 */
package weather

import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationResponse
import com.zentenix.notchscreenview.weatherpkgs.apiService.WeatherData
import com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.UpdateType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class WeatherRefreshJob(
    private val viewModel: WeatherViewModel,
    private val latitude: Double,
    private val longitude: Double,
    private val notify: Boolean,
    private val onResult: ((String) -> Unit)?
) {
    suspend fun run() {
        coroutineScope {
            // Both requests are started before either result is awaited
            val locationRequest = async {
                WeatherFetchTask(0, viewModel, latitude, longitude).fetch()
            }
            val weatherRequest = async {
                WeatherFetchTask(1, viewModel, latitude, longitude).fetch()
            }

            // Kind 0 yields the location and kind 1 yields the weather.
            val location = locationRequest.await() as LocationResponse
            val shared = weatherRequest.await() as WeatherData

            viewModel.updateType = UpdateType.UPDATE
            // WeatherRefreshLauncher runs this on Dispatchers.IO, but the updater calls LiveData
            // setValue, which must run on the main thread.
            withContext(Dispatchers.Main) {
                WeatherStateUpdater(viewModel, shared, location, notify, onResult).update()
            }
        }
    }
}
