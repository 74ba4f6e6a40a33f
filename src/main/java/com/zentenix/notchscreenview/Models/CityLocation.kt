/*
 * Place with coordinates; mutable isSelected also changes data-class equality and hashCode.
 */
package com.zentenix.notchscreenview.Models

data class CityLocation(
    val location: String,
    val address: String,
    val latitude : Double,
    val longitude : Double,
    var isSelected: Boolean,
)
