/*
 * Runs one auto-hide check by first making sure PopupSettingsStore holds a preference handle,
 * opened from the accessibility service's context, and then calling MediaHolder.autoHide only when
 * the stored key_auto_hide_at_unused flag is true.
 */
package app.listeners

import android.content.Context
import app.keywords.PopupSettingsStore
import app.notch.MediaHolder
import com.zentenix.notchscreenview.service.MyAccesibilityService

internal suspend fun runAutoHide() {
    try {
        val svcContext = MyAccesibilityService.context
        if (svcContext != null) {
            try {
                // The handle is opened only once. While the user is still locked,
                // credential-protected storage can't be read, so the device-protected copy of the
                // same file is used instead.
                if (PopupSettingsStore.permissionPrefs == null) {
                    val userManager = svcContext.getSystemService(Context.USER_SERVICE) as android.os.UserManager?
                    PopupSettingsStore.permissionPrefs = if (userManager?.isUserUnlocked == true) {
                        svcContext.getSharedPreferences("time_pref_key", android.content.Context.MODE_PRIVATE)
                    } else {
                        svcContext.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", android.content.Context.MODE_PRIVATE)
                    }
                }
            } catch (e: Exception) {
            }
        }

        var isEnabled = false
        try {
            // A missing handle or a failed read leaves the flag false, so nothing is hidden.
            isEnabled = PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_hide_at_unused", false) ?: false
        } catch (e: Exception) {
        }

        if (isEnabled) {
            MediaHolder.autoHide()
        }
    } catch (e: Exception) {
    }
}
