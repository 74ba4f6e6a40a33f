package apiclient

import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationApiService
import weather.ui.ApiClient

/** The place-search service of the city search dialog (the same one ApiClient builds). */
object GeoCodingApiHolder {
    val geoCodingApiService: LocationApiService
        get() = ApiClient.geoCodingService
}
