package settings

import android.app.Activity
import android.content.Intent
import android.provider.Settings

object SystemSettingsHelper {
    /** Opens the system settings app; nothing happens if it can't be started. */
    @JvmStatic
    fun openSettings(activity: Activity) {
        try {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        } catch (_: Exception) {
        }
    }
}
