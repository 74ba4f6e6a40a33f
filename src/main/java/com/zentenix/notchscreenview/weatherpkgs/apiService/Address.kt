/*
 * Holds nullable address parts and builds a comma-separated place label from city, county, state
 * and country.
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import androidx.annotation.Keep

@Keep
data class Address(
    val road: String?,
    val neighbourhood: String?,
    val suburb: String?,
    val city: String?,
    val county: String?,
    val state: String?,
    val postcode: String?,
    val country: String?
) {
    val displayWorthyName: String
        get() {
            // Null or blank parts are dropped, so city=null, state="Ohio", country="USA" gives
            // "Ohio, USA"; all missing gives "".
            val parts = listOf(city, county, state, country)
                .mapNotNull { it?.takeIf { part -> part.isNotBlank() } }
            return parts.joinToString(", ")
        }
}
