package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the key_welcome_press flag, first filling the shared PopupSettingsStore.permissionPrefs if
 * it is still null. Before the user unlocks the device, the preference file is opened through
 * device-protected storage. A failure in either step, or a missing handle, gives false.
 */
internal suspend fun CoroutineScope.WelcomePressedLambda2(): Boolean {
        val context = MyAccesibilityService.context
        if (context != null) {
            try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    val um = context.getSystemService(Context.USER_SERVICE) as UserManager?
                    PopupSettingsStore.permissionPrefs = if (um != null && um.isUserUnlocked) {
                        context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
            } catch (_: Exception) {}
        }
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean("key_welcome_press", false) ?: false
        } catch (_: Exception) { false }
}
