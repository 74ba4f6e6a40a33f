/*
 * Reads the small-notch auto-expand flag from the shared preference file, opening that file and
 * caching it in PopupSettingsStore when no copy is cached yet. It defaults to true, so a missing
 * key, an absent file or any exception all report the feature as on.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

class AutoSmallNotchExpandReader {
    suspend operator fun invoke(): Boolean {
        return try {
            val ctx = MyAccesibilityService.context
            if (ctx != null) {
                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager = ctx.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        } else {
                            val deviceProtectedContext = ctx.createDeviceProtectedStorageContext()
                            deviceProtectedContext?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) { }
            }

            PopupSettingsStore.permissionPrefs
                ?.getBoolean("key_auto_small_notch_expand", true)
                ?: true
        } catch (e: Exception) {
            true
        }
    }
}
