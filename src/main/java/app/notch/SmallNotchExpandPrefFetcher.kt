/*
 * Reads the "key_auto_small_notch_expand" boolean. It first fills the shared
 * PopupSettingsStore.permissionPrefs if that field is still null: normal storage once the user is
 * unlocked, device-protected storage before that.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

object SmallNotchExpandPrefFetcher {

    suspend operator fun invoke(): Boolean {
        try {
            val ctx = MyAccesibilityService.context
            // The field is filled only once, and the other readers of this field reuse it.
            if (ctx != null && PopupSettingsStore.permissionPrefs == null) {
                PopupSettingsStore.permissionPrefs = if (
                    (ctx.getSystemService(Context.USER_SERVICE) as UserManager?)?.isUserUnlocked == true
                ) {
                    ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                } else {
                    ctx.createDeviceProtectedStorageContext()
                        ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                }
            }
        } catch (_: Exception) {
        }
        // The setting counts as on by default. Null prefs or a failing read also return true.
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean(
                "key_auto_small_notch_expand", true
            ) ?: true
        } catch (_: Exception) {
            true
        }
    }
}
