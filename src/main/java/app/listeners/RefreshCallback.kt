package app.listeners

/**
 * Run by WeatherActivity.refreshWeather when a call comes inside the two-second throttle window and
 * the refresh itself is skipped.
 */
fun interface RefreshCallback {
    fun invoke()
}
