/*
 * Refreshes weather on the weather screen by mode: 0 and 2 use the view model's default location,
 * 1 uses the activity's stored coordinates, and any other mode decides from settings. That last
 * path reads the auto-detect switch from the shared permission prefs, creating them if needed. It
 * may then fetch the device location, ask for permission, or re-enter itself with mode 1 or 2 on
 * the main thread. The class form wraps the same function so it can be launched as a coroutine
 * block.
 */
package app.listeners

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import app.notch.BannerController
import com.zentenix.notchscreenview.activity.WeatherActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import weather.WeatherViewModel
import weather.ui.LocationHelper2

internal suspend fun WeatherUpdateLambda(
    mode: Int,
    activity: WeatherActivity
) {
    when (mode) {
        0, 2 -> activity.weatherViewModel.refreshWeather(
            WeatherViewModel.defaultLocation.latitude,
            WeatherViewModel.defaultLocation.longitude
        )
        1 -> activity.weatherViewModel.refreshWeather(
            activity.latitude,
            activity.longitude
        )
        else -> {
            // When the location is not manual, the activity's own refresh receives the auto-detect
            // flag and decides the rest.
            if (!activity.weatherViewModel.manualLocation) {
                activity.refreshWeather(readWeatherAutoDetect(activity), false, null)
            } else {
                val now = System.currentTimeMillis()
                // Runs only when at least 300,000 ms (five minutes) have passed since the last
                // recorded refresh; sooner calls do nothing.
                if (now - BannerController.lastWeatherRefresh >= 5 * 60 * 1000) {
                    if (readWeatherAutoDetect(activity)) {
                        activity.locationRequested = true
                        if (LocationHelper2.hasLocationPermission(activity)) {
                            // Location is requested with a callback built for mode 2, and mode 1
                            // then refreshes with the coordinates the activity holds at that
                            // moment.
                            LocationHelper2.fetchLocation(
                                activity,
                                activity.fusedLocationClient.value,
                                LocationResultCallback(activity, 2)
                            )
                            withContext(Dispatchers.Main) {
                                WeatherUpdateLambda(1, activity)
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                activity.requestLocationPermission(activity)
                            }
                        }
                    } else {
                        // With auto-detect off, the default location is used.
                        activity.locationRequested = false
                        withContext(Dispatchers.Main) {
                            WeatherUpdateLambda(2, activity)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The same refresh as a coroutine block, in the form the weather screen launches it:
 * (activity, continuation slot, mode).
 */
class WeatherUpdateLambda(
    private val activity: WeatherActivity,
    private val completion: Any?,
    private val mode: Int
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; the stored mode and activity go to the top-level function.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        WeatherUpdateLambda(mode, activity)
    }
}

/**
 * Returns false when the prefs cannot be opened, the key is missing, or reading throws.
 */
private fun readWeatherAutoDetect(activity: Context): Boolean {
    try {
        if (PopupSettingsStore.permissionPrefs == null) {
            val um = activity.getSystemService(Context.USER_SERVICE) as UserManager?
            if (um != null && um.isUserUnlocked) {
                PopupSettingsStore.permissionPrefs = activity.getSharedPreferences(
                    "time_pref_key",
                    Context.MODE_PRIVATE
                )
            } else {
                val deContext = activity.createDeviceProtectedStorageContext()
                PopupSettingsStore.permissionPrefs = deContext?.getSharedPreferences(
                    "time_pref_key",
                    Context.MODE_PRIVATE
                )
            }
        }
    } catch (ignored: Exception) {
    }
    return try {
        PopupSettingsStore.permissionPrefs
            ?.getBoolean("key_weather_auto_detect", false) ?: false
    } catch (ignored: Exception) {
        false
    }
}
