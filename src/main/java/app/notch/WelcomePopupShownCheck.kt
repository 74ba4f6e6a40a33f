/*
 * Reports whether the welcome popup has been shown by reading "key_welcome_popup" from the shared
 * permissionPrefs, which it opens on first use from the accessibility service context. Once set,
 * those preferences are reused on later calls, so a store opened from device-protected storage
 * before unlock stays in use.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

class WelcomePopupShownCheck() {
    suspend fun run(): Boolean {
        val context = MyAccesibilityService.context
        if (context != null) {
            if (PopupSettingsStore.permissionPrefs == null) {
                // A failure here leaves permissionPrefs null, and the read below then gives false.
                try {
                    val userManager =
                        context.getSystemService(Context.USER_SERVICE) as UserManager?
                    val isUserUnlocked = userManager?.isUserUnlocked ?: false
                    // Before the first unlock only device-protected storage is readable
                    PopupSettingsStore.permissionPrefs =
                        if (isUserUnlocked) {
                            // A null UserManager counts as locked, so the device-protected store
                            // is opened.
                            context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        } else {
                            context.createDeviceProtectedStorageContext()
                                ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        }
                } catch (e: Exception) {
                }
            }
        }
        // Missing preferences, a missing key and a read error all give false.
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean(
                "key_welcome_popup",
                false
            ) ?: false
        } catch (e: Exception) {
            false
        }
    }
}
