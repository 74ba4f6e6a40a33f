/*
 * Builds and shows two billing dialogs and a feedback mail draft: one dialog after an ad fails to
 * load, and one when no purchase plan is available, which may offer unlocking by watching three
 * ads. Shared state lives in the object's fields. Each show method dismisses the instance still
 * held in its field before building a new Dialog, so only the latest one of each kind is tracked.
 * showNoPlansDialog reads adCooldownEnd to decide whether the watch button starts disabled behind
 * a countdown, and keeps that countdown in countDownTimer so a later call can cancel it. Click and
 * dismiss handling is delegated to listener classes built with the activity, source and callback.
 */
package app.billing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.UserManager
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.FeedbackActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.utils.RemoteUtils
import app.keywords.PopupSettingsStore
import app.listeners.AdCooldownTimer
import app.listeners.PopupClickListener
import config.AdConfig
import ui.WindowUtils
import app.callbacks.AdCallback
import java.util.Locale

object AdDialogs {

    /**
     * Most recent ad-failed dialog, kept so the next showAdFailedDialog call can dismiss it if it
     * is still showing; it references the activity it was built with until replaced.
     */
    @JvmField
    var adFailedDialog: Dialog? = null
    /**
     * Most recent no-plans dialog, replaced the same way by each showNoPlansDialog call.
     */
    @JvmField
    var noPlansDialog: Dialog? = null
    /**
     * Reset to false whenever either dialog is built; no code in this object sets it to true.
     */
    @JvmField
    var dialogDismissed = false
    /**
     * Countdown started by showNoPlansDialog while the ad cooldown runs; it is cancelled before a
     * replacement starts, so only the newest timer started here keeps running.
     */
    @JvmField
    var countDownTimer: CountDownTimer? = null
    /**
     * Wall-clock end of the ad cooldown in milliseconds, compared with System.currentTimeMillis; 0
     * or any past time means no wait, because the remaining time is clamped to zero.
     */
    @JvmField
    var adCooldownEnd: Long = 0L
    @JvmField
    var loadingDialog: Dialog? = null

    /**
     * Opens a mail draft reporting a missing purchase, with the country, device model, OS release
     * and the key from RemoteUtils.generateUniqueDeviceKey in the body. It tries one mail app
     * package directly, then a chooser, and if anything throws it starts FeedbackActivity instead,
     * finishing the caller when it is a PremiumActivity.
     */
    @JvmStatic
    fun sendFeedbackEmail(activity: Activity, source: String) {
        try {
            // The subject combines the caller-supplied source with a fixed suffix.
            val source2 = "Feedback for $source (40.0)"
            val sb = StringBuilder()
            sb.append("Purchase not found :- ")
            sb.append("\n\n\n")

            try {
                // The country lookup is best effort: a null telephony service fails the cast and
                // is swallowed, and an empty ISO code gives an empty display name, so the rest of
                // the body is still built.
                val lowerCase = (activity.getSystemService(Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager).networkCountryIso.lowercase(Locale.ROOT)
                sb.append("Country: ${Locale("", lowerCase).displayCountry}\n")
            } catch (ignore: Exception) {
            }

            sb.append("Phone Model: ${Build.MANUFACTURER} ${Build.MODEL} \n")
            sb.append("OS Version: ${Build.VERSION.RELEASE} \n")
            sb.append("Manual Activation Code: ${RemoteUtils.generateUniqueDeviceKey(activity)} \n\n")
            // ACTION_SENDTO with a mailto: URI resolves only to apps that handle mail addresses;
            // recipient, subject and body travel as extras.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
                putExtra(Intent.EXTRA_SUBJECT, source2)
                putExtra(Intent.EXTRA_TEXT, sb.toString())
            }

            // The copy constructor keeps the same data and extras, and only the target package is
            // added.
            val gmailIntent = Intent(intent).apply {
                setPackage("com.google.android.gm")
            }

            try {
                // resolveActivity returns null when that package is absent or cannot handle the
                // intent, and the user then picks from a chooser.
                if (gmailIntent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(gmailIntent)
                } else {
                    activity.startActivity(Intent.createChooser(intent, "Send feedback via"))
                }
            } catch (ex: Exception) {
                // Reached when startActivity throws, for example when no app can take the intent;
                // the in-app feedback screen is used instead.
                activity.startActivity(Intent(activity, FeedbackActivity::class.java))
                if (activity is PremiumActivity) {
                    activity.finish()
                }
            }
        } catch (e: Exception) {
            // Same fallback for failures outside the launch block, such as an exception from the
            // device-key lookup or the intent setup.
            activity.startActivity(Intent(activity, FeedbackActivity::class.java))
            if (activity is PremiumActivity) {
                activity.finish()
            }
        }
    }

