package weather.ui

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient

/** The weather screen's location entry used by the settings load: same as LocationHelper2. */
object LocationHelper {

    fun hasLocationPermission(context: Context): Boolean = LocationHelper2.hasLocationPermission(context)

    fun requestLocation(context: Context, client: FusedLocationProviderClient, onResult: (Any?) -> Unit) =
        LocationHelper2.fetchLocation(context, client, onResult)
}
