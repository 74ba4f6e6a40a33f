package app.listeners

import android.app.Activity
import android.content.Intent
import android.view.View
import app.billing.AdDialogs
import com.zentenix.notchscreenview.activity.PremiumActivity
import config.AdConfig

/**
 * Close buttons of the premium / ad popups: 0 the no-plans dialog, 1 the limited-premium dialog,
 * 2 the ad-failed dialog. Each logs "<source>_..." and dismisses its dialog. Also opens the
 * premium screen for callers that only need that.
 */
class PopupClickListener(
    private val activity: Activity? = null,
    private val source: String? = null,
    private val action: Int = 0
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val act = activity ?: return
        when (action) {
            0 -> {
                AdConfig.logEvent(act, source + "_NoPlansDialog", "Close")
                AdDialogs.dialogDismissed = true
                AdDialogs.countDownTimer?.cancel()
                try {
                    AdDialogs.noPlansDialog?.dismiss()
                } catch (_: Exception) {
                }
            }
            1 -> {
                AdConfig.logEvent(act, source + "_LimitedActivatedPop", "Close")
                try {
                    AdDialogs.loadingDialog?.dismiss()
                } catch (_: Exception) {
                }
            }
            else -> {
                AdConfig.logEvent(act, source + "_AdFailedDialog", "Close")
                AdDialogs.dialogDismissed = true
                try {
                    AdDialogs.adFailedDialog?.dismiss()
                } catch (_: Exception) {
                }
            }
        }
    }

    fun openPremiumActivity(activity: Activity) {
        activity.startActivity(Intent(activity, PremiumActivity::class.java))
    }
}
