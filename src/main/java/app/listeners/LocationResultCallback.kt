package app.listeners

import app.keywords.AppPrefs
import app.lanrano.WeatherBinding
import app.notch.WeatherFetchTask
import callhistory.CallHistoryHost
import com.zentenix.notchscreenview.activity.WeatherActivity
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Two uses:
 *  - (activity, mode): result of a device location request. A result of "Success" (or a location)
 *    turns the location switches on and stores the flag, then reloads the forecast at the fix;
 *    anything else ends the permission flow as a denial. Mode 2 (periodic refresh) only reloads at
 *    the fix, it never touches the switches.
 *  - (binding, enabled): the "current location" switch was toggled inside the refresh throttle
 *    window, so the switch is put back to its previous state.
 */
class LocationResultCallback private constructor(
    private val activity: WeatherActivity?,
    private val binding: WeatherBinding?,
    private val mode: Int,
    private val enabled: Boolean
) : RefreshCallback, (Any?) -> Unit {

    constructor(activity: WeatherActivity, mode: Int) : this(activity, null, mode, false)

    constructor(binding: WeatherBinding, enabled: Boolean) : this(null, binding, -1, enabled)

    /** Throttled refresh: undo the switch change. */
    override fun invoke() {
        val b = binding ?: return
        SwitchView.applyState(b.currentLocation, !enabled)
    }

    /** Location result. */
    override fun invoke(result: Any?) {
        val act = activity ?: return
        if (act.isFinishing) return
        val success = result != null && (result !is String || result == "Success")
        when (mode) {
            2 -> {
                if (success) reloadAtFix(act)
            }
            else -> {
                if (success) {
                    act.setSubWeatherEnabled(true)
                    reloadAtFix(act)
                } else {
                    act.handleLocationPermissionCancel()
                }
            }
        }
    }

    /** LocationHelper2.fetchLocation stored the fix as the current weather coordinates. */
    private fun reloadAtFix(act: WeatherActivity) {
        val latitude = CallHistoryHost.toDoubleOrNull(AppPrefs.getCurrentWeatherLatitude(act)) ?: return
        val longitude = CallHistoryHost.toDoubleOrNull(AppPrefs.getCurrentWeatherLongitude(act, "0.0")) ?: return
        CoroutineScope(Dispatchers.Main).launch { WeatherFetchTask().fetchForActivity(act, latitude, longitude) }
    }
}
