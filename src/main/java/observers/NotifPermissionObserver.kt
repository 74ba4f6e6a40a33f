package observers

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import androidx.core.app.NotificationManagerCompat

/**
 * Watches the secure setting that lists the enabled notification listeners while the user is in
 * the system settings. As soon as this app's listener shows up as enabled, [onGranted] runs (it
 * brings the screen back and unregisters the observer).
 */
class NotifPermissionObserver(
    handler: Handler?,
    private val context: Context,
    private val onGranted: Runnable
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val granted = try {
            NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
        } catch (_: Exception) {
            false
        }
        if (granted) {
            onGranted.run()
        }
    }
}
