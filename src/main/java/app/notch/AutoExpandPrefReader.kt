/*
 * Reads the boolean "key_auto_small_notch_expand" from the "time_pref_key" preferences, opening
 * them once and caching them in PopupSettingsStore.permissionPrefs. Without a service context, or
 * on any exception, the result defaults to true.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

class AutoExpandPrefReader {
    suspend operator fun invoke(): Boolean {
        val context = MyAccesibilityService.context
        if (context != null) {
            try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                    PopupSettingsStore.permissionPrefs = if (userManager?.isUserUnlocked == true) {
                        context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        // While the user is locked, only device-protected storage can be read, so
                        // its separate copy of the file is used. The choice is made only once, and
                        // later calls reuse the cached instance whatever the lock state.
                        val protectedContext = context.createDeviceProtectedStorageContext()
                        protectedContext?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
            } catch (e: Exception) {
            }
        }

        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_small_notch_expand", true) ?: true
        } catch (e: Exception) {
            true
        }
    }
}
