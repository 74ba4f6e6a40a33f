package adapters

import android.content.Intent
import android.view.View
import com.zentenix.notchscreenview.activity.BluetoothActivity
import com.zentenix.notchscreenview.activity.HideNotchAppActivity
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity
import com.zentenix.notchscreenview.activity.OtherNotchSettingsActivity
import com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.zentenix.notchscreenview.activity.WeatherActivity

/**
 * "Try it now" button of a what's-new page: opens the settings screen of the feature. The number is
 * the feature, not the page: 0 weather, 2 Bluetooth, 3 hidden system notifications, 4 color by app,
 * 9 battery animations, 10 text settings; the other features live in the other notch settings.
 */
class WhatsNewClickListener(private val adapter: WhatsNewAdapter, private val feature: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val activity = adapter.activity
        val target: Class<*> = when (feature) {
            0 -> WeatherActivity::class.java
            2 -> BluetoothActivity::class.java
            3 -> HideNotchAppActivity::class.java
            4 -> NotchByAppColorActivity::class.java
            9 -> SmallChargingNotchAnimActivity::class.java
            10 -> TextSettingsActivity::class.java
            else -> OtherNotchSettingsActivity::class.java
        }
        try {
            activity.startActivity(Intent(activity, target))
        } catch (_: Exception) {
        }
    }
}
