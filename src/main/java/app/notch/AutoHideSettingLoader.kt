/*
 * Reads the "auto hide when unused" flag from the "time_pref_key" preferences. The preferences
 * object is opened lazily and cached in PopupSettingsStore.permissionPrefs for later callers.
 */
package app.notch

import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

object AutoHideSettingLoader {
    fun load(): Boolean {
        val ctx = MyAccesibilityService.context
        var autoHide = false
        if (ctx != null) {
            try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    // Credential-protected storage cannot be read until the user unlocks the
                    // device. Before unlock, the same file is opened from device-protected storage
                    // instead. This choice is made once and then cached.
                    val um = ctx.getSystemService("user") as UserManager?
                    val userUnlocked = um != null && um.isUserUnlocked
                    PopupSettingsStore.permissionPrefs =
                        if (userUnlocked) ctx.getSharedPreferences("time_pref_key", 0)
                        else ctx.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", 0)
                }
            } catch (_: Exception) {}
        }
        // Runs even when the context is null, so a cached preferences object still answers.
        // Without one, the result stays false.
        try {
            val prefs = PopupSettingsStore.permissionPrefs
            if (prefs != null) {
                autoHide = prefs.getBoolean("key_auto_hide_at_unused", false)
            }
        } catch (_: Exception) {}
        return autoHide
    }
}
