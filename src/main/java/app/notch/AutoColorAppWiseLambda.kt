/*
 * Reads the app-wise auto color setting, which defaults to false. If
 * PopupSettingsStore.permissionPrefs is still null, it is opened here from the service context and
 * kept in that shared field for later reads.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

private class AutoColorAppWiseLambda {
    operator fun invoke(): Boolean {
        val ctx = MyAccesibilityService.context
        if (ctx != null) try {
            if (PopupSettingsStore.permissionPrefs == null) {
                val um = ctx.getSystemService(android.content.Context.USER_SERVICE)
                        as UserManager?
                PopupSettingsStore.permissionPrefs =
                    if (um != null && um.isUserUnlocked) {
                        ctx.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        )
                    } else {
                        // Before the user unlocks the device, credential-protected storage cannot
                        // be read, so the device-protected copy of the same file is used; it holds
                        // separate values.
                        ctx.createDeviceProtectedStorageContext()?.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        )
                    }
            }
        } catch (e: Exception) {}
        // A missing context, missing prefs or any exception all give false.
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean(
                "key_auto_color_app_wise", false
            ) ?: false
        } catch (e: Exception) {
            false
        }
    }
}
