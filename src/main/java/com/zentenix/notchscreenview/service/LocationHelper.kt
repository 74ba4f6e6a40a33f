/*
 * Turns the device's last known location into a list of distinct street names by reverse
 * geocoding, then passes that list to a callback. startLocationUpdates reads the fused provider's
 * cached fix and hands it to getNearbyRoadsFromLocation. That method geocodes on the IO dispatcher
 * and calls the callback on the main thread. A missing fix, a failed lookup or no results all
 * produce an empty list instead of an error.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocationHelper(val context: Context) {
    val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    fun startLocationUpdates(onNearbyRoadsRetrieved: (List<String>) -> Unit) {
        // lastLocation returns only a cached fix and starts no new request, so it may be null.
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    getNearbyRoadsFromLocation(location, onNearbyRoadsRetrieved)

                } else {
                    onNearbyRoadsRetrieved(emptyList())
                }
            }
            .addOnFailureListener {
                onNearbyRoadsRetrieved(emptyList())
            }
    }

    private fun getNearbyRoadsFromLocation(location: Location, onNearbyRoadsRetrieved: (List<String>) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val geocoder = Geocoder(context, Locale.getDefault())
            try {
                // Asks for up to 10 addresses at this single point.
                val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 10)
                if (addresses != null && addresses.isNotEmpty()) {
                    // Addresses without a thoroughfare are dropped, and toSet keeps the first-seen
                    // order, so [Main St, null, Main St, Oak Ave] becomes [Main St, Oak Ave].
                    val roadNames = addresses.mapNotNull { it.thoroughfare }.toSet().toList()
                    withContext(Dispatchers.Main) {
                        onNearbyRoadsRetrieved(roadNames)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        onNearbyRoadsRetrieved(emptyList())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    onNearbyRoadsRetrieved(emptyList())
                }
            }
        }
    }
}
