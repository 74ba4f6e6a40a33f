/*
 * Reads the key_auto_small_notch_expand flag, first filling PopupSettingsStore.permissionPrefs if
 * it is still null so that later reads share one handle. A failure in either step leaves the flag
 * at its default of true.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.AutoSmallNotchExpandLambda2(): Boolean {
        val context = MyAccesibilityService.context
        if (context != null) {
            try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    val um = context.getSystemService(Context.USER_SERVICE) as UserManager?
                    PopupSettingsStore.permissionPrefs = if (um != null && um.isUserUnlocked) {
                        context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        // Before the user unlocks the device, the same preference file is opened
                        // through device-protected storage instead.
                        context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
            } catch (_: Exception) {}
        }
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_small_notch_expand", true) ?: true
        } catch (_: Exception) { true }
}
