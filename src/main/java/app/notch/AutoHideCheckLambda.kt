package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

class AutoHideCheckLambda {
    suspend operator fun invoke(): Any? {
        var hideAuto = false
        val context = MyAccesibilityService.context

        if (context != null) {
            try {
                // The prefs are picked once and cached. Later calls reuse the storage chosen
                // first, even after the user unlocks.
                if (PopupSettingsStore.permissionPrefs == null) {
                    // Check if UserManager says the user is unlocked
                    val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                    val isUnlocked = userManager?.isUserUnlocked == true

                    // If locked, try to load from Protected storage. If unlocked, load from Normal storage.
                    val prefs = if (isUnlocked) {
                        context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        // Device-protected storage can be read before the first unlock, when
                        // normal storage cannot.
                        context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }

                    PopupSettingsStore.permissionPrefs = prefs
                }
            } catch (_: Exception) {
            }
        }

        // Missing prefs or any read failure leaves the result false.
        try {
            hideAuto = PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_hide_at_unused", false) ?: false
        } catch (e: Exception) {
            // Stays false if the setting can't be read
        }

        return hideAuto
    }
}