    /**
     * Shows a cancelable, centred, dimmed dialog after a rewarded ad fails to load. The close
     * button gets PopupClickListener with code 2, and the retry button gets an
     * AdFailedRetryListener carrying fromRetry, callback and enableClosing, so that listener
     * decides what happens after a retry. A Show event is logged under source plus a fixed suffix
     * before the dialog appears.
     */
    @JvmStatic
    fun showAdFailedDialog(
        activity: Activity,
        source: String,
        fromRetry: Boolean,
        callback: AdCallback,
        enableClosing: Boolean
    ) {
        // The previous dialog is dismissed first so copies do not stack; dismiss can throw once
        // its window is no longer attached, so the error is swallowed.
        try {
            if (adFailedDialog != null && adFailedDialog!!.isShowing) {
                adFailedDialog!!.dismiss()
            }
        } catch (ignore: Exception) {
        }

        adFailedDialog = Dialog(activity)
        adFailedDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        adFailedDialog!!.setContentView(R.layout.dialog_reward_load_failed)
        adFailedDialog!!.setCancelable(true)
        val window = adFailedDialog!!.window
        // Width fills the screen and height wraps the content; WindowUtils.applyWindowMode runs
        // before gravity and dim are set.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        adFailedDialog!!.window?.let { WindowUtils.applyWindowMode(0, it) }
        // The attributes are read, changed, and assigned back at the end, which makes the window
        // apply the new gravity.
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)
        window?.attributes = layoutParams

        val app = MyAppIsland.instance
        AdConfig.logEvent(activity, source + "_AdFailedDialog", "Show")

        val close: ImageView? = adFailedDialog!!.findViewById(R.id.imgCloseDialog)
        val retry: TextView? = adFailedDialog!!.findViewById(R.id.btnDialogRetry)

        close?.setOnClickListener(PopupClickListener(activity, source, 2))
        dialogDismissed = false

