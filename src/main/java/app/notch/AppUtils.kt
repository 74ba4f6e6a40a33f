package app.notch

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.provider.Settings

/** Current state of the device toggles the quick-settings tiles show. */
object AppUtils {

    /** The Wi-Fi hotspot state as its number in text ("13" is enabled); "" when unknown. */
    fun getHotspotState(context: Context?): String {
        val wifi = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return ""
        return try {
            val method = wifi.javaClass.getDeclaredMethod("getWifiApState")
            method.isAccessible = true
            method.invoke(wifi).toString()
        } catch (e: Exception) {
            ""
        }
    }

    fun getBluetoothStatus(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return false
        return try {
            manager.adapter?.isEnabled ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun isGpsOn(context: Context?): Boolean {
        val lm = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return try {
            lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            false
        }
    }

    /** Whether the flashlight is on, as last reported by the torch callback. */
    fun isFlistOn(): Boolean = AnimationState.torchOn

    fun isAirPlaneModeOn(context: Context?): Boolean =
        context != null && Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    /** True while the ringer rings (normal mode); false when silent or vibrate. */
    fun getRingAndVibrateState(context: Context?): Boolean {
        val am = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        return am.ringerMode == AudioManager.RINGER_MODE_NORMAL
    }

    fun getAutoRotation(context: Context?): Boolean =
        context != null && Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1

    /** True while Do Not Disturb filters interruptions. */
    fun getDndMode(context: Context?): Boolean {
        val nm = context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return false
        return nm.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL &&
            nm.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN
    }

    fun isWiFiOn(context: Context?): Boolean {
        val wifi = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return false
        return wifi.isWifiEnabled
    }
}
