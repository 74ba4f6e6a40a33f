/*
 * Reads the same auto-hide flag as AutoHideUnusedChecker2. It shares the
 * PopupSettingsStore.permissionPrefs cache with that code, so whichever runs first opens the store
 * for both. Storage opening and the read both swallow exceptions, and any failure or missing
 * context yields false.
 */
package app.notch

import android.os.UserManager
import app.keywords.PopupSettingsStore

/** Reads the auto-hide unused setting */
object AutoHideUnusedReader3 {
    suspend operator fun invoke(): Boolean {
        val ctx = com.zentenix.notchscreenview.service.MyAccesibilityService.context
        if (ctx != null) {
            try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    // Before the user unlocks, only device-protected storage can be read, so that
                    // copy is used instead.
                    PopupSettingsStore.permissionPrefs = if ((ctx.getSystemService("user") as UserManager?)?.isUserUnlocked == true) {
                        ctx.getSharedPreferences("time_pref_key", android.content.Context.MODE_PRIVATE)
                    } else {
                        ctx.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", 0)
                    }
                }
            } catch (_: Exception) {}
        }
        return try {
            PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_hide_at_unused", false) ?: false
        } catch (_: Exception) { false }
    }
}
