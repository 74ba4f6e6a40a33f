package com.zentenix.notchscreenview.weatherpkgs.apiService

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Place lookups: the place name for a coordinate (reverseGeocode) and places matching a typed
 * name (searchCity).
 */
interface LocationApiService {
    @GET("data/reverse-geocode-client")
    suspend fun reverseGeocode(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("localityLanguage") language: String
    ): LocationResponse

    @GET("search")
    suspend fun searchCity(
        @Query("q") query: String,
        @Query("format") format: String = "json",
        @Query("addressdetails") addressDetails: Int = 1,
        @Query("limit") limit: Int = 10
    ): List<NominatimResponse>
}
