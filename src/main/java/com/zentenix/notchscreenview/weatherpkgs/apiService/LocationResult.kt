/*
 * Carries coordinates, a label and an optional Address for one location.
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import androidx.annotation.Keep

@Keep
data class LocationResult(
    val latitude: Double,
    val longitude: Double,
    val displayName: String,
    val address: Address?
)
