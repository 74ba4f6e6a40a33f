/*
 * Reacts to the three outcomes of a rewarded ad shown from MainActivity, with mode choosing only
 * which event labels are logged. When a reward is earned it logs an event, sets the activity's
 * isrewardGrant flag and extends the trial by one day through AppPrefs. When the ad closes it
 * reads that same flag. If the flag is set, the free-trial dialog opens and AdHelper is released;
 * if not, a toast asks the user to watch the whole ad. A failed ad opens the reward-failed dialog
 * in every mode.
 */
package app.listeners

import android.widget.Toast
import app.keywords.AppPrefs
import app.notch.AdHelper
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.languageutils.MyUtils
import yandex.AdCallback
import config.AdConfig

class MainRewardCallback(private val activity: MainActivity, private val mode: Int) : AdCallback {

        override fun onRewardEarned() {
            // Mode 0 logs category "Home" with label "BuyPremiumDialog_RewardGrant"; every other
            // mode, such as 1, logs "Home_RewardFailedDialog" with "RewardGrant".
            when (mode) {
                0 -> {
                    AdConfig.logEvent(
                        activity,
                        "Home",
                        "BuyPremiumDialog_RewardGrant"
                    )


                    // The flag lives on the activity, so it must be set here before onAdClosed
                    // runs for the trial dialog to appear.
                    activity.isrewardGrant = true

                    AppPrefs.extendTrialByDay(activity)

                }
                else -> {
                    AdConfig.logEvent(
                        activity,
                        "Home_RewardFailedDialog",
                        "RewardGrant"
                    )


                    activity.isrewardGrant = true

                    AppPrefs.extendTrialByDay(activity)

                }
            }
        }

        override fun onAdClosed() {
            // The trial dialog is only shown once the reward was granted
            when (mode) {
                0 -> {
                    if (activity.isrewardGrant) {
                        activity.showActivateFreeTrialDialog()
                        try {
                            // Any exception from release is swallowed so it cannot escape the ad
                            // callback after the dialog has been opened.
                            AdHelper.release()
                        } catch (e: Exception) {
                        }
                    } else {
                        Toast.makeText(
                            activity,
                            MyUtils.getRealStringFromOtherLanguage(activity, R.string.please_watch_full_ad),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                else -> {
                    if (activity.isrewardGrant) {
                        activity.showActivateFreeTrialDialog()
                        try {
                            AdHelper.release()
                        } catch (e: Exception) {
                        }
                    } else {
                        Toast.makeText(
                            activity,
                            MyUtils.getRealStringFromOtherLanguage(activity, R.string.please_watch_full_ad),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }

        override fun onAdFailed() {
                when (mode) {
                    0 -> {
                        activity.showRewardFailedDialog()
                    }

                    else -> {
                        activity.showRewardFailedDialog()
                    }
                }
        }
    }
