/*
 * Lazily supplies one of two values for the weather screen. Action 0 builds a fused location
 * client for the activity, and any other action looks up the unlocked-as-free layout, which is
 * null if the current content has no view with that id.
 */
package app.listeners

import android.widget.LinearLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.WeatherActivity
import com.google.android.gms.location.LocationServices

class WeatherLazyProvider(private val activity: WeatherActivity, private val action: Int) :
    () -> Any? {

    override fun invoke(): Any? {
        when (action) {
            0 -> {
                return LocationServices.getFusedLocationProviderClient(activity)
            }

            else -> {
                return activity.findViewById<LinearLayout>(R.id.linUnlockedAsFree)
            }
        }
    }

}
