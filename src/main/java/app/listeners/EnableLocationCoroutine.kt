package app.listeners

import app.lanrano.WeatherBinding
import com.zentenix.notchscreenview.activity.WeatherActivity
import kotlinx.coroutines.CoroutineScope
import weather.ui.LocationHelper2

/**
 * Runs when the weather main switch is turned on while a location provider is available: the main
 * weather is enabled, then the device location is used when the permission is held, otherwise the
 * permission is requested (its result continues the flow).
 */
class EnableLocationCoroutine(
    private val activity: WeatherActivity,
    private val enabled: Boolean,
    private val binding: WeatherBinding,
    private val completion: Any?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (activity.isFinishing) return
        activity.setMainWeatherEnabled(enabled)
        if (LocationHelper2.hasLocationPermission(activity)) {
            activity.refreshWeather(true, false, null)
        } else {
            activity.requestLocationPermission(activity)
        }
    }
}
