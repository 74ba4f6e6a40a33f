package weather

import android.os.SystemClock
import app.notch.BannerController
import app.notch.LottieRetryLambda
import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationResponse
import com.zentenix.notchscreenview.weatherpkgs.apiService.WeatherData
import com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.RefreshState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import weather2.WeatherIconMapper
import weather2.WeatherInput

/**
 * Applies the fetched weather results to the ViewModel's LiveData and UI state,
 * then stops the refresh loader.
 *
 * Performs:
 *   - Parses sunrise/sunset times
 *   - Stores hourly forecast values
 *   - Builds WeatherInfo via WeatherIconMapper
 *   - Updates weatherLiveData
 *   - Callback to weather result listener
 *   - Hides loading spinner
 *   - Resets banner state flags
 */
class WeatherStateUpdater(
    private val viewModel: WeatherViewModel,
    private val weatherData: WeatherData,
    private val locationResponse: LocationResponse,
    private val notify: Boolean,
    private val onResult: ((String) -> Unit)?
) {
    /**
     * WeatherRefreshJob runs this on Dispatchers.Main, so weatherLiveData.setValue below applies
     * at once, while refreshStateData is updated with postValue.
     */
    suspend fun update() {

        // ---- Parse sunrise / sunset ----
        val times = weatherData.daily.run {
            // Keeps only the hour of each timestamp, e.g. "T06:45" gives "06". Throws if sunrise
            // or sunset is empty, or an entry lacks "T".
            arrayOf(
                sunrise[0].split("T")[1].split(":")[0],
                sunset[0].split("T")[1].split(":")[0]
            )
        }

        viewModel.apply {
            // Must be assigned before WeatherInput below, which reads sunTimes[0] and sunTimes[1].
            sunTimes = times.toList()

            // ---- Clear existing forecasts ----
            dailyForecasts.clear()
            // Lists are cleared before refilling, so a repeated refresh replaces the values
            // instead of appending.
            hourlyForecasts.clear()
            alertList.clear()
            iconList.clear()

            // ---- Notify refresh callback ----
            refreshCallback?.onEvent(0)
            manualLocation = true

            // ---- Populate forecasts ----
            dailyForecasts.addAll(weatherData.hourly.precipitation)
            // Contents follow the response fields, not the list names: hourly precipitation, time,
            // wind speed and is_day.
            hourlyForecasts.addAll(weatherData.hourly.time)
            alertList.addAll(weatherData.hourly.windspeed_10m)
            iconList.addAll(weatherData.hourly.is_day)

            // ---- Build WeatherInfo ----
            val weatherInfo = WeatherIconMapper.buildWeatherInfo(
                WeatherInput(
                    weatherCode = weatherData.current.weathercode,
                    timeString = weatherData.current.time
                        .split("T")[1]
                        .split(":")[0],
                    isDay = weatherData.current.is_day == 1,
                    windGusts = weatherData.current.windgusts_10m,
                    precipitation = weatherData.current.precipitation,
                    temperature = weatherData.current.temperature_2m,
                    sunriseTimes = sunTimes[0],
                    sunsetTimes = sunTimes[1]
                )
            )

            // ---- Build final LiveData object ----
            weatherLiveData.setValue(
                WeatherDataModelVersionSave(
                    location = locationResponse.displayName,
                    temperature = weatherData.current.temperature_2m,
                    weather = weatherInfo,
                    hoursTime = weatherData.hourly.time,
                    hoursTemperature = weatherData.hourly.temperature_2m,
                    hoursIcon = weatherData.hourly.weathercode
                )
            )
        }

        val info = viewModel.weatherLiveData.value

        // Launched only when notifying with a pending request, in a new Main scope that this
        // call's cancellation does not reach.
        if (notify && viewModel.pendingRequest != null) {
            CoroutineScope(Dispatchers.Main).launch(block = LottieRetryLambda(2, null, 1))
        }

        if (notify) onResult?.invoke("Success")

        // ---- Reset refresh UI ----
        viewModel.refreshStateData.postValue(
            RefreshState.HIDE
        )

        // Both clocks are stored; elapsedRealtime is unaffected by wall-clock changes.
        BannerController.lastElapsed  = SystemClock.elapsedRealtime()
        BannerController.lastMillis  = System.currentTimeMillis()

        BannerController.isRefreshing = false
        // Done last, so all state above is applied before the job is dropped.
        viewModel.refreshJob?.cancel()
        viewModel.refreshJob = null
    }
}
