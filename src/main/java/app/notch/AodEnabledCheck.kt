/*
 * Scans a fixed list of Settings.Secure keys through the accessibility service's content resolver
 * and returns true as soon as one of them reads exactly 1.
 */
package app.notch

import android.provider.Settings
import com.zentenix.notchscreenview.service.MyAccesibilityService

// Checks whether any known always-on display setting is enabled
object AodEnabledCheck {
    fun isEnabled(): Boolean {
        val ctx = MyAccesibilityService.context
        try {
            val cr = ctx?.contentResolver
            for (key in listOf(
                "doze_always_on", "aod_mode", "aod_show_state", "aod_display_mode",
                "always_on_display", "aod_using_super_wallpaper", "aod_state",
                "screen_off_memo", "user_aod_enabled", "dose_always_on",
                "oppo_aod_mode", "oppo_aod_enable", "com.oppo.aod.state"
            )) {
                try {
                    // Each key is read in its own try block, so a failing read skips only that
                    // key. A missing key reads as the default 0, and a null resolver makes every
                    // read fail.
                    if (Settings.Secure.getInt(cr, key, 0) == 1) {
                        return true
                    }
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
        // Reached when no key reads 1, including when every read threw.
        return false
    }
}
