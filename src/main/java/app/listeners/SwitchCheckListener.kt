package app.listeners

import com.zentenix.notchscreenview.activity.WeatherActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Weather screen switches: 0 show in small notch, 1 show refresh icon, 2 small weather Lottie
 * background. Each stores its value under the key the view model / notch read.
 */
class SwitchCheckListener(private val activity: WeatherActivity, private val action: Int) :
    (Any?) -> Unit {

    /** Called by SwitchView with the new checked state. */
    override fun invoke(p1: Any?) {
        val isChecked = p1 as Boolean
        val vm = activity.weatherViewModel
        when (action) {
            0 -> CoroutineScope(Dispatchers.Main).launch {
                WeatherToggleJob(activity, isChecked).run()
            }
            1 -> {
                vm.showRefreshIcon = isChecked
                weatherPrefs(activity)?.edit()?.putBoolean("key_show_weather_refresh_icon", isChecked)?.apply()
            }
            else -> {
                vm.smallLottieData.value = isChecked
                weatherPrefs(activity)?.edit()?.putBoolean("key_small_weather_lottie", isChecked)?.apply()
            }
        }
    }
}
