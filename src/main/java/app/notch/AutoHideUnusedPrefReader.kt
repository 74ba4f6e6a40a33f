/*
 * Reads the "key_auto_hide_at_unused" boolean. It first fills the shared
 * PopupSettingsStore.permissionPrefs if that field is still null and a service context exists.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

object AutoHideUnusedPrefReader {

    suspend operator fun invoke(): Boolean {
        try {
            val ctx = MyAccesibilityService.context
            // The field is set only once. The storage picked here is reused by later reads,
            // including after the user unlocks the device.
            if (ctx != null && PopupSettingsStore.permissionPrefs == null) {
                PopupSettingsStore.permissionPrefs = if (
                    (ctx.getSystemService(Context.USER_SERVICE) as UserManager?)?.isUserUnlocked == true
                ) {
                    ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                } else {
                    ctx.createDeviceProtectedStorageContext()
                        ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                }
            }
        } catch (_: Exception) {
        }
        // A missing context, null prefs or a read that throws all give false.
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean(
                "key_auto_hide_at_unused", false
            ) ?: false
        } catch (_: Exception) {
            false
        }
    }
}
