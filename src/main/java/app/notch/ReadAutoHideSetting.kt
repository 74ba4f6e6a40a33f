/*
 * Reads the auto-hide-when-unused flag from the shared preferences held in PopupSettingsStore. If
 * no store is held yet, it first opens one: normal storage once the user has unlocked,
 * device-protected storage before that.
 */
package app.notch

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

private const val KEY_AUTO_HIDE_AT_UNUSED = "key_auto_hide_at_unused"

private suspend fun readAutoHideSetting(): Boolean {
  val ctx = MyAccesibilityService.context
  // Without a context the store is not created, but one that already exists is still read.
  if (ctx != null) {
    try {
      // Until the user unlocks the device, prefs come from device-protected storage
      if (PopupSettingsStore.permissionPrefs == null) {
        val userManager = ctx.getSystemService(Context.USER_SERVICE) as UserManager?
        PopupSettingsStore.permissionPrefs = if (userManager?.isUserUnlocked == true) {
          ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
        } else {
          ctx.createDeviceProtectedStorageContext()
              ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
        }
      }
    } catch (_: Exception) { }
  }
  // A missing store or a read error yields false.
  return try {
    PopupSettingsStore.permissionPrefs?.getBoolean(KEY_AUTO_HIDE_AT_UNUSED, false) ?: false
  } catch (_: Exception) {
    false
  }
}
