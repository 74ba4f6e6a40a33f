package ads

import android.app.Activity
import android.content.Intent
import com.zentenix.notchscreenview.activity.PremiumActivity
import config.AdConfig

/**
 * Posted when the app comes to the foreground: offers premium once per launch (mode 0). Premium
 * and ad-free users, and closing screens, get nothing.
 */
class ShowDialogTask(val activity: Activity, val mode: Int) : Runnable {
    override fun run() {
        try {
            if (AdConfig.isActivityClosed(activity) || AdConfig.isAdFree(activity)) return
            if (PopupState.isPremiumUserPopAlreadyShown) return
            PopupState.isPremiumUserPopAlreadyShown = true
            activity.startActivity(Intent(activity, PremiumActivity::class.java))
        } catch (_: Exception) {
        }
    }
}
