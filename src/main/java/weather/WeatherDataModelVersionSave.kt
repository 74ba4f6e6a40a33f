/*
 * Saved weather state that WeatherStateUpdater builds for weatherLiveData, keeping temperatures as
 * Doubles and icons as Int codes.
 */
package weather

import weather2.WeatherDetail

data class WeatherDataModelVersionSave(
    val location: String,
    val temperature: Double,
    val weather: WeatherDetail,
    val hoursTime: List<String>,
    val hoursTemperature: List<Double>,
    val hoursIcon: List<Int>
)
