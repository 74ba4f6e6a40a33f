/*
 * Reads two Boolean auto-hide settings from the time_pref_key preferences. The file is opened on
 * first use and cached in PopupSettingsStore.permissionPrefs for later reads. A missing value, a
 * null context with no cache, or any exception reads as false.
 */
package app.listeners

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore

object AutoHidePrefReader {
    private fun ensurePrefs(context: Context?) {
        try {
            // User or device-protected storage is chosen only once. After caching, a later unlock
            // does not switch files.
            if (context != null && PopupSettingsStore.permissionPrefs == null) {
                // Use user-scoped prefs when unlocked; fall back to device-protected when locked.
                val um = context.getSystemService(Context.USER_SERVICE) as UserManager?
                val prefs = if (um != null && um.isUserUnlocked) {
                    context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                } else {
                    // Device-protected storage holds a separate file from the credential-protected
                    // one of the same name, so values read before unlock can differ.
                    val dps = context.createDeviceProtectedStorageContext()
                    dps?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                }
                PopupSettingsStore.permissionPrefs = prefs
            }
        } catch (unused: Exception) {
        }
    }

    private fun readBoolean(context: Context?, key: String): Boolean {
        ensurePrefs(context)
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean(key, false) == true
        } catch (unused: Exception) {
            false
        }
    }

    fun isAutoHideAtUnused(context: Context?): Boolean =
        readBoolean(context, "key_auto_hide_at_unused")

    fun isClickableWhileAutoHide(context: Context?): Boolean =
        readBoolean(context, "key_clickable_while_auto_hide")
}
