package app.listeners

import android.widget.ImageView
import android.widget.LinearLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BluetoothActivity

/**
 * Lazy view source for BluetoothActivity. Index 0 gives the Bluetooth row, any other index the
 * on/off image.
 */
class BluetoothViewLookup(private val activity: BluetoothActivity, private val index: Int) :
    () -> Any? {

    override fun invoke(): Any? {
        return when (index) {
            0 -> activity.findViewById<LinearLayout>(R.id.layoutBluetooth)
            else -> activity.findViewById<ImageView>(R.id.bluetoothSwitch)
        }
    }
}
