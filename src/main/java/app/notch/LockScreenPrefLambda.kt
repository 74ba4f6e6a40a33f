/*
 * Reports whether the control panel may show on the lock screen by reading a boolean from a
 * preferences handle cached in PopupSettingsStore. The handle is built once from the accessibility
 * service context and reused on later calls. A missing context, missing storage or any exception
 * yields true.
 */
package app.notch

import android.content.Context
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.PopupSettingsStore

class LockScreenPrefLambda {
    suspend fun run(): Boolean {
        val context = MyAccesibilityService.context
        if (context != null) {
            try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    // Credential-protected storage cannot be read until the user unlocks, so a
                    // locked user gets the device-protected storage context instead.
                    val userManager = context.getSystemService("user") as android.os.UserManager?
                    PopupSettingsStore.permissionPrefs =
                        if (userManager != null && userManager.isUserUnlocked) {
                            context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        } else {
                            context.createDeviceProtectedStorageContext()
                                ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        }
                }
            } catch (_: Exception) {
            }
        }
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean(
                "key_controlpanel_in_lock_screen",
                true
            ) ?: true
        } catch (_: Exception) {
            true
        }
    }
}
