/*
 * Shows the Bluetooth notch for a connected device and, only when the "key_show_bluetooth" setting
 * is on, fills it with the device name, an icon and the battery level before animating it in. The
 * battery level is read by reflection and retried. -1 stands for an unknown level, which hides
 * both the progress ring and the percentage text. Whatever the setting, the shared hide timer on
 * NotchController is reset, so HideRunnable(1) runs four seconds later on the main looper. After
 * the settings read, withContext returns to the caller's dispatcher, so the view updates run
 * there.
 */
package app.notch

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class BluetoothBatteryUpdate(private val context: Context, private val device: BluetoothDevice){
    suspend fun run(){
        NotchViewHolder.showBluetoothNotch(context)
        // The settings read runs on the IO dispatcher so storage access stays off the calling
        // thread; the store opens in device-protected storage until the user unlocks.
        val isBluetoothNotchEnabled = withContext(Dispatchers.IO) {
            // A missing store and a missing key both give false, so the notch contents are filled
            // only when the setting was stored as true.
            app.keywords.PopupSettingsStore.getAppPreferences(context)?.getBoolean("key_show_bluetooth", false) ?: false
        }
        if (isBluetoothNotchEnabled){
            var batteryLevel: Int = -1
            // Up to three attempts, one second apart
            for (i in 0 until 3) {
                try {
                    // getBatteryLevel is looked up by name at run time. A result that isn't an Int
                    // becomes -1, and so does any exception from the lookup or the call, so -1 is
                    // the only failure value.
                    batteryLevel =
                        (device.javaClass.getMethod("getBatteryLevel").invoke(device) as? Int)
                            ?: -1
                } catch (e: Exception) {
                    batteryLevel = -1
                }
                // Stops at the first real reading. For example, -1 and then 80 ends the loop after
                // one pause, with batteryLevel at 80.
                if (batteryLevel != -1) break
                // No pause after the third attempt, so at most two seconds are spent sleeping, and
                // the coroutine suspends meanwhile.
                if (i < 2) delay(1000)
            }
            if (batteryLevel != -1) {
                NotchViewHolder.bluetoothBatteryProgress?.visibility = View.VISIBLE
                NotchViewHolder.bluetoothBatteryText?.visibility = View.VISIBLE
                // A level of 80 gives a progress of 80f and the text "80%".
                NotchViewHolder.bluetoothBatteryProgress?.progress = batteryLevel.toFloat()
                NotchViewHolder.bluetoothBatteryText?.text = "$batteryLevel%"
            } else {
                NotchViewHolder.bluetoothBatteryProgress?.visibility = View.GONE
                NotchViewHolder.bluetoothBatteryText?.visibility = View.GONE
            }
            // A null device name falls back to a fixed label.
            val deviceName = device.name ?: "Connected"
            NotchViewHolder.bluetoothNameText?.text = deviceName
            // The ring and its background get the same width. Without a service context, both
            // widths become 0f.
            NotchViewHolder.bluetoothBatteryProgress?.progressBarWidth = MyAccesibilityService.context?.resources?.getDimensionPixelSize(R.dimen._2sdp)?.toFloat() ?: 0f
            NotchViewHolder.bluetoothBatteryProgress?.backgroundProgressBarWidth = MyAccesibilityService.context?.resources?.getDimensionPixelSize(R.dimen._2sdp)?.toFloat() ?: 0f
            NotifHelper.updateBluetoothIcon(device, context)
            NotchAnimator.showBluetooth()
        }
        // Any pending hide is cancelled first, so each new run pushes the hide back instead of
        // adding a second, earlier one.
        NotchController.hideRunnable?.let { NotchController.handler?.removeCallbacks(it) }
        NotchController.handler = Handler(Looper.getMainLooper())
        NotchController.hideRunnable = HideRunnable(1)
        // hideRunnable was assigned on the line above, so the !! holds here.
        NotchController.handler?.postDelayed(NotchController.hideRunnable!!, 4000)
    }
}
