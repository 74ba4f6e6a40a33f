package app.billing

import android.app.Activity
import android.view.View
import config.AdConfig

/** The contact buttons of the plans dialog: both write to support about the missing purchase. */
class HandleNotificationContinuation(
    val activity: Activity,
    val source: String,
    val appName: String,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        AdConfig.logEvent(activity, "${source}_NotSupportDialog", if (mode == 0) "ContactUs" else "ContactButton")
        AdDialogs.noPlansDialog?.dismiss()
        AdDialogs.sendFeedbackEmail(activity, "$appName $source")
    }
}
