package weather.ui

import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationApiService
import com.zentenix.notchscreenview.weatherpkgs.apiService.WeatherApiService

/** The shared forecast and place services WeatherViewModel is built with. */
object WeatherServiceProvider {

    val apiService: WeatherApiService by lazy {
        ApiClient.retrofit().create(WeatherApiService::class.java)
    }

    /** Read through value and cast by the callers. */
    val locationService: Lazy<Any> = lazy {
        ApiClient.retrofit().create(LocationApiService::class.java)
    }
}
