/*
 * Waits for the notch layout, then stores the chosen coordinates as strings in the preferences. It
 * also copies them onto the activity and asks the weather view model to refresh with them.
 */
package app.listeners

import app.keywords.AppPrefs
import app.notch.NotchLayoutHolder
import app.lanrano.WeatherBinding
import com.zentenix.notchscreenview.activity.WeatherActivity

class WeatherCoordinateUpdater(
    private val activity: WeatherActivity,
    private val latitude: Double,
    private val longitude: Double,
    private val binding: WeatherBinding
) {
    suspend fun run() {
        // The coordinates are saved only after awaitLayout returns, so the stores and the refresh
        // run once the layout is ready.
        NotchLayoutHolder.awaitLayout()
        val latStr = latitude.toString()
        AppPrefs.setCurrentWeatherLatitude(activity, latStr)
        AppPrefs.setCurrentWeatherLongitude(activity, longitude.toString())
        activity.latitude = latitude
        activity.longitude = longitude
        activity.weatherViewModel.refreshWeather(
            latitude = latitude,
            longitude = longitude,
            callback = WeatherCallbackImpl(binding, activity, 8)
        )
    }
}
