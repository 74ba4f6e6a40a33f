/*
 * Holds a location lookup reply and picks one name to show.
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import androidx.annotation.Keep

@Keep
data class LocationResponse(
    val locality: String?,
    val city: String?,
    val principalSubdivision: String?,
    val countryName: String?
) {
    val displayName: String
        get() = locality ?: city ?: principalSubdivision ?: countryName ?: "Unknown Location"
}
