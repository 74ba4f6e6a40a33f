package app.listeners

import android.Manifest
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BluetoothActivity

/**
 * Click on the Bluetooth row (index 0) or on its on/off image (index 1). Both flip the
 * "key_show_bluetooth" preference that BluetoothActivity.onResume reads. Turning it on first asks
 * for the Bluetooth runtime permissions when they are missing.
 */
class BluetoothClickListener(private val activity: BluetoothActivity, private val index: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (index) {
            0, 1 -> toggle()
        }
    }

    private fun toggle() {
        val prefs = PopupSettingsStore.permissionPrefs
            ?: activity.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
        val enabled = try {
            prefs.getBoolean("key_show_bluetooth", false)
        } catch (_: Exception) {
            false
        }
        val image = activity.findViewById<ImageView>(R.id.bluetoothSwitch)
        if (enabled && activity.checkBluetoothPermissions()) {
            prefs.edit().putBoolean("key_show_bluetooth", false).apply()
            image?.setImageResource(R.drawable.off)
            return
        }
        prefs.edit().putBoolean("key_show_bluetooth", true).apply()
        if (activity.checkBluetoothPermissions()) {
            image?.setImageResource(R.drawable.on)
        } else {
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
            } else {
                arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
            }
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_BLUETOOTH)
        }
    }

    companion object {
        const val REQUEST_BLUETOOTH = 101
    }
}
