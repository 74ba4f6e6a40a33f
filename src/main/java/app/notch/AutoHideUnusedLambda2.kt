/*
 * Reads the setting for auto-hiding when unused, which defaults to false. The shared
 * PopupSettingsStore.permissionPrefs is created here only if it is null, and the storage chosen at
 * that moment stays in use for later reads.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

private class AutoHideUnusedLambda2 {
    operator fun invoke(): Boolean {
        val ctx = MyAccesibilityService.context
        if (ctx != null) try {
            if (PopupSettingsStore.permissionPrefs == null) {
                // The lock state decides which storage to open: normal storage when the user is
                // unlocked, and device-protected storage before that.
                val um = ctx.getSystemService(android.content.Context.USER_SERVICE)
                        as UserManager?
                PopupSettingsStore.permissionPrefs =
                    if (um != null && um.isUserUnlocked) {
                        ctx.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        )
                    } else {
                        // A null result from createDeviceProtectedStorageContext leaves the prefs
                        // null.
                        ctx.createDeviceProtectedStorageContext()?.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        )
                    }
            }
        } catch (e: Exception) {}
        // Null prefs or a failed read give false.
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean(
                "key_auto_hide_at_unused", false
            ) ?: false
        } catch (e: Exception) {
            false
        }
    }
}
