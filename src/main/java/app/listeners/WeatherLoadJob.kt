/*
 * Decides where weather data comes from when the weather screen loads. Saved coordinates are used
 * when both are set and the "EnableWeatherTried" flag is on; otherwise the device location is
 * requested when useLocation is true.
 */
package app.listeners

import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.notch.NotchLayoutHolder
import app.lanrano.WeatherBinding
import com.zentenix.notchscreenview.activity.WeatherActivity
import query.DocumentQuery
import weather.ui.LocationHelper

class WeatherLoadJob(
    private val activity: WeatherActivity,
    private val useLocation: Boolean,
    private val binding: WeatherBinding
) {
    suspend fun run() {
        val storedLat = AppPrefs.getCurrentWeatherLatitude(activity)
        // A coordinate counts as saved when its stored string is not "0.0", which is what
        // Double.toString gives for zero.
        val hasRemote = !storedLat.equals("0.0") &&
                        !AppPrefs.getCurrentWeatherLongitude(activity, "0").equals("0.0")
        val weatherEnabled = PreferenceStore.getBoolean(activity, "EnableWeatherTried", false)
        if (hasRemote && weatherEnabled) {
            AppPrefs.setWeatherInNotch(activity, true)
            activity.weatherViewModel.apply {
                remoteLocation = true
                DocumentQuery.fetchWeather(activity, this)
            }
            // The layout wait comes after the fetch has been started, not before it.
            NotchLayoutHolder.awaitLayout()
        } else if (useLocation) {
            // Without permission, the tab is set to "Main" before asking for permission.
            if (LocationHelper.hasLocationPermission(activity)) {
                LocationHelper.requestLocation(
                    activity,
                    activity.fusedLocationClient.value,
                    WeatherCallback(binding, activity, 8)
                )
            } else {
                activity.currentTab = "Main"
                activity.requestLocationPermission(activity)
            }
        }
    }
}
