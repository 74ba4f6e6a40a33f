/*
 * Reads the "key_auto_small_notch_expand" boolean in the same way as SmallNotchExpandPrefFetcher.
 * It creates the shared PopupSettingsStore.permissionPrefs on first use.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

object SmallNotchExpandPrefQuery {

    suspend operator fun invoke(): Boolean {
        try {
            val ctx = MyAccesibilityService.context
            // Prefs are created only while the field is null. Before the user unlocks,
            // device-protected storage is used.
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
        // The setting defaults to true. Missing prefs or an exception also return true.
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean(
                "key_auto_small_notch_expand", true
            ) ?: true
        } catch (_: Exception) {
            true
        }
    }
}
