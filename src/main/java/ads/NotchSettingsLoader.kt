/*
 * Maps an integer index to a single settings read or side action and returns a result whose type
 * depends on the branch: Boolean, Pair, String, Int, Unit, or whatever fetchNotchState returns.
 * Several branches read the shared PopupSettingsStore.timePreferences store. They call
 * ensureTimePrefs first so the store exists, and every read falls back to a default when the store
 * is missing or throws.
 */
package ads

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.UserManager
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import notch.ChargingToggle
import notch.NotchController

class NotchSettingsLoader(
    private val index: Int,
    private val context: Context
) {

    /**
     * Callers must cast by index; for example index 6 yields a Pair of color strings defaulting to
     * "#000000" and "#FFFFFF".
     */
    suspend fun load(): Any? {
        return when (index) {
            0 -> { NativeAdManager.loadNativeAd(context); Unit }
            // The first element is true when either the trial or limited premium is active; the
            // second element reports premium or extended.
            1 -> (AppPrefs.isTrialActive(context) || AppPrefs.isLimitedPremiumActive(context)) to AppPrefs.isPremiumOrExtended(context)
            2 -> PreferenceStore.isCallEnabled(context)
            3 -> AppPrefs.isAlarmNotch(context)
            4 -> AppPrefs.isStopwatchNotch(context)
            5 -> { ensureTimePrefs(context); timePrefsBoolean("key_timer_notch", true) }
            6 -> PreferenceStore.getString(context, "NotchColor", "#000000") to PreferenceStore.getString(context, "NotchTextColor", "#FFFFFF")
            7, 9, 10, 11, 16, 18, 19, 22, 24, 28 -> NotchController.fetchNotchState(context)
            // NotchAnimator.showWeather's gate: weather shown in the island.
            20 -> AppPrefs.isWeatherInNotch(context)
            8 -> AppPrefs.isScreenRecorderEnabled(context)
            12, 13 -> { ensureTimePrefs(context); timePrefsBoolean("key_ongoing_call_notch_show", true) }
            // Registering a null receiver returns the sticky battery broadcast; FULL also counts
            // as charging, and the result is copied into ChargingToggle.
            14 -> try {
                val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                if (batteryIntent != null) {
                    val status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                    ChargingToggle.isCharging = isCharging
                    isCharging
                } else false
            } catch (_: Exception) {
                false
            }
            // Gives 0 when the store is null or getInt throws.
            15 -> {
                var result = 0
                ensureTimePrefs(context)
                try {
                    result = PopupSettingsStore.timePreferences
                        ?.getInt("key_charging_connect_popup_notch_number", 0) ?: 0
                } catch (_: Exception) { }
                result
            }
            17 -> { ensureTimePrefs(context); timePrefsBoolean("key_small_charging_connect_popup", false) }
            21 -> PreferenceStore.getInt(context, 1, "keyNotchStyle")
            23, 25, 26 -> { ensureTimePrefs(context); timePrefsBoolean("key_album_as_music_bg", false) }
            27 -> PreferenceStore.getString(context, "NotchTextColor", "#FFFFFF")
            else -> {
                // Unlisted indices, such as 29 or a negative value, land here.
                ensureTimePrefs(context)
                val showWelcome = timePrefsBoolean("key_welcome_popup", false)
                // If the welcome key is false, or absent since false is the default, the popup is
                // recorded as shown.
                if (!showWelcome) AppPrefs.setWelcomePopupShown(context)
                Unit
            }
        }
    }

    // Falls back to device-protected storage while the user is still locked
    private fun ensureTimePrefs(context: Context) {
        try {
            // The store is created only once, while it is null; afterwards it is reused unchanged.
            if (PopupSettingsStore.timePreferences == null) {
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                PopupSettingsStore.timePreferences =
                    if (userManager?.isUserUnlocked == true) {
                        context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
            }
        } catch (_: Exception) { }
    }

    /**
     * Returns the default when the store is null or the read throws.
     */
    private fun timePrefsBoolean(key: String, default: Boolean): Boolean {
        return try {
            PopupSettingsStore.timePreferences?.getBoolean(key, default) ?: default
        } catch (_: Exception) {
            default
        }
    }
}
