package app.listeners

import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.zentenix.notchscreenview.activity.WeatherActivity

/**
 * Buttons of the "enable location service" dialog: 4 opens the system location settings, 5 only
 * closes. The switches were already cleared when the dialog was shown.
 */
class LocationDialogClickListener(
    private val activity: WeatherActivity,
    private val dialog: Dialog,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        try {
            dialog.dismiss()
        } catch (_: Exception) {
        }
        if (action == 4) {
            try {
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            } catch (_: Exception) {
            }
        }
    }
}
