/*
 * Returns the auto-hide-when-unused flag, opening the "time_pref_key" preferences into the shared
 * PopupSettingsStore.permissionPrefs only while that slot is empty, so whichever storage was
 * picked first keeps being used.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Reads the "Auto Hide when Unused" preference, opening the preferences on first use.
 */
suspend fun autoHideUnusedChecker(): Boolean {
    val ctx = MyAccesibilityService.context
    try {
        if (ctx != null && PopupSettingsStore.permissionPrefs == null) {
            val userManager = ctx.getSystemService(Context.USER_SERVICE) as UserManager?
            PopupSettingsStore.permissionPrefs = if (userManager != null && userManager.isUserUnlocked) {
                ctx.getSharedPreferences("time_pref_key", 0)
            } else {
                val deviceContext = ctx.createDeviceProtectedStorageContext()
                deviceContext?.getSharedPreferences("time_pref_key", 0)
            }
        }
    } catch (e: Exception) { }
    // A missing context, a failed open or a failed read all give false.
    return try {
        PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_hide_at_unused", false) ?: false
    } catch (e: Exception) { false }
}
