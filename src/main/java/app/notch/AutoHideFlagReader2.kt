package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.StorageModule
import com.zentenix.notchscreenview.service.MyAccesibilityService

// Reads the auto-hide preference. The "time_pref_key" store is opened lazily,
// from device-protected storage while the user is still locked. Returns false
// when the store or key is missing. Exceptions are swallowed.

class AutoHideFlagReader2 {

    suspend fun load(): Boolean {
        var flag = false
        // Opening happens only while the shared cache is null. A store opened from
        // device-protected storage before unlock stays cached after the user unlocks.
        MyAccesibilityService.context?.let { ctx ->
            try {
                if (StorageModule.permissionPrefs == null) {
                    StorageModule.permissionPrefs = if ((ctx.getSystemService(Context.USER_SERVICE) as UserManager?)?.isUserUnlocked == true) {
                        ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        ctx.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
            } catch (_: Exception) {}
        }
        // Runs even without a service context, so it reads whatever store an earlier call cached.
        try {
            // With no store or a failed read, the result stays false.
            flag = StorageModule.permissionPrefs?.getBoolean("key_auto_hide_at_unused", false) ?: false
        } catch (_: Exception) {}
        return flag
    }
}
