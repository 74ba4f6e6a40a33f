/*
 * One click listener serves three flows, and the action code chosen by the constructor picks the
 * flow. Action 0 grants or extends limited premium, resets the watched-ads counter and shows a
 * confirmation dialog. Action 1 closes that dialog and reopens the no-plans dialog. Action 2
 * toggles the notification channels for one feature from the disable-popups list, but only for
 * premium users with storage permission. The context and target fields are untyped, and each
 * branch casts them to the types its constructor stored, so an action only works with the matching
 * constructor.
 */
package app.billing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.AdCallback
import config.AdConfig
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.listeners.DisablePopupsAdapter
import app.listeners.PopupClickListener
import app.notch.AdHelper
import app.notch.NotificationChannelHelper
import utils.WindowUtils
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import com.zentenix.notchscreenview.activity.PremiumActivity

class PremiumPopupClickListener : View.OnClickListener {

    val action: Int
    /**
     * Holds an Activity for actions 0 and 1 and a DisablePopupsAdapter for action 2.
     */
    val context: Any
    val featureName: String
    val enabled: Boolean
    /**
     * Holds an AdCallback for actions 0 and 1 and a DisablePopupsActivity for action 2.
     */
    val target: Any
    constructor(activity: Activity, featureName: String, enabled: Boolean, callback: AdCallback, action: Int) {
        this.context = activity
        this.featureName = featureName
        this.enabled = enabled
        this.target = callback
        this.action = action
    }

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val activity = context as Activity
                val adCallback = target as AdCallback
                AdConfig.logEvent(activity, "${featureName}_NotSupportDialog", "Activate")
                // Sets the shared ad cooldown to one minute from now.
                AdDialogs.adCooldownEnd = System.currentTimeMillis() + 60_000L
                AppPrefs.initPreferences(activity)
                val prefs = PopupSettingsStore.prefs
                if (prefs != null) {
                    val now = System.currentTimeMillis()
                    val existingEnd = prefs.getLong("limited_premium_end_time", -1L)
                    // 172,800,000 ms is 48 hours. An unexpired end time is pushed 48 hours
                    // further: an end 10 hours away becomes 58 hours away. A missing value (-1) or
                    // a past end restarts the window at now plus 48 hours.
                    val newEnd = if (existingEnd > now) existingEnd + 172_800_000L else now + 172_800_000L
                    prefs.edit().putLong("limited_premium_end_time", newEnd).apply()
                }
                AdHelper.onPremiumChanged()

                AppPrefs.initPreferences(activity)
                val prefs2 = PopupSettingsStore.prefs
                // If the preferences are still null after init, both the grant above and this
                // reset are skipped without notice.
                prefs2?.edit()?.putInt("ads_watched_count", 0)?.apply()

