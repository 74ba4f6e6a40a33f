package app.listeners

import android.view.View
import com.zentenix.notchscreenview.activity.WeatherActivity
import com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.UpdateType

/**
 * Weather screen buttons: 0 back, 1 time format (12/24 h), 2 temperature format (C/F),
 * 3 small-notch appearance. Each format toggle flips the view-model value, which the screen
 * observes, and stores it under the key WeatherViewModel.loadPreferences reads; the shown weather
 * is then mapped again with the new format, as an update of that type (time or temperature).
 */
class WeatherClickListener(private val activity: WeatherActivity, private val action: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val vm = activity.weatherViewModel
        when (action) {
            0 -> activity.onBackPressed()
            1 -> {
                val value = if ((vm.timeFormatData.value ?: 0) == 0) 1 else 0
                vm.timeFormatData.value = value
                weatherPrefs(activity)?.edit()?.putInt("weather_time_12_24_format", value)?.apply()
                vm.updateType = UpdateType.TIME
                vm.weatherLiveData.value = vm.weatherLiveData.value
            }
            2 -> {
                val value = if ((vm.temperatureFormatData.value ?: 0) == 0) 1 else 0
                vm.temperatureFormatData.value = value
                weatherPrefs(activity)?.edit()?.putInt("weather_temperature_format", value)?.apply()
                vm.updateType = UpdateType.Temperature
                vm.weatherLiveData.value = vm.weatherLiveData.value
            }
            else -> {
                val value = if ((vm.smallAppearanceData.value ?: 1) == 1) 0 else 1
                vm.smallAppearanceData.value = value
                weatherPrefs(activity)?.edit()?.putInt("weather_small_appearance", value)?.apply()
            }
        }
    }
}
