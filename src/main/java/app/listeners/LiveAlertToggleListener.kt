/*
 * Flips one boolean alert setting per tap on the live alerts screen. The numeric switchId given at
 * construction chooses which setting. Each toggle case reads the current value, then fills the
 * shared PopupSettingsStore.permissionPrefs cache if it is still null. It then writes the negated
 * value under that case's key, logs an analytics event, and swaps the image on one ImageView of
 * LiveAlertsActivity. The cache is static shared state, so the storage it is first set to is
 * reused by later taps and by other code reading it. Id 6 only navigates back.
 */
package app.listeners

import android.content.Context
import android.os.UserManager
import android.view.View
import config.AdConfig
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.LiveAlertsActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland

/**
 * switchId is fixed at construction, so each toggle view needs its own instance with the matching
 * id. Ids 0 to 10 have their own cases, and every other value falls to the low battery case.
 */
class LiveAlertToggleListener(
    val activity: LiveAlertsActivity,
    val switchId: Int
) : View.OnClickListener {

    /**
     * The tapped view v is never read; all behaviour comes from switchId. Each case recomputes the
     * state from storage rather than from the view, so repeated taps alternate: a stored false
     * becomes true on the first tap and false on the second.
     */
    override fun onClick(v: View?) {
        when (switchId) {
            0 -> {
                // For every toggle case except 9 and 10, the current value comes from an AppPrefs
                // getter. The new value is written directly through
                // PopupSettingsStore.permissionPrefs under the key named in the case.
                val wasEnabled = AppPrefs.isFlashlightEnabled(activity)
                // isEnabled is always the opposite of what was read. If nothing was stored yet,
                // the result depends on the default the AppPrefs getter uses for this setting.
                val isEnabled = !wasEnabled

                try {
                    // The null check makes this lazy and one-time: once permissionPrefs is set,
                    // later taps in any case skip straight to the write. If getSystemService
                    // returns null, the code takes the device-protected branch, the same as for a
                    // locked user.
                    if (PopupSettingsStore.permissionPrefs == null) {
                        // Before the user unlocks, only device-protected storage is readable
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            // Mode 0 is Context.MODE_PRIVATE. The file name time_pref_key is the
                            // same in both branches, but credential-protected and device-protected
                            // storage are separate areas with separate copies of it. Values
                            // written in one copy are not seen when reading the other.
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            // createDeviceProtectedStorageContext returns a context whose
                            // SharedPreferences live in storage available before the first unlock.
                            // The ?. leaves prefs null if that context is null.
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        // Storing null here leaves the cache unset, so the next tap in any case
                        // tries the lookup again.
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                // Any exception from the lookup above is swallowed and leaves permissionPrefs
                // unchanged. If it is still null, the ?. chain here does nothing, so the value is
                // not saved, but the log and image update below still run. apply() updates the
                // in-memory value at once and queues the disk write.
                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_flashlight_enable", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                // The event label follows the new state: wasEnabled false gives Flashlight_On and
                // true gives Flashlight_Off, both under the LiveAlertScreen name.
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "Flashlight_On" else "Flashlight_Off")

                // The flashlight setting is shown on the view held in musicSwitch. The image is
                // chosen from isEnabled, the value just written, and is not re-read from storage.
                activity.musicSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            // Same steps as case 0 for key_silent_alert_enable: it reads via isSilentAlertEnabled,
            // logs Silent_On or Silent_Off, and updates batterySwitch.
            1 -> {
                val wasEnabled = AppPrefs.isSilentAlertEnabled(activity)
                val isEnabled = !wasEnabled

                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_silent_alert_enable", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "Silent_On" else "Silent_Off")

                activity.batterySwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            // Same steps for key_vibrate_alert_enable, read through isVibrateAlertEnabled and
            // shown on callSwitch.
            2 -> {
                val wasEnabled = AppPrefs.isVibrateAlertEnabled(activity)
                val isEnabled = !wasEnabled

                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_vibrate_alert_enable", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "Vibrate_On" else "Vibrate_Off")

                activity.callSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            // Same steps for key_ring_alert_enable, read through isRingAlertEnabled and shown on
            // smsSwitch.
            3 -> {
                val wasEnabled = AppPrefs.isRingAlertEnabled(activity)
                val isEnabled = !wasEnabled

                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_ring_alert_enable", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "Ring_On" else "Ring_Off")

                activity.smsSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            // Same steps for key_map_navigation_enable, shown on wifiSwitch. Its events are named
            // Maps_On and Maps_Off.
            4 -> {
                val wasEnabled = AppPrefs.isMapNavigationEnabled(activity)
                val isEnabled = !wasEnabled

                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_map_navigation_enable", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "Maps_On" else "Maps_Off")

                activity.wifiSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            // Same steps for key_screen_recorder_enable, shown on bluetoothSwitch, with
            // ScreenRecord_On and ScreenRecord_Off events.
            5 -> {
                val wasEnabled = AppPrefs.isScreenRecorderEnabled(activity)
                val isEnabled = !wasEnabled

                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_screen_recorder_enable", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "ScreenRecord_On" else "ScreenRecord_Off")

                activity.bluetoothSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            6 -> {
                // Id 6 is the back control. It touches no setting, logs nothing and changes no
                // image; it only forwards to the activity's back handling.
                activity.onBackPressed()
            }

            // Same steps for key_alarm_notch, read through AppPrefs.isAlarmNotch and shown on
            // deviceStatusSwitch.
            7 -> {
                val wasEnabled = AppPrefs.isAlarmNotch(activity)
                val isEnabled = !wasEnabled

                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_alarm_notch", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "Alarm_On" else "Alarm_Off")

                activity.deviceStatusSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            // Same steps for key_stopwatch_notch, read through AppPrefs.isStopwatchNotch and shown
            // on lockScreenSwitch.
            8 -> {
                val wasEnabled = AppPrefs.isStopwatchNotch(activity)
                val isEnabled = !wasEnabled

                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_stopwatch_notch", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "Stopwatch_On" else "Stopwatch_Off")

                activity.lockScreenSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            // Unlike the earlier cases, the timer setting is read straight from permissionPrefs,
            // so the cache is filled before the read. The second fill below finds it already set
            // unless this one failed or left it null.
            9 -> {
                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                // A missing key, a null cache and any read error all count as true. With nothing
                // stored, the first tap turns the timer off: wasEnabled is true, isEnabled false,
                // and the event Timer_Off.
                val wasEnabled = try {
                    PopupSettingsStore.permissionPrefs?.getBoolean("key_timer_notch", true) ?: true
                } catch (e: Exception) {
                    true
                }
                val isEnabled = !wasEnabled

                // This runs again before the write; when the first attempt set the cache, the null
                // check makes it do nothing.
                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_timer_notch", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "Timer_On" else "Timer_Off")

                // The timer state is shown on timerNotchSwitch, again chosen from the value just
                // written.
                activity.timerNotchSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            // Same read-then-write pattern as case 9, for key_charging_connect_popup, shown on
            // chargingPopupSwitch.
            10 -> {
                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                // The default is true here too: with no stored value, the first tap writes false
                // and logs Charging_Off.
                val wasEnabled = try {
                    PopupSettingsStore.permissionPrefs?.getBoolean("key_charging_connect_popup", true) ?: true
                } catch (e: Exception) {
                    true
                }
                val isEnabled = !wasEnabled

                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_charging_connect_popup", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "Charging_On" else "Charging_Off")

                activity.chargingPopupSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }

            else -> {
                // Fallback for every id not matched above, including negative ids and ids above
                // 10. It toggles key_low_battery_enable via isLowBatteryEnabled and shows the
                // result on notificationSwitch.
                val wasEnabled = AppPrefs.isLowBatteryEnabled(activity)
                val isEnabled = !wasEnabled

                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (userManager != null && userManager.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val deviceContext = activity.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", 0)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {
                }

                try {
                    PopupSettingsStore.permissionPrefs?.edit()
                        ?.putBoolean("key_low_battery_enable", isEnabled)?.apply()
                } catch (e: Exception) {
                }

                MyAppIsland.instance
                // Same label rule as the other cases: LowBattery_On when the setting was off
                // before the tap, LowBattery_Off otherwise.
                AdConfig.logEvent(activity, "LiveAlertScreen", if (!wasEnabled) "LowBattery_On" else "LowBattery_Off")

                activity.notificationSwitch.setImageResource(
                    if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }
        }
    }
}
