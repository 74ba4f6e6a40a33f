package query

import android.content.Context
import app.keywords.AppPrefs
import com.google.android.gms.location.LocationServices
import weather.WeatherViewModel
import weather.ui.LocationHelper2

/**
 * Shared weather fetch state and the entry that starts a weather refresh for the right place:
 * the device location when auto-detect is on (read again when needsUpdate is set), otherwise the
 * saved manual location.
 */
object DocumentQuery {
    /** The device location has to be read again before the next refresh. */
    @JvmField var needsUpdate = true
    /** A device location read is running. */
    @JvmField var updating = false
    /** A fetch was started since the panel was last built. */
    @JvmField var hasFetched = false
    /** The next weather panel pass redraws every part, changed or not. */
    @JvmField var forceUpdate = false

    /** Starts the panel's first fetch; later calls do nothing until hasFetched is cleared. */
    fun fetchWeather(context: Context, viewModel: WeatherViewModel) {
        if (hasFetched) return
        hasFetched = true
        startUpdates(context, viewModel)
    }

    fun startUpdates(context: Context, viewModel: WeatherViewModel) {
        viewModel.loadPreferences(context)
        if (viewModel.useDeviceLocale && needsUpdate && !updating && LocationHelper2.hasLocationPermission(context)) {
            updating = true
            LocationHelper2.requestLocation(context, LocationServices.getFusedLocationProviderClient(context)) { latitude, longitude ->
                updating = false
                if (latitude != 0.0 || longitude != 0.0) {
                    needsUpdate = false
                    AppPrefs.setCurrentWeatherLatitude(context, latitude.toString())
                    AppPrefs.setCurrentWeatherLongitude(context, longitude.toString())
                    viewModel.refreshWeather(latitude, longitude)
                } else {
                    refreshWithStored(context, viewModel)
                }
            }
        } else {
            refreshWithStored(context, viewModel)
        }
    }

    /** The last device fix when auto-detect is on and one is stored, else the manual location. */
    private fun refreshWithStored(context: Context, viewModel: WeatherViewModel) {
        val latitude = AppPrefs.getCurrentWeatherLatitude(context)?.toDoubleOrNull() ?: 0.0
        val longitude = AppPrefs.getCurrentWeatherLongitude(context, "0.0")?.toDoubleOrNull() ?: 0.0
        if (viewModel.useDeviceLocale && (latitude != 0.0 || longitude != 0.0)) {
            viewModel.refreshWeather(latitude, longitude)
        } else {
            viewModel.refreshWeather(
                WeatherViewModel.defaultLocation.latitude,
                WeatherViewModel.defaultLocation.longitude
            )
        }
    }
}
