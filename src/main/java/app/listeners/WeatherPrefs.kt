package app.listeners

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import app.keywords.PopupSettingsStore

/**
 * Opens the shared "time_pref_key" store the same way the weather screen does: credential storage
 * once the user is unlocked, device-protected storage before that. The first store opened stays
 * cached in PopupSettingsStore.permissionPrefs.
 */
internal fun weatherPrefs(context: Context): SharedPreferences? {
    try {
        if (PopupSettingsStore.permissionPrefs == null) {
            val um = context.getSystemService(Context.USER_SERVICE) as UserManager?
            PopupSettingsStore.permissionPrefs = if (um != null && um.isUserUnlocked) {
                context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
            } else {
                context.createDeviceProtectedStorageContext()
                    ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
            }
        }
    } catch (_: Exception) {
    }
    return PopupSettingsStore.permissionPrefs
}
