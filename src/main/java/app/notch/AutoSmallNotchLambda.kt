/*
 * Reads the setting for auto-expanding the small notch from the preferences in PopupSettingsStore,
 * creating them first while still null, exactly as the auto-hide reader does.
 */
package app.notch

import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

class AutoSmallNotchLambda : suspend (CoroutineScope) -> Boolean? {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean {
        val context = MyAccesibilityService.context
        if (context != null) {
            try {
                // Preferences are created only while permissionPrefs is null; an unlocked user
                // gets regular storage, a locked one device-protected storage, and a failure
                // leaves it null.
                if (PopupSettingsStore.permissionPrefs == null) {
                    PopupSettingsStore.permissionPrefs = run {
                        val userManager = context.getSystemService("user") as UserManager?
                        if (userManager != null && userManager.isUserUnlocked) {
                            context.getSharedPreferences("time_pref_key", 0)
                        } else {
                            context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", 0)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        try {
            val sp = PopupSettingsStore.permissionPrefs
            // Unlike the auto-hide flag this defaults to true: missing preferences, a missing key
            // or an exception all yield true.
            return sp?.getBoolean("key_auto_small_notch_expand", true) ?: true
        } catch (e: Exception) {
        }
        return true
    }
}
