/*
 * Reads the auto-hide-when-unused flag from the preferences file time_pref_key, found through the
 * accessibility service context. The getter caches the preferences in
 * PopupSettingsStore.permissionPrefs, which other code shares. It uses normal storage when the
 * user is unlocked and device-protected storage otherwise. read() returns false when the context
 * or preferences are missing or any call throws.
 */
package app.notch

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

object AutoHideAtUnusedReader {
    private val permissionPrefs: SharedPreferences?
        private get() {
            val context: Context? = MyAccesibilityService.getContext()
            if (context != null) {
                try {
                    // The lookup runs only while the shared field is null, so whichever storage is
                    // picked first stays cached for later reads.
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                        PopupSettingsStore.permissionPrefs =
                            if ((userManager != null) && userManager.isUserUnlocked) context.getSharedPreferences(
                                "time_pref_key",
                                0
                            ) else context.createDeviceProtectedStorageContext()?.getSharedPreferences(
                                "time_pref_key",
                                0
                            )
                    }
                } catch (_: Exception) {
                }
            }
            return PopupSettingsStore.permissionPrefs
        }

    suspend fun read(): Boolean {
        return try {
            permissionPrefs?.getBoolean("key_auto_hide_at_unused", false) ?: false
        } catch (_: Exception) {
            false
        }
    }
}
