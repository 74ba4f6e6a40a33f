package android.support.v4.media.session

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.Toast
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyUtils
import config.AdConfig

/**
 * Small screen helpers kept under this name: the offline notice, the on/off switch image and the
 * ad network lookups the screens branch on.
 */
object f_2 {

    /** Tells the user there is no internet connection (used where a screen needs the network). */
    @JvmStatic
    fun i0(activity: Activity) {
        Toast.makeText(
            activity,
            MyUtils.getRealStringFromOtherLanguage(activity, R.string.check_internet_connection),
            Toast.LENGTH_SHORT
        ).show()
    }

    /** Shows the switch image as on or off. */
    @JvmStatic
    fun h0(switch: ImageView?, enabled: Boolean) {
        switch?.setImageResource(if (enabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    /** Whether Yandex ads serve this screen. */
    @JvmStatic
    fun m(context: Context?): Boolean = AdConfig.isYandexEnabled(context)

    /** The configured ad network name ("google", "fb", ...). */
    @JvmStatic
    fun y(): String = AdConfig.getAdNetwork()
}
