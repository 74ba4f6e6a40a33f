/*
 * Runs one of two network calls, chosen by kind: 0 reverse-geocodes the coordinates through the
 * dispatcher's LocationApiService, and any other value requests weather from the repository's
 * WeatherApiService.
 */
package weather

import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationApiService
import com.zentenix.notchscreenview.weatherpkgs.apiService.WeatherApiService

class WeatherFetchTask(
    private val kind: Int,
    private val viewModel: WeatherViewModel,
    private val latitude: Double,
    private val longitude: Double
) {
    /**
     * The two branches return different types, so callers cast the result: WeatherRefreshJob
     * expects LocationResponse for kind 0 and WeatherData for kind 1.
     */
    suspend fun fetch() = when (kind) {
        0 -> (viewModel.dispatcher.api as LocationApiService).reverseGeocode(
            latitude, longitude, "en"
        )
        else -> (viewModel.repository.service as WeatherApiService).getWeather(
            latitude, longitude,
            "temperature_2m,precipitation,windspeed_10m,weathercode,is_day",
            "temperature_2m,precipitation,windgusts_10m,weathercode,is_day",
            "sunrise,sunset",
            "auto",
            24
        )
    }
}
