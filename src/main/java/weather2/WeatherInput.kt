package weather2

/**
 * One weather reading as WeatherIconMapper needs it. timeString and the sunrise/sunset values are
 * two-digit hours ("06"), as cut from the API's ISO times.
 */
data class WeatherInput(
    val weatherCode: Int,
    val timeString: String,
    val isDay: Boolean,
    val windGusts: Double,
    val precipitation: Double,
    val temperature: Double,
    val sunriseTimes: String,
    val sunsetTimes: String
)
