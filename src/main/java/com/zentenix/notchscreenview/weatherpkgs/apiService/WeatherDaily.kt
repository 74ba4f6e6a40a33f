/*
 * Keeps times, sunrises and sunsets as three separate lists, with no length check.
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import androidx.annotation.Keep

@Keep
data class WeatherDaily(
    val time: List<String>,
    val sunrise: List<String>,
    val sunset: List<String>
)
