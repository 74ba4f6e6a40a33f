package config

/** Weather display settings shared by the weather screens: the temperature unit. */
class WeatherConfig {
    var isCelsius: Boolean = true

    companion object {
        @JvmStatic
        val shared: WeatherConfig = WeatherConfig()

        /**
         * Base URL of the weather, place and live-score services. The real servers can't be had
         * here, so it points at the local stand-in (stubs/server/LocalApiServer), which answers
         * every request to this host inside the app. The system property "notch.api.baseUrl"
         * overrides it.
         */
        @JvmStatic
        var apiBaseUrl: String = System.getProperty("notch.api.baseUrl") ?: "http://local-api.invalid/"
    }
}
