package app.listeners

import android.content.Intent
import ads.AdCallback
import com.zentenix.notchscreenview.activity.AllowedAppActivity
import com.zentenix.notchscreenview.activity.NotificationActivity

/**
 * Runs after the interstitial of the notification screen's "apps" button: opens the list of apps
 * whose notifications the island shows.
 */
class AppsPickerCallback(private val activity: NotificationActivity) : AdCallback {

    override fun onAdClosed() {
        if (activity.isFinishing) return
        activity.startActivity(Intent(activity, AllowedAppActivity::class.java))
    }
}
