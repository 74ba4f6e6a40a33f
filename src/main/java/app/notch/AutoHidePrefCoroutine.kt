/*
 * Reads the notch auto-hide delay from shared preferences. It returns 5000 when no service context
 * exists, when the preferences cannot be opened, or when reading fails. The opened preferences
 * object is cached in PopupSettingsStore.permissionPrefs.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

suspend fun autoHidePrefCoroutine(): Long {
    val context = MyAccesibilityService.context
    if (context != null) {
        try {
            // Credential-protected storage is unreadable before the user unlocks, so the same file
            // is opened from device-protected storage instead; whichever store is opened first
            // stays cached for later calls.
            if (PopupSettingsStore.permissionPrefs == null) {
                val userManager =
                    context.getSystemService(Context.USER_SERVICE) as UserManager?
                PopupSettingsStore.permissionPrefs =
                    if (userManager != null && userManager.isUserUnlocked) {
                        context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        val deviceContext = context.createDeviceProtectedStorageContext()
                        deviceContext?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
            }
        } catch (ignored: java.lang.Exception) {
        }
    }
    return try {
        PopupSettingsStore.permissionPrefs?.getLong("key_auto_hide_after", 5000L) ?: 5000L
    } catch (e: Exception) {
        5000L
    }
}
