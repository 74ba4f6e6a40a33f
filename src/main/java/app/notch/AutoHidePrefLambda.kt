package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Reads the auto-hide flag. Any failure, or a missing context with no prefs yet, gives false.
 */
suspend fun AutoHidePrefLambda(): Boolean {
    val context = MyAccesibilityService.context
    var autoHide = false

    if (context != null) {
        try {
            // init prefs if needed
            if (PopupSettingsStore.permissionPrefs == null) {
                // Before the user unlocks, prefs come from device-protected storage instead. Prefs
                // are created only while still null.
                val userManager =
                    context.getSystemService(Context.USER_SERVICE) as UserManager?

                PopupSettingsStore.permissionPrefs =
                    if (userManager?.isUserUnlocked == true) {
                        context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        context.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
            }
        } catch (e: Exception) {
        }
    }

    try {
        // read value
        autoHide = PopupSettingsStore.permissionPrefs
            ?.getBoolean("key_auto_hide_at_unused", false)
            ?: false
    } catch (e: Exception) {
    }
    return autoHide
}
