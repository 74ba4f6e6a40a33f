package app.listeners

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.activity.WeatherActivity

/**
 * Buttons of the location permission dialog. 0 ("allow") opens the app's system settings and marks
 * the permission flow, so onResume checks the permission again on return. 1 ("cancel") ends the
 * flow as a denial. Both close the dialog.
 */
class DialogClickListener(
    private val activity: WeatherActivity,
    private val dialog: Dialog,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        try {
            dialog.dismiss()
        } catch (_: Exception) {
        }
        when (action) {
            0 -> {
                PreferenceStore.putBoolean(activity, "LocationPermissionFlow", true)
                try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", activity.packageName, null)
                    activity.startActivity(intent)
                } catch (_: Exception) {
                }
            }
            else -> activity.handleLocationPermissionCancel()
        }
    }
}
