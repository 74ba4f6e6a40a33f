/*
 * Holds the shared rewarded-ad state in one object and shows a rewarded ad, or waits for one, when
 * showAd is called. A ready RewardedAd is shown at once and reports its reward to the stored
 * callback. Otherwise showAd checks connectivity and starts a load, which RewardedLoadCallback
 * writes back into rewardedAd and isLoading. It then shows a dimmed, non-cancelable dialog and
 * starts an AdCountdownTimer that is given this object. Calls closer than 700 ms apart are
 * ignored.
 */
package ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import config.AdConfig
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import ui.WindowUtils
import yandex.AdCallback

object RewardedAdManager {
    /**
     * RewardedLoadCallback sets this on a successful load and clears it on failure; a non-null
     * value lets showAd show at once.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * showAd starts a load only while this is false, and RewardedLoadCallback resets it on either
     * outcome.
     */
    var isLoading: Boolean = false
    var isShowing: Boolean = false
    var loadingDialog: Dialog? = null
    var callback: AdCallback? = null
    /**
     * Each waiting call replaces this timer, after the previous one is cancelled and reset.
     */
    var timer: AdCountdownTimer? = null
    /**
     * Holds the wall-clock millis of the last accepted showAd call, used for the 700 ms debounce;
     * its start value of 0 lets the first call through.
     */
    var lastShowTime: Long = 0

    /**
     * Exceptions are swallowed, because dismissing a dialog whose window is already gone can
     * throw.
     */
    fun dismissDialog() {
        try {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    fun showAd(activity: Activity, adCallback: AdCallback?, adUnitId: String?) {
        val now = System.currentTimeMillis()
        // Example: a call at t=1000 after an accepted one at t=500 differs by 500, which is under
        // 700, so it is dropped without touching callback.
        if (now - lastShowTime >= 700) {
            lastShowTime = now
            // The callback is stored before the AdFlags check; when ads are disabled, showAd
            // returns without calling it.
            callback = adCallback
            if (!AdFlags.isDisabled) {
                if (adUnitId.isNullOrEmpty()) {
                    val app = MyAppIsland.instance
                    val adIdFromConfig = AdConfig.getYandexInterstitialId()
                    // With no ad unit id and no configured Yandex interstitial id, the reward is
                    // granted at once if AdConfig allows rewards without an ad.
                    if (adIdFromConfig.isNullOrEmpty() && AdConfig.allowRewardWithoutAd()) {
                        callback?.onComplete()
                        callback = null
                        return
                    }
                }

                if (rewardedAd != null) {
                    isShowing = true
                    // The reward lambda reads callback only when the reward fires, so a callback
                    // replaced by a later accepted call is the one that receives it.
                    rewardedAd?.show(activity) { callback?.onRewardEarned() }
                } else {
                    // Ad not ready: show loading dialog and start timeout timer
                    try {
                        // Stops the timer of any earlier wait so it does not keep running beside
                        // the new one.
                        timer?.cancel()
                        timer?.reset()
                    } catch (e: Exception) {
                    }

                    // Without a connection the callback completes right away
                    val isConnected = try {
                        val connectivityManager =
                            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        // activeNetworkInfo can be null when there is no network, and the == true
                        // comparison turns that into false.
                        connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
                    } catch (e: Exception) {
                        false
                    }
                    if (!isConnected) {
                        callback?.onComplete()
                        callback = null
                        return
                    }

                    // Try preload in background if possible
                    if (rewardedAd == null) {
                        try {
                            val connectivityManager =
                                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val networkInfo = connectivityManager.activeNetworkInfo
                            // A load starts only when the device is connected, no load is running,
                            // app details exist and adUnitId is non-empty.
                            if (networkInfo?.isConnectedOrConnecting == true && !isLoading) {
                                val app = MyAppIsland.instance
                                if (app?.getAppDetails() != null) {
                                    if (rewardedAd == null) {
                                        if (!adUnitId.isNullOrEmpty()) {
                                            isLoading = true
                                            val request = AdRequest.Builder().build()
                                            // The load finishes asynchronously in
                                            // RewardedLoadCallback, which fills rewardedAd and
                                            // clears isLoading.
                                            RewardedAd.load(
                                                activity, adUnitId, request,
                                                RewardedLoadCallback(activity)
                                            )
                                        } else {
                                            rewardedAd = null
                                            isLoading = false
                                        }
                                    } else {
                                        isLoading = false
                                    }
                                } else {
                                    isLoading = false
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                    // Dim/softened loading dialog
                    dismissDialog()
                    // The dialog is built after dismissDialog, so at most one loading dialog is
                    // held in loadingDialog.
                    loadingDialog = Dialog(activity).apply {
                        window?.let { WindowUtils.setBackgroundColor(Color.TRANSPARENT, it) }
                        requestWindowFeature(Window.FEATURE_NO_TITLE)
                        setContentView(R.layout.dialog_prepare_reward_video)
                        setCancelable(false)

                        window?.apply {
                            setLayout(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            WindowUtils.setBackgroundColor(Color.TRANSPARENT, this)
                            val lp = attributes
                            lp.gravity = Gravity.CENTER
                            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                            // setDimAmount takes a value from 0 to 1; 0.82 darkens the activity
                            // behind the transparent dialog most of the way to black.
                            setDimAmount(0.82f)
                            attributes = lp
                        }

                        try {
                            // Showing on a finishing activity can fail for lack of a window, so it
                            // is skipped and other show errors are swallowed; the timer below
                            // still starts.
                            if (!activity.isFinishing) show()
                        } catch (e: Exception) {
                        }
                    }

                    // The timer starts last and is created even when the dialog could not be
                    // shown.
                    timer = AdCountdownTimer(this, activity).also { it.start() }
                }
            }
        }
    }
}
