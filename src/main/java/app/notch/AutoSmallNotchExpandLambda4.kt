/*
 * Reads the setting for auto-expanding the small notch. Unlike the other flags, it defaults to
 * true. The shared PopupSettingsStore.permissionPrefs is opened lazily from the service context
 * and is left unchanged if it is already set.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

internal class AutoSmallNotchExpandLambda4 {
    operator fun invoke(): Boolean {
        val ctx = MyAccesibilityService.context
        if (ctx != null) try {
            if (PopupSettingsStore.permissionPrefs == null) {
                // A null UserManager is treated as locked and sends the read to device-protected
                // storage.
                val um = ctx.getSystemService(android.content.Context.USER_SERVICE)
                        as UserManager?
                PopupSettingsStore.permissionPrefs =
                    if (um != null && um.isUserUnlocked) {
                        ctx.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        )
                    } else {
                        ctx.createDeviceProtectedStorageContext()?.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        )
                    }
            }
        } catch (e: Exception) {}
        // Null prefs or an exception return true, so the feature stays on when its setting cannot
        // be read.
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean(
                "key_auto_small_notch_expand", true
            ) ?: true
        } catch (e: Exception) {
            true
        }
    }
}
