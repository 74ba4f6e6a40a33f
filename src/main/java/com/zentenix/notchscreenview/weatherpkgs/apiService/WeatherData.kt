/*
 * Groups current, hourly and daily weather, and none of the three may be null.
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import androidx.annotation.Keep

@Keep
data class WeatherData(
    val current: WeatherCurrent,
    val hourly: WeatherHourlyPrediction,
    val daily: WeatherDaily
)
