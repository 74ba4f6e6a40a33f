package weather

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry point to execute a full weather refresh.
 *
 * Executes:
 *   - Weather + location API calls on the IO dispatcher
 *   - WeatherErrorHandler on the main dispatcher if they fail
 *   - Clears the view model's refresh flag in every case
 */
class WeatherRefreshLauncher(
    private val viewModel: WeatherViewModel,
    private val latitude: Double,
    private val longitude: Double,
    private val notify: Boolean,
    private val onResult: ((String) -> Unit)?
) {
    suspend fun launch() {
        try {
            // Only the network work runs on IO; the UI update and error handling switch back to
            // Main.
            withContext(Dispatchers.IO) {
                WeatherRefreshJob(viewModel, latitude, longitude, notify, onResult).run()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                WeatherErrorHandler(e, notify, onResult, viewModel).handle()
            }
        } finally {
            // Runs after success, failure or cancellation alike.
            viewModel.refreshHidden = false
        }
    }
}
