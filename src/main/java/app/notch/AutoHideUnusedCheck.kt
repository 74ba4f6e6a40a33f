/*
 * Returns the auto-hide-when-unused switch, false by default. It first fills the cached
 * preferences in PopupSettingsStore when that cache is empty.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

class AutoHideUnusedCheck {
    fun run(): Boolean {
        val context: Context? = MyAccesibilityService.context
        try {
            if (context != null && PopupSettingsStore.permissionPrefs == null) {
                val um = context.getSystemService(Context.USER_SERVICE) as UserManager?
                val prefs = if (um?.isUserUnlocked == true) {
                    context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                } else {
                    context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                }
                PopupSettingsStore.permissionPrefs = prefs
            }
        } catch (e: Exception) {}
        // Exceptions while filling or reading the cache are swallowed, so the caller only ever
        // sees true or false.
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_hide_at_unused", false) ?: false
        } catch (e: Exception) { false }
    }
}
