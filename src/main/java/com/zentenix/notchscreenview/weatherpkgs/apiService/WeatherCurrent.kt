/*
 * Holds one snapshot of current weather; is_day is kept as an Int.
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import androidx.annotation.Keep

@Keep
data class WeatherCurrent(
    val time: String,
    val temperature_2m: Double,
    val precipitation: Double,
    val windgusts_10m: Double,
    val weathercode: Int,
    val is_day: Int
)
