package data

import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationResult
import repository.CitySearchRepository

/**
 * City search source of the weather search box: wraps the place search so a failed request
 * reaches the caller as a failed Result instead of an exception.
 */
class ChannelCallback(private val repository: CitySearchRepository) {

    suspend fun findCities(query: String): Result<List<LocationResult>> =
        runCatching { repository.searchCity(query) }
}
