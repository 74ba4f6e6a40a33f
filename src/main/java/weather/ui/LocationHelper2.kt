package weather.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.keywords.AppPrefs
import com.google.android.gms.location.FusedLocationProviderClient

/**
 * Device location for the weather: permission check and one location fix from the fused client
 * (its last known location).
 */
object LocationHelper2 {

    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Hands the fix to onLocation as (latitude, longitude); (0.0, 0.0) when there is no fix or it
     * failed, which the callers treat as no reading.
     */
    fun requestLocation(context: Context, client: FusedLocationProviderClient, onLocation: (Double, Double) -> Unit) {
        try {
            client.lastLocation
                .addOnSuccessListener { location ->
                    if (location != null) onLocation(location.latitude, location.longitude)
                    else onLocation(0.0, 0.0)
                }
                .addOnFailureListener { onLocation(0.0, 0.0) }
        } catch (_: SecurityException) {
            onLocation(0.0, 0.0)
        }
    }

    /**
     * Stores the fix as the current weather coordinates and answers "Success"; without a fix the
     * stored coordinates stay and the answer is "Failed".
     */
    fun fetchLocation(context: Context, client: FusedLocationProviderClient, onResult: (Any?) -> Unit) {
        requestLocation(context, client) { latitude, longitude ->
            if (latitude == 0.0 && longitude == 0.0) {
                onResult("Failed")
            } else {
                AppPrefs.setCurrentWeatherLatitude(context, latitude.toString())
                AppPrefs.setCurrentWeatherLongitude(context, longitude.toString())
                onResult("Success")
            }
        }
    }
}
