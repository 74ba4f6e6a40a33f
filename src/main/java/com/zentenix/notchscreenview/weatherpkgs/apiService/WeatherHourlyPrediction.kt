/*
 * Bundles six lists of hourly values; @Keep stops code shrinking from renaming or removing its
 * fields.
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import androidx.annotation.Keep

@Keep
data class WeatherHourlyPrediction(
    val time: List<String>,
    val temperature_2m: List<Double>,
    val precipitation: List<Double>,
    val windspeed_10m: List<Double>,
    val weathercode: List<Int>,
    val is_day: List<Int>
)
