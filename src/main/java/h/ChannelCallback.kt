package h

import com.zentenix.notchscreenview.weatherpkgs.apiService.WeatherApiService

/** Weather data source of WeatherViewModel: holds the forecast service the refresh calls. */
class ChannelCallback(val service: WeatherApiService)
