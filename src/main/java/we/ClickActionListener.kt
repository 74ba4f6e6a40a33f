package we

import app.notch.NotchLayoutHolder

/**
 * Two uses by kind:
 *  - 7: WeatherViewModel's place source; target is the LocationApiService (read through api).
 *  - 6: WeatherViewModel's refresh callback while the weather screen is visible; onEvent(0) after
 *    a successful refresh stamps the update time the screen shows, 1 (failure) and -1 (cancelled)
 *    leave it.
 */
class ClickActionListener(private val target: Any, private val kind: Int) {

    val api: Any
        get() = target

    fun onEvent(code: Int) {
        if (kind == 6 && code == 0) {
            NotchLayoutHolder.lastWeatherUpdate = System.currentTimeMillis()
        }
    }
}
