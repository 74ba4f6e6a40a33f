package com.zentenix.notchscreenview.receiver

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.provider.Settings

class SystemSettingsReceiver : BroadcastReceiver() {

    // Each handled action reads the current toggle state. The listener the decompiled class
    // handed it to (a field of an obfuscated class, m4.g_2) is not part of this project.
    override fun onReceive(context: Context, intent: Intent) {
        // Actions other than these three fall through and do nothing.
        when (intent.action) {
            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val isWifiEnabled = wifiManager.isWifiEnabled
            }
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                // getDefaultAdapter returns null on devices without Bluetooth, so a missing
                // adapter counts as disabled.
                val isBluetoothEnabled = bluetoothAdapter?.isEnabled ?: false
            }
            Intent.ACTION_AIRPLANE_MODE_CHANGED -> {
                // A missing setting reads as 0, and any nonzero value counts as airplane mode on.
                val isAirplaneModeOn = Settings.Global.getInt(
                    context.contentResolver,
                    Settings.Global.AIRPLANE_MODE_ON, 0
                ) != 0
            }
        }
    }
}
