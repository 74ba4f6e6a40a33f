/*
 * Reads the "key_auto_hide_at_unused" flag from the "time_pref_key" shared preferences, returning
 * false when it can't be read. On the first call with no cached handle, it opens those preferences
 * and caches them in PopupSettingsStore.permissionPrefs, which SilentNotificationFlagReader also
 * uses. Whichever reader runs first opens the handle.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

class AutoHideFlagReader {
    suspend fun invoke(): Boolean {
        var result = false
        val ctx = MyAccesibilityService.context
        // Without the service context nothing is opened, but a handle that is already cached is
        // still read below.
        if (ctx != null) {
            try {
                // The handle is opened only once, so one opened from device-protected storage
                // while locked stays in use after unlock.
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
        // A missing handle or a failed read leaves the result false.
        try {
            val prefs = PopupSettingsStore.permissionPrefs
            if (prefs != null) {
                result = prefs.getBoolean("key_auto_hide_at_unused", false)
            }
        } catch (e: Exception) {}
        return result
    }
}
