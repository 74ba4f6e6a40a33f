/*
 * Mirrors a Nominatim reply; field names keep its snake_case keys as they stand.
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import androidx.annotation.Keep

@Keep
data class NominatimResponse(
    val place_id: Long,
    val licence: String,
    val osm_type: String,
    val osm_id: Long,
    val lat: String,
    val lon: String,
    val display_name: String,
    val address: Address?
)
