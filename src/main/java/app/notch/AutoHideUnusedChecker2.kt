/*
 * Opens the shared preferences once into PopupSettingsStore.permissionPrefs, using normal storage
 * when the user is unlocked and device-protected storage before that, then reads the auto-hide
 * flag. A missing context, a null store or any exception gives false.
 */
package app.notch

import android.os.UserManager
import app.keywords.PopupSettingsStore

/**
 * Reads the auto-hide unused setting
 */
object AutoHideUnusedChecker2 {
    suspend operator fun invoke(): Boolean {
        val ctx = com.zentenix.notchscreenview.service.MyAccesibilityService.context
        if (ctx != null) {
            try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    // The null check makes this choice stick: prefs opened before unlock stay the
                    // device-protected copy for later calls.
                    PopupSettingsStore.permissionPrefs = if ((ctx.getSystemService("user") as UserManager?)?.isUserUnlocked == true) {
                        ctx.getSharedPreferences("time_pref_key", android.content.Context.MODE_PRIVATE)
                    } else {
                        ctx.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", 0)
                    }
                }
            } catch (_: Exception) {}
        }
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_hide_at_unused", false) ?: false
        } catch (_: Exception) { false }
    }
}
