package app.billing

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zentenix.notchscreenview.activity.PremiumActivity
import config.AdConfig

/** "Explore premium" on the limited-premium popup: closes it and opens the premium screen. */
class PopupDismissListener(val activity: Activity, val featureName: String, val enabled: Boolean) : View.OnClickListener {
    override fun onClick(view: View?) {
        AdConfig.logEvent(activity, "${featureName}_LimitedActivatedPop", "ExplorePremium")
        try {
            AdDialogs.loadingDialog?.dismiss()
        } catch (_: Exception) {
        }
        activity.startActivity(Intent(activity, PremiumActivity::class.java))
    }
}
