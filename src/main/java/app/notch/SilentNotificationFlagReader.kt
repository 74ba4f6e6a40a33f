/*
 * Reads the "key_silent_notification" flag from the "time_pref_key" shared preferences, defaulting
 * to false. It shares the cached PopupSettingsStore.permissionPrefs handle with
 * AutoHideFlagReader. If no handle is cached, it opens one: from credential storage once the user
 * is unlocked, otherwise from device-protected storage.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

class SilentNotificationFlagReader {
    suspend fun invoke(): Boolean {
        var result = false
        val ctx = MyAccesibilityService.context
        // A null service context skips opening, yet any handle cached earlier is still read.
        if (ctx != null) {
            try {
                // The handle is opened once and kept, even if it came from device-protected
                // storage before unlock.
                if (PopupSettingsStore.permissionPrefs == null) {
                    val userManager = ctx.getSystemService(Context.USER_SERVICE) as UserManager?
                    // Fall back to device-protected storage while the user is still locked
                    val prefs = if (userManager?.isUserUnlocked == true) {
                        ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        ctx.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                    PopupSettingsStore.permissionPrefs = prefs
                }
            } catch (e: Exception) {}
        }
        // Any failure here, or no handle at all, returns false.
        try {
            val prefs = PopupSettingsStore.permissionPrefs
            if (prefs != null) {
                result = prefs.getBoolean("key_silent_notification", false)
            }
        } catch (e: Exception) {}
        return result
    }
}
