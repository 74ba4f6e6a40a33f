package repository

import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationApiService
import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Searches places by name for the city pickers. Results carry numeric coordinates; entries whose
 * coordinates don't parse are dropped.
 */
class CitySearchRepository(private val api: LocationApiService) {

    suspend fun searchCity(query: String): List<LocationResult> = withContext(Dispatchers.IO) {
        api.searchCity(query.trim()).mapNotNull { place ->
            val lat = place.lat.toDoubleOrNull()
            val lon = place.lon.toDoubleOrNull()
            if (lat == null || lon == null) null
            else LocationResult(lat, lon, place.display_name, place.address)
        }
    }
}
