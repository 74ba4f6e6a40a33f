/*
 * Starts weather refreshes for a pair of coordinates through a weather view model. fetchForContext
 * uses the view model held in NotchLayoutHolder. fetchForActivity first stores the coordinates as
 * strings in AppPrefs and on the activity.
 */
package app.notch

import android.content.Context
import com.zentenix.notchscreenview.activity.WeatherActivity
import app.keywords.AppPrefs

class WeatherFetchTask {
    // Yields null when no weather model is attached yet.
    suspend fun fetchForContext(context: Context, latitude: Double, longitude: Double): Unit? {
        val weatherViewModel = NotchLayoutHolder.weatherViewModel ?: return null
        // The empty callback ignores the result, and the Unit returned next only signals that a
        // refresh was requested.
        weatherViewModel.refreshWeather(latitude, longitude) { }
        return Unit
    }

    suspend fun fetchForActivity(activity: WeatherActivity, latitude: Double, longitude: Double) {
        AppPrefs.setCurrentWeatherLatitude(activity, latitude.toString())
        AppPrefs.setCurrentWeatherLongitude(activity, longitude.toString())
        activity.latitude = latitude
        activity.longitude = longitude
        activity.weatherViewModel.refreshWeather(latitude, longitude, null)
    }
}
