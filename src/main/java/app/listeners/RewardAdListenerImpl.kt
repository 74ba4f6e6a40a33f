/*
 * Handles rewarded-ad callbacks on the main screen, with mode choosing the dialog flow.
 * onRewardEarned records the reward in MainActivity.isrewardGrant and extends the trial.
 * onAdClosed later reads that flag to choose between the activation dialog and a prompt to watch
 * the full ad. For the user to see success, the reward callback has to arrive before the close.
 * Both modes behave the same except for the analytics event logged when the reward is granted.
 */
package app.listeners

import android.widget.Toast
import yandex.AdCallback
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.languageutils.MyUtils
import config.AdConfig
import app.keywords.AppPrefs
import app.notch.AdHelper

/**
 * Reward ad callbacks of the main screen; mode 0 is the free trial dialog,
 * any other mode the extend trial dialog.
 */
class RewardAdListenerImpl(
    private val mainActivity: MainActivity,
    private val mode: Int
) : AdCallback {

    override fun onAdClosed() {
        when (mode) {
            0 -> {
                // The flag is not cleared here, so a later close reads the same granted state.
                if (mainActivity.isrewardGrant) {
                    mainActivity.showActivateFreeTrialDialog()
                    // Resetting the rewarded ad is best effort; the dialog has already been shown
                    // when it runs.
                    try { AdHelper.resetRewardedAd()
                    } catch (e: Exception) { /* ignore */ }
                } else {
                    Toast.makeText(
                        mainActivity,
                        MyUtils.getRealStringFromOtherLanguage(mainActivity, R.string.please_watch_full_ad),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> {
                if (mainActivity.isrewardGrant) {
                    mainActivity.showActivateFreeTrialDialog()
                    try { AdHelper.resetRewardedAd()
                    } catch (e: Exception) { /* ignore */ }
                } else {
                    Toast.makeText(
                        mainActivity,
                        MyUtils.getRealStringFromOtherLanguage(mainActivity, R.string.please_watch_full_ad),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Every mode shows the same failure dialog.
     */
    override fun onAdFailed() {
        when (mode) {
            0 -> mainActivity.showRewardFailedDialog()
            else -> mainActivity.showRewardFailedDialog()
        }
    }

    override fun onRewardEarned() {
        when (mode) {
            0 -> {
                AdConfig.logEvent(mainActivity, "FreeTrialSuccessDialog", "RewardGrant")
                // The trial is extended as soon as the reward is earned, whether or not onAdClosed
                // runs afterwards.
                mainActivity.isrewardGrant = true
                AppPrefs.extendTrialByDay(mainActivity)
            }
            else -> {
                AdConfig.logEvent(mainActivity, "Home", "ExtendTrialDialog_RewardGrant")
                mainActivity.isrewardGrant = true
                AppPrefs.extendTrialByDay(mainActivity)
            }
        }
    }
}