                AdDialogs.noPlansDialog?.dismiss()
                // Closes any earlier dialog kept in loadingDialog first, so that replacing the
                // reference on the next lines does not leave an unreachable dialog on screen.
                try {
                    AdDialogs.loadingDialog?.let { if (it.isShowing) it.dismiss() }
                } catch (_: Exception) { }
                val dialog = Dialog(activity)
                // Branch 1 dismisses this same shared reference when the user asks to extend.
                AdDialogs.loadingDialog = dialog
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_activate_limited_premium)
                dialog.setCancelable(false)

                dialog.window?.let { win ->
                    win.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                    win.let { WindowUtils.applyBackground(0, it) }
                    val attributes = win.attributes
                    attributes?.gravity = Gravity.CENTER
                    win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // Fills the width, centres the dialog and darkens the screen behind it to 82
                    // percent.
                    win.setDimAmount(0.82f)
                    win.attributes = attributes
                }

                val closeButton = dialog.findViewById<ImageView>(R.id.dismissLimitedActivatedPopup)
                val premiumStatus = dialog.findViewById<TextView>(R.id.txtDialogTrialStatus)
                val extensionButton = dialog.findViewById<LinearLayout>(R.id.btnDialogExtendPrimium)
                val commonLable = dialog.findViewById<TextView>(R.id.btnExplorePremium)
                val rainLottie = dialog.findViewById<LottieAnimationView>(R.id.lottieConfetti)

                rainLottie?.visibility = View.VISIBLE
                rainLottie?.playAnimation()
                // The listener hides the confetti view once its animation ends or is cancelled.
                rainLottie?.addAnimatorListener(LottieHideAnimatorListener(rainLottie, 0))

                val (commonText, sevenDayCount) = AppPrefs.getLimitedPremiumLabel(activity, true)
                premiumStatus?.setText(commonText)
                // The count from getLimitedPremiumLabel is doubled in the event label: a count of
                // 3 logs Show_6_DayAdded.
                AdConfig.logEvent(activity, "${featureName}_LimitedActivatedPop", "Show_" + (sevenDayCount * 2) + "_DayAdded")

                closeButton?.setOnClickListener(
                    PopupClickListener(activity, featureName, 1)
                )
                // Action 1 reuses the same feature, flag and callback, so the no-plans dialog
                // opens for the same feature.
                extensionButton?.setOnClickListener(
                    PremiumPopupClickListener(activity, featureName, enabled, adCallback, 1)
                )
                commonLable?.setOnClickListener(
                    PopupDismissListener(activity, featureName, enabled)
                )

                try {
                    // The show is skipped while the activity is finishing, and failures are
                    // swallowed, so the grant above still holds even if the dialog never appears.
                    if (!activity.isFinishing) dialog.show()
                } catch (_: Exception) { }
            }
            1 -> {
                val activity2 = context as Activity
                val adCallback2 = target as AdCallback
                AdConfig.logEvent(activity2, "${featureName}_LimitedActivatedPop", "ExtendMore")
                AdDialogs.loadingDialog?.dismiss()
                AdDialogs.showNoPlansDialog(activity2, featureName, true, adCallback2, enabled)
            }
            else -> {
                val adapter = context as DisablePopupsAdapter
                val activity3 = target as DisablePopupsActivity
                val act = adapter.context
                // The toggle is allowed for full premium or for an active limited premium; anyone
                // else is sent to the premium screen.
                val permissionsNow = if (!AppPrefs.isPremium(act) && !AppPrefs.isLimitedPremiumActive(act)) false else true
                if (!permissionsNow) {
                    AdConfig.logEvent(act, "HideSysNotif_Switch", "Goto_PremiumScreen")
                    act.startActivity(Intent(act, PremiumActivity::class.java))
                } else if (!activity3.hasStoragePermission()) {
                    // With no permission list nothing is requested, and the toggle does nothing.
                    DisablePopupsActivity.permissions?.let { perms ->
                        AppPrefs.requestPermissions(
                            act as Activity, perms, activity3.activityResultRegistry
                        ) {
                            // Once granted, the toggle runs again and takes the permitted branch.
                            if (activity3.hasStoragePermission()) {
                                // The retry builds a fresh action-2 listener with the same
                                // arguments, so the flow runs the premium and permission checks
                                // again.
                                PremiumPopupClickListener(activity3, featureName, adapter, enabled).onClick(activity3.window.decorView)
                            }
                        }
                    }
                } else {
                    val context = adapter.context
                    try {
                        // Channels are set from the inverse of enabled, so an enabled feature is
                        // switched off. A failure is ignored, and the log and list refresh still
                        // run.
                        NotificationChannelHelper.setChannelsImportance(
                            activity3.applicationContext,
                            featureName, !enabled
                        )
                    } catch (e: Exception) { }

                    // The label records the new state: enabled true logs Off_ plus the feature
                    // name.
                    AdConfig.logEvent(context, "HideSysNotif_Switch", (if (enabled) "Off_" else "On_") + featureName)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
    /**
     * The only constructor that produces action 2. It stores the adapter as context and the
     * activity as target, matching the casts in the else branch.
     */
    constructor(activity: DisablePopupsActivity, featureName: String, adapter: DisablePopupsAdapter, enabled: Boolean) {
        this.context = adapter
        this.featureName = featureName
        this.enabled = enabled
        this.target = activity
        this.action = 2
    }
}
