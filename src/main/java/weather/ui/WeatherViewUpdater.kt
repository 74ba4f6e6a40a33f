/*
 * Runnable that refreshes 24 hourly forecast slots, either on the notch hourly view or on the
 * weather screen, depending on which public constructor built it. Both public constructors feed
 * the private primary one. It stores a mode number and two untyped references, which run casts
 * back to the types that mode expects. Each slot's time, temperature and icon are rewritten only
 * when the matching flag allows it and the value differs from what was shown before, or when
 * nothing was shown yet. Afterwards each mode records the new data as shown, so the next
 * comparison starts from it.
 */
package weather.ui

import android.view.View
import app.notch.NotchViewHolder
import query.DocumentQuery
import app.lanrano.WeatherBinding
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.activity.WeatherActivity
import weather.WeatherDataModelVersionUI
import weather.WeatherViewModel

/**
 * Posted task that refreshes the 24 hourly forecast slots.
 * Mode 0 updates the notch hourly view, mode 1 the weather screen.
 */
class WeatherViewUpdater private constructor(
    val mode: Int,
    val targetRef: Any,
    val payloadRef: Any,
    val isUpdating: Boolean,
    val isUpdatingTime: Boolean,
    val autoLocationNotInitialized: Boolean,
    val info: WeatherDataModelVersionUI,
    val isUpdatingTemp: Boolean,
) : Runnable {

    /** Notch call site: [targetRef] holds the current data, [payloadRef] the view model. */
    constructor(
        newWeatherData: WeatherDataModelVersionUI,
        isUpdating: Boolean,
        isUpdatingTime: Boolean,
        autoLocationNotInitialized: Boolean,
        currentWeatherData: WeatherDataModelVersionUI,
        isUpdatingTemp: Boolean,
        weatherViewModel: WeatherViewModel
    ) : this(
        0, currentWeatherData, weatherViewModel, isUpdating, isUpdatingTime,
        autoLocationNotInitialized, newWeatherData, isUpdatingTemp
    )

    /** Weather screen call site: [targetRef] holds the activity, [payloadRef] its binding. */
    constructor(
        weatherActivity: WeatherActivity,
        binding: WeatherBinding,
        isUpdating: Boolean,
        isUpdatingTime: Boolean,
        autoLocationNotInitialized: Boolean,
        weatherData: WeatherDataModelVersionUI,
        isUpdatingTemp: Boolean,
    ) : this(
        1, weatherActivity, binding, isUpdating, isUpdatingTime,
        autoLocationNotInitialized, weatherData, isUpdatingTemp
    )

    override fun run() {
        // Any mode other than 0 takes the weather screen branch, and the public constructors pass
        // only 0 or 1.
        when (mode) {
            0 -> {
                val currentWeatherData = targetRef as WeatherDataModelVersionUI
                val weatherViewModel = payloadRef as WeatherViewModel
                val hoursIcon = info.hoursIcon
                val hoursTemperature = info.hoursTemperature
                val hoursTime = info.hoursTime
                // With empty hourly icons or a missing notch hourly view, no slot is touched, yet
                // currentWeather and forceUpdate are still updated below.
                if (hoursIcon.isNotEmpty()) {
                    val allTime = NotchViewHolder.bigWeatherHourlyView?.allTimes
                    val allIcon = NotchViewHolder.bigWeatherHourlyView?.allIcon
                    val allTemperature = NotchViewHolder.bigWeatherHourlyView?.allTemperature
                    if (allTime != null && allIcon != null && allTemperature != null) {
                        // Every list read here, including the new data, the current data and the
                        // three view arrays, needs at least 24 entries, or an
                        // IndexOutOfBoundsException ends the run.
                        for (i in 0 until 24) {
                            if (isUpdating || isUpdatingTime) {
                                if (autoLocationNotInitialized || currentWeatherData.hoursTime[i] != hoursTime[i] || DocumentQuery.forceUpdate) {
                                    allTime[i].text = hoursTime[i]
                                }
                            }
                            if (isUpdating || isUpdatingTemp) {
                                if (autoLocationNotInitialized || currentWeatherData.hoursTemperature[i] != hoursTemperature[i] || DocumentQuery.forceUpdate) {
                                    allTemperature[i].text = hoursTemperature[i]
                                }
                            }
                            if (isUpdating) {
                                if (autoLocationNotInitialized || currentWeatherData.hoursIcon[i] != hoursIcon[i] || DocumentQuery.forceUpdate) {
                                    Glide.with(allIcon[i]).load(hoursIcon[i]).into(allIcon[i])
                                }
                            }
                        }
                    }
                }
                // This takes the view model's latest display value rather than info, so a value
                // newer than the one the observer saw is stored as is. A null value leaves
                // currentWeather unchanged. It must follow the loop, which compares against the
                // old currentWeather.
                val newData = weatherViewModel.weatherDisplay.value
                if (newData != null) weatherViewModel.currentWeather = newData as WeatherDataModelVersionUI
                // Cleared at the end of every notch run, so a forced refresh lasts only until the
                // first posted update finishes.
                DocumentQuery.forceUpdate = false
            }
            else -> {
                val activity = targetRef as WeatherActivity
                val binding = payloadRef as WeatherBinding
                // A finishing activity gets no view updates and keeps isRefreshing and the loading
                // view as they were.
                if (activity.isFinishing) return
                val hourlyView = binding.hourlyView
                val autoLocationView = binding.autoLocationView
                val autoLocationIcon = binding.autoLocationIcon
                val currentLocationIcon = binding.currentLocationIcon
                val allTime = hourlyView.allTimes
                val allIcon = hourlyView.allIcon
                val allTemperature = hourlyView.allTemperature
                for (i in 0 until 24) {
                    // Unlike the notch branch, this one ignores DocumentQuery.forceUpdate, so
                    // unchanged slots are skipped even during a forced refresh.
                    if (isUpdating || isUpdatingTime) {
                        if (autoLocationNotInitialized || activity.weatherData.hoursTime[i] != info.hoursTime[i]) {
                            allTime[i].text = info.hoursTime[i]
                        }
                    }
                    if (isUpdating || isUpdatingTemp) {
                        if (autoLocationNotInitialized || activity.weatherData.hoursTemperature[i] != info.hoursTemperature[i]) {
                            allTemperature[i].text = info.hoursTemperature[i]
                        }
                    }
                    if (isUpdating) {
                        if (autoLocationNotInitialized || activity.weatherData.hoursIcon[i] != info.hoursIcon[i]) {
                            // Glide.with(activity) ties each icon load to the activity's
                            // lifecycle.
                            Glide.with(activity)
                                .load(info.hoursIcon[i])
                                .into(allIcon[i])
                        }
                    }
                }
                // Assigned only after the loop, since assigning first would make every comparison
                // equal and skip all changed slots.
                activity.weatherData = info
                if (activity.weatherViewModel.manualLocation) {
                    currentLocationIcon.visibility = View.GONE
                    autoLocationIcon.visibility = View.GONE
                    autoLocationView.visibility = View.GONE
                    binding.autoLocationLabel.visibility = View.GONE
                } else {
                    currentLocationIcon.visibility = View.VISIBLE
                    autoLocationIcon.visibility = View.VISIBLE
                    autoLocationView.visibility = View.VISIBLE
                    binding.autoLocationLabel.visibility = View.VISIBLE
                }
                // Refresh state ends only after the slots and location views are set.
                activity.isRefreshing = false
                binding.loadingView.visibility = View.GONE
            }
        }
    }
}
