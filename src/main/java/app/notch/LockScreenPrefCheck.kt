/*
 * Reads the key_controlpanel_in_lock_screen flag from the time_pref_key preferences and caches the
 * opened store in PopupSettingsStore. Once the user is unlocked it opens normal storage. Before
 * that, or when no UserManager is available, it falls back to device-protected storage, which is
 * readable while locked.
 */
package app.notch

import android.content.SharedPreferences
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

internal object LockScreenPrefCheck {
     suspend fun run(): Boolean {

        val context = MyAccesibilityService.context
        if (context != null) {
            try {
                // The store is opened only when none is cached, so one opened while locked stays
                // in use after unlock.
                if (PopupSettingsStore.preferences == null) {
                    val systemService = context.getSystemService("user") as UserManager?
                    val result: SharedPreferences? =
                        if (systemService != null) {
                            if (systemService.isUserUnlocked) {
                                context.getSharedPreferences("time_pref_key", 0)
                            }
                            else {
                                null
                            }
                        }
                        else {
                            null
                        }

                    // fall back to device-protected storage while the user is locked
                    PopupSettingsStore.preferences =
                        result ?: context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", 0)
                }
            } catch (e: Exception) {
            }
        }

        // A null context, a missing store or a failing read all give true.
        return try {
            PopupSettingsStore.preferences?.getBoolean("key_controlpanel_in_lock_screen", true) ?: true
        } catch (e: Exception) {
            true
        }
    }
}
