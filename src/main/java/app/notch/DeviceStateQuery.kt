/*
 * Answers one device or app state question per instance, picked by stateIndex, and returns it as
 * Any, so callers cast the result themselves, as AutoRotateToggle does for index 9. Index 6
 * returns the hotspot state as text, and index 3 returns Unit after updating the premium flag as a
 * side effect. When the context is null, several branches fall back to MyAppIsland.instance, and
 * any unlisted index is treated as the wifi query.
 */
package app.notch

import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.UserManager
import android.provider.Settings
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.RemoteUtils

class DeviceStateQuery(private val context: Context?, private val stateIndex: Int) {
    fun run(): Any {

        when (stateIndex) {
            // dark mode
            10 -> try {
                val mContext = context ?: MyAppIsland.instance
                val mgr = mContext?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
                // Only MODE_NIGHT_YES counts as dark, so MODE_NIGHT_AUTO reports false.
                return mgr?.nightMode == UiModeManager.MODE_NIGHT_YES
            } catch (e: Exception) { return false }

            // Indexes 0 and 1 give the same answer from NotchController.
            0 -> return NotchController.isNotchEnabled(context)

            1 -> return NotchController.isNotchEnabled(context)

            // weather shown in the notch
            2 -> {
                if (context != null) {
                    try {
                        // This uses the same lazy opening of the cached preference file as the
                        // reader classes: credential storage once the user is unlocked,
                        // device-protected storage before that.
                        if (PopupSettingsStore.permissionPrefs == null) {
                            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                            val prefs: SharedPreferences? = if (userManager != null && userManager.isUserUnlocked) {
                                context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                            } else {
                                val deviceProtectedContext = context.createDeviceProtectedStorageContext()
                                deviceProtectedContext?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                            }
                            PopupSettingsStore.permissionPrefs = prefs
                        }
                    } catch (e: Exception) { }
                }
                return try {
                    PopupSettingsStore.permissionPrefs?.getBoolean("key_weather_in_notch", false) ?: false
                } catch (e: Exception) { false }
            }

            // premium check against the activated device keys
            3 -> {
                try {
                    // A null context makes !! throw, which the catch absorbs, leaving the stored
                    // premium flag unchanged.
                    val key = RemoteUtils.generateUniqueDeviceKey(context!!)
                    val listData = MyAppIsland.instance?.activation?.deviceKeys
                    // The flag is rewritten only when both the device key and the activation list
                    // are non-empty; otherwise the previous premium state stands.
                    if (!key.isNullOrEmpty() && !listData.isNullOrEmpty()) {
                        if (listData.contains(key)) {
                            AppPrefs.setManualPremium(context, true)
                        } else {
                            AppPrefs.setManualPremium(context, false)
                        }
                    }
                } catch (e: Exception) { }
                return Unit
            }

            // airplane mode
            4 -> {
                val mContext = context ?: MyAppIsland.instance
                // The global setting holds 1 while airplane mode is on, and the default 0 covers a
                // missing value.
                return Settings.Global.getInt(mContext?.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1
            }

            // do not disturb
            5 -> {
                val nm = context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                return when {
                    nm == null -> false
                    // Without notification policy access the filter is never read and the answer
                    // is false.
                    !nm.isNotificationPolicyAccessGranted -> false
                    else -> {
                        val filter = nm.currentInterruptionFilter
                        // Priority-only, total silence and alarms-only all count as do not
                        // disturb; INTERRUPTION_FILTER_ALL does not.
                        filter == NotificationManager.INTERRUPTION_FILTER_PRIORITY
                                || filter == NotificationManager.INTERRUPTION_FILTER_NONE
                                || filter == NotificationManager.INTERRUPTION_FILTER_ALARMS
                    }
                }
            }

            // hotspot state
            6 -> return if (context != null) {
                val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // getWifiApState is found by reflection and its result goes through toString, so
                // callers receive the raw state value as a string; a null context yields an empty
                // string.
                val method = wm.javaClass.getMethod("getWifiApState")
                method.isAccessible = true
                val stateObj = method.invoke(wm)
                stateObj.toString()
            } else ""

            // location
            7 -> try {
                val mgr = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                // Location counts as on if either the GPS or the network provider is enabled.
                val gps = mgr?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
                val net      = mgr?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
                return gps || net
            } catch (e: Exception) { return false }

            // mobile data
            8 -> try {
                val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return false
                // Returns true when any network has cellular transport with internet capability,
                // so wifi plus an active mobile connection still gives true. Networks without
                // capabilities are skipped.
                return cm.allNetworks.any { network ->
                    val caps = cm.getNetworkCapabilities(network) ?: return@any false
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
            } catch (e: Exception) { return false }

            // auto-rotate switched off
            9 -> try {
                return context?.let {
                        // ACCELEROMETER_ROTATION is 0 while rotation is locked, so a locked screen
                        // gives true and a null context gives false.
                        Settings.System.getInt(it.getContentResolver(),
                                                Settings.System.ACCELEROMETER_ROTATION) == 0
            } ?: false
            } catch (e: Settings.SettingNotFoundException) { e.printStackTrace(); return false }

            // wifi
            else -> try {
                val mContext = context ?: MyAppIsland.instance
                val mgr = mContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                // Reports whether the wifi radio is enabled, not whether it is connected.
                return mgr?.isWifiEnabled ?: false
            } catch (e: Exception) { return false }

        }
    }
}