        retry?.setOnClickListener(AdFailedRetryListener(activity, source, fromRetry, callback, enableClosing))
        try {
            // show() on a finishing activity would fail for lack of a valid window, so it is
            // skipped; other show failures are swallowed, and the unshown dialog stays in
            // adFailedDialog.
            if (!activity.isFinishing) {
                adFailedDialog!!.show()
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Shows a non-cancelable dialog when no purchase plan is available. Depending on whether an ad
     * unit can be used, it offers either unlocking by watching three ads, with a cooldown and
     * progress ticks, or only a contact option. The title depends on fromAdUnlockContinue, and the
     * logged event name depends on whether the caller is PremiumActivity.
     */
    @JvmStatic
    fun showNoPlansDialog(
        activity: Activity,
        source: String,
        fromAdUnlockContinue: Boolean,
        callback: AdCallback,
        open: Boolean
    ) {
        try {
            if (noPlansDialog != null && noPlansDialog!!.isShowing) {
                noPlansDialog!!.dismiss()
            }
        } catch (ignore: Exception) {
        }

        noPlansDialog = Dialog(activity)
        noPlansDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        noPlansDialog!!.setContentView(R.layout.dialog_no_plans_found)
        // Back presses and outside taps do not close it, so closing depends on the dismiss button
        // listener or other code.
        noPlansDialog!!.setCancelable(false)
        val window = noPlansDialog!!.window
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        noPlansDialog!!.window?.let { WindowUtils.applyWindowMode(0, it) }
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)
        window?.attributes = layoutParams

        if (activity is PremiumActivity) {
            val app = MyAppIsland.instance
            AdConfig.logEvent(activity, source, "NotSupportDialogShow")
        } else {
            val app2 = MyAppIsland.instance
            AdConfig.logEvent(activity, source, "ExtendLimitedPremiumDialogShow")
        }

        val dismiss: ImageView? = noPlansDialog!!.findViewById(R.id.dismissNoPlanPopup)
        val txtAdsAndDaysDescription: TextView? = noPlansDialog!!.findViewById(R.id.txtAdsAndDaysDescription)
        val firstAd: View? = noPlansDialog!!.findViewById(R.id.viewCompleted1st)
        val secondAd: View? = noPlansDialog!!.findViewById(R.id.viewCompleted2nd)
        val firstAdTick: ImageView? = noPlansDialog!!.findViewById(R.id.img1stAdTick)
        val secondAdTick: ImageView? = noPlansDialog!!.findViewById(R.id.img2ndAdTick)
        val thirdAdTick: ImageView? = noPlansDialog!!.findViewById(R.id.img3rdAdTick)
        val watchAd: LinearLayout? = noPlansDialog!!.findViewById(R.id.btnDialogWatchAd)
        val txtDialogCurrentAdNumber: TextView? = noPlansDialog!!.findViewById(R.id.txtDialogCurrentAdNumber)
        val txtDialogWaitCounterText: TextView? = noPlansDialog!!.findViewById(R.id.txtDialogWaitCounterText)
        val txtDialog15SecondTimer: TextView? = noPlansDialog!!.findViewById(R.id.txtDialog15SecondTimer)
        val btnDialogContactUs: LinearLayout? = noPlansDialog!!.findViewById(R.id.btnDialogContactUs)
        val linUnlockWithAds: LinearLayout? = noPlansDialog!!.findViewById(R.id.linUnlockWithAds)
        val btnDialogContactButton: LinearLayout? = noPlansDialog!!.findViewById(R.id.btnDialogContactButton)
        val linContactBottom: LinearLayout? = noPlansDialog!!.findViewById(R.id.linContactBottom)
        val btnDialogContactUs2: LinearLayout? = noPlansDialog!!.findViewById(R.id.btnDialogActivatePrimium)
        val txtDialogNoPurchaseDesc: TextView? = noPlansDialog!!.findViewById(R.id.txtDialogNoPurchaseDesc)
        val title: TextView? = noPlansDialog!!.findViewById(R.id.txtDialogTitle)
        title?.text = MyUtils.getRealStringFromOtherLanguage(
            activity,
            if (fromAdUnlockContinue) R.string.extend_premium else R.string.premium_not_supported
        )
        dialogDismissed = false
        try {
            val txtDescription = MyUtils.getRealStringFromOtherLanguage(activity, R.string.watch_3_ads_to_2_days_premium)
            // The localized description is parsed as HTML; on failure the layout's own text stays.
            txtAdsAndDaysDescription?.text = Html.fromHtml(txtDescription, Html.FROM_HTML_MODE_LEGACY)
        } catch (ignore: Exception) {
        }

        // The callback is handed to the dismiss listener, so dismissal by any route runs
        // CallHistoryEntry with code 0.
        noPlansDialog!!.setOnDismissListener(CallHistoryEntry(callback, 0))
        val app3 = MyAppIsland.instance
        // Both ad identifiers are read defensively; an exception leaves them null, and null counts
        // as unavailable below.
        var id6: String? = null
        try {
            id6 = SplashActivity.adUnitId6
        } catch (ignore: Exception) {
        }
        var appId: String? = null
        try {
            val appDetails = MyAppIsland.instance?.getAppDetails()
            if (appDetails != null) {
                appId = appDetails.getAppId()
            }
        } catch (ignore: Exception) {
        }
        // Without a usable ad unit only the contact option is offered
        val isProtected = AdConfig.usesAppDetailAdId(activity)
        // Ads are offered only when usesAppDetailAdId is false or an app id was found; for
        // example, true with appId null goes straight to the contact-only branch at the end.
        if (!isProtected || !appId.isNullOrEmpty()) {
            val isProtected3 = AdConfig.usesAppDetailAdId(activity)
            // When app-detail ids are not used, ads are still blocked if adUnitId6 and the
            // fallback id are both empty and an id is required; if any one of these conditions
            // fails, the ad flow proceeds.
            var idsNotValidAndSomeLogicFailed =
                (!isProtected3
                        && id6.isNullOrEmpty()
                        && AdConfig.getFallbackAdUnitId().isNullOrEmpty()
                        && AdConfig.isAdUnitIdRequired())
            if (!idsNotValidAndSomeLogicFailed) {
                // Keep the watch button disabled until the cooldown after the last ad has passed
                val clock = System.currentTimeMillis()
                // Example: an adCooldownEnd 10000 ms after now gives remaining 10000, which
                // disables the button and starts AdCooldownTimer for that duration; an end time in
                // the past clamps to 0 and enables the button.
                var remaining = adCooldownEnd - clock
                if (remaining < 0L) {
                    remaining = 0L
                }
                if (remaining > 0L) {
                    watchAd?.isEnabled = false
                    watchAd?.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#8DB3F8"))
                    txtDialogWaitCounterText?.visibility = View.VISIBLE
                    txtDialog15SecondTimer?.visibility = View.VISIBLE
                    // An earlier timer may still be updating views of a previous dialog, so it is
                    // cancelled before the new one replaces it in countDownTimer.
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                    }
                    countDownTimer = AdCooldownTimer(
                        remaining,
                        txtDialog15SecondTimer,
                        txtDialogWaitCounterText,
                        watchAd
                    ).start()
                } else {
                    txtDialogWaitCounterText?.visibility = View.GONE
                    txtDialog15SecondTimer?.visibility = View.GONE
                    watchAd?.isEnabled = true
                    watchAd?.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1F78E0"))
                }
                // The preferences are opened once and cached in PopupSettingsStore. Before the
                // user unlocks the device, credential-protected storage is unavailable, so the
                // device-protected context is used instead. The two locations hold separate files,
                // so a count written in one is not seen in the other. If opening fails,
                // permissionPrefs stays null and the count reads as 0.
                if (PopupSettingsStore.permissionPrefs == null) {
                    try {
                        val userManager = activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        if (userManager?.isUserUnlocked == true) {
                            PopupSettingsStore.permissionPrefs = activity.getSharedPreferences("time_pref_key", 0)
                        } else {
                            PopupSettingsStore.permissionPrefs =
                                activity.createDeviceProtectedStorageContext()
                                    ?.getSharedPreferences("time_pref_key", 0)
                        }
                    } catch (ignore: Exception) {
                    }
                }
                // Progress of the three ads, shown as ticks; after all three the premium can be activated
                val watchedAds = PopupSettingsStore.permissionPrefs?.getInt("ads_watched_count", 0) ?: 0
                // Any value other than 0, 1 or 2, including a negative one, takes the last branch.
                when (watchedAds) {
                    0 -> {
                        firstAd?.visibility = View.INVISIBLE
                        secondAd?.visibility = View.INVISIBLE
                        firstAdTick?.visibility = View.INVISIBLE
                        secondAdTick?.visibility = View.INVISIBLE
                        thirdAdTick?.visibility = View.INVISIBLE
                        btnDialogContactUs2?.visibility = View.GONE
                        watchAd?.visibility = View.VISIBLE
                    }

                    1 -> {
                        firstAd?.visibility = View.VISIBLE
                        secondAd?.visibility = View.INVISIBLE
                        firstAdTick?.visibility = View.VISIBLE
                        secondAdTick?.visibility = View.INVISIBLE
                        thirdAdTick?.visibility = View.INVISIBLE
                        btnDialogContactUs2?.visibility = View.GONE
                        watchAd?.visibility = View.VISIBLE
                    }

                    2 -> {
                        firstAd?.visibility = View.VISIBLE
                        secondAd?.visibility = View.VISIBLE
                        firstAdTick?.visibility = View.VISIBLE
                        secondAdTick?.visibility = View.VISIBLE
                        thirdAdTick?.visibility = View.INVISIBLE
                        btnDialogContactUs2?.visibility = View.GONE
                        watchAd?.visibility = View.VISIBLE
                    }

                    else -> {
                        // For example, with 3 ads watched all three ticks show, the watch button
                        // is removed and the activate button appears.
                        firstAd?.visibility = View.VISIBLE
                        secondAd?.visibility = View.VISIBLE
                        firstAdTick?.visibility = View.VISIBLE
                        secondAdTick?.visibility = View.VISIBLE
                        thirdAdTick?.visibility = View.VISIBLE
                        btnDialogContactUs2?.visibility = View.VISIBLE
                        watchAd?.visibility = View.GONE
                    }
                }
                if (txtDialogCurrentAdNumber != null) {
                    // The label shows the number of the next ad: 0 watched gives (1/3) and 2
                    // watched gives (3/3).
                    txtDialogCurrentAdNumber.text = "(${watchedAds + 1}/3)"
                }
            } else {
                // Contact-only layout: the ad section, the watch button and the activate button
                // are hidden, the contact button is shown, and the description is replaced.
                linUnlockWithAds?.visibility = View.GONE
                watchAd?.visibility = View.GONE
                btnDialogContactUs2?.visibility = View.GONE
                btnDialogContactButton?.visibility = View.VISIBLE
                linContactBottom?.visibility = View.GONE
                txtDialogNoPurchaseDesc?.text = MyUtils.getRealStringFromOtherLanguage(
                    activity,
                    R.string.premium_not_support_des_only_contact
                )
            }
        } else {
            // Same contact-only layout, reached when app-detail ids are used but no app id was
            // found.
            linUnlockWithAds?.visibility = View.GONE
            watchAd?.visibility = View.GONE
            btnDialogContactUs2?.visibility = View.GONE
            btnDialogContactButton?.visibility = View.VISIBLE
            linContactBottom?.visibility = View.GONE
            txtDialogNoPurchaseDesc?.text = MyUtils.getRealStringFromOtherLanguage(
                activity,
                R.string.premium_not_support_des_only_contact
            )
        }

        // Listeners are attached in both branches; hidden views keep theirs but cannot be tapped.
        btnDialogContactUs2?.setOnClickListener(PremiumPopupClickListener(activity, source, open, callback, 0))
        dismiss?.setOnClickListener(PopupClickListener(activity, source, 0))
        // The watch listener receives appId, id6 and fromAdUnlockContinue, the same values that
        // decided the visibility above.
        watchAd?.setOnClickListener(CoroutineHelper(activity, source, appId, id6, open, callback, fromAdUnlockContinue))
        val appName = activity.getString(R.string.app_name)
        // Both contact buttons use HandleNotificationContinuation with the app name and differ
        // only in the final argument, 0 or 1.
        btnDialogContactUs?.setOnClickListener(HandleNotificationContinuation(activity, source, appName, 0))
        btnDialogContactButton?.setOnClickListener(HandleNotificationContinuation(activity, source, appName, 1))
        try {
            // Same guard as in showAdFailedDialog: nothing is shown on a finishing activity, and
            // show failures are swallowed.
            if (!activity.isFinishing) {
                noPlansDialog!!.show()
            }
        } catch (ignore: Exception) {
        }
    }
}
