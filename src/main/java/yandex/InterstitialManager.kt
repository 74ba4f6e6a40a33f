/*
 * Loads and shows one Yandex interstitial ad at a time and reports the outcome through one of two
 * callbacks. loadInterstitial fills the shared interstitialAd field, and the ad's listener clears
 * it again when the ad is dismissed or fails to show. The loadingInProgress flag stops a second
 * request from starting while one is running. showInterstitial checks the ad switches, premium
 * state, a block ID and a frequency counter, then hands off to showOrFallback;
 * showInterstitialWithCallback is a debounced path for callers that pass a FallbackCallback
 * instead. Both display paths release the previous AdSession, start a load if no ad is cached,
 * raise the loading dialog and store a newly started TableObserver in currentAd.
 */
package yandex

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import config.AdConfig
import ads.AdCallback
import ads.AdCounters
import ads.AdFlags
import ads.AdSession
import ui.WindowUtils

/**
 * All state lives in this singleton. Each show method sets one callback and clears the other, so
 * after a show call only the callback from that call is non-null.
 */
object InterstitialManager {
    var closeCallback: AdCallback? = null
    var fallbackCallback: FallbackCallback? = null
    var loadingDialog: Dialog? = null
    var interstitialAd: InterstitialAd? = null
    var interstitialLoader: InterstitialAdLoader? = null
    /**
     * Set true just before a request and cleared on each early return inside loadInterstitial and
     * in both load listener callbacks; while it is true, loadInterstitial returns at once.
     */
    var loadingInProgress = false
    var currentAd: AdSession? = null
    /**
     * Time in milliseconds of the last accepted showInterstitialWithCallback call; the starting
     * value 0 lets the first call through.
     */
    var lastRequestTime = 0L

    /**
     * Dismisses any loading dialog still showing before creating a new one, because loadingDialog
     * is overwritten below and the old reference would otherwise be lost.
     */
    fun showLoadingDialog(activity: Activity) {
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        } catch (e: Exception) {
        }
        // The new Dialog is stored in loadingDialog before its window is read, so the !! uses
        // below all refer to this dialog.
        val window = Dialog(activity).also { loadingDialog = it }.window
        window?.let { WindowUtils.applyFlags(0, it) }
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        loadingDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog!!.setContentView(R.layout.dialog_loading)
        // Back presses do not close the dialog; only code can dismiss it.
        loadingDialog!!.setCancelable(false)

        val dialogWindow = loadingDialog!!.window
        dialogWindow?.apply {
            // The dialog spans the full width, wraps its content's height, is centred and dims the
            // screen behind it to 0.82.
            setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            loadingDialog?.window?.let { WindowUtils.applyFlags(0, it) }
            val params = attributes
            params.gravity = Gravity.CENTER
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.82f)
            // Assigning attributes back to the window applies the changed gravity.
            attributes = params
        }

        try {
            // Showing a dialog for a finishing activity can throw; both the check and the catch
            // keep that from crashing the app.
            if (!activity.isFinishing) {
                loadingDialog!!.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A request starts only when the device is online, the user is not premium, no request is
     * running and no ad is cached. On success the ad is stored in interstitialAd for the show
     * paths to use.
     */
    fun loadInterstitial(activity: Activity, blockId: String?, isExitAd: Boolean) {
        try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, or if the lookup throws, the call ends before
            // loadingInProgress is touched.
            val nwInfo = cm.activeNetworkInfo ?: return
            if (!nwInfo.isConnectedOrConnecting) return
        } catch (e: Exception) {
            return
        }
        if (AppPrefs.isPremiumActive(activity) || loadingInProgress) return

        loadingInProgress = true
        try {
            val appInfo = MyAppIsland.instance?.appDetails
            // A cached ad is kept rather than replaced, so this object holds at most one loaded
            // ad.
            if (appInfo == null || interstitialAd != null) {
                loadingInProgress = false
                return
            }

            // Without the remote flag only the exit ad may be loaded
            val flag = appInfo.interstitialFlag
            // Worked cases: an empty or null blockId always stops here. A flag of "1" in any
            // letter case lets every request through. A flag that is null, empty or "0" lets only
            // isExitAd true through. Both show paths in this object pass false.
            if ((blockId == null || TextUtils.isEmpty(blockId)) ||
                (((flag == null || TextUtils.isEmpty(flag) || !flag.equals("1", ignoreCase = true)) && !isExitAd))
            ) {
                interstitialAd = null
                loadingInProgress = false
                return
            }

            val loader = InterstitialAdLoader(activity)
            loader.setAdLoadListener(object : InterstitialAdLoadListener {
                override fun onAdLoaded(ad: InterstitialAd) {
                    // The show paths start a new load only while this field is null.
                    interstitialAd = ad
                    ad.setAdEventListener(object : InterstitialAdEventListener {
                        override fun onAdShown() {}
                        override fun onAdClicked() {}
                        override fun onAdImpression(impressionData: ImpressionData?) {}

                        override fun onAdDismissed() {
                            // Clearing the ad first lets the next loadInterstitial call request a
                            // fresh one. Any callback that is set is then invoked, and neither is
                            // cleared here.
                            interstitialAd = null

                            if (closeCallback != null) {
                                closeCallback!!.onAdDismissed()
                            }
                            if (fallbackCallback != null) {
                                fallbackCallback!!.onUnavailable()
                            }
                        }

                        // Handled the same way as a dismissal, so callers continue in the same way
                        // whether the ad closed or could not be shown.
                        override fun onAdFailedToShow(adError: AdError) {
                            interstitialAd = null

                            if (closeCallback != null) {
                                closeCallback!!.onAdDismissed()
                            }
                            if (fallbackCallback != null) {
                                fallbackCallback!!.onUnavailable()
                            }
                        }

                    })
                    // The flag is cleared only after the event listener is attached to the loaded
                    // ad.
                    loadingInProgress = false
                }

                override fun onAdFailedToLoad(error: AdRequestError) {
                    interstitialAd = null
                    loadingInProgress = false
                }
            })
            // The loader stays referenced from interstitialLoader while its request runs.
            interstitialLoader = loader
            val config = AdRequestConfiguration.Builder(blockId).build()
            interstitialLoader?.loadAd(config)
        } catch (e: Exception) {
        }
    }

    /**
     * Each check that skips the ad calls closeCallback.onAdDismissed at once and then clears it,
     * so a skipped ad still lets the caller carry on.
     */
    fun showInterstitial(activity: Activity, callback: AdCallback?) {
        closeCallback = callback
        // Clearing fallbackCallback means the ad listener notifies only closeCallback.
        fallbackCallback = null
        if (AdFlags.adsDisabled) {
            if (closeCallback != null) closeCallback!!.onAdDismissed()
            closeCallback = null
            return
        }

        if (AdConfig.isAdsBlocked()) {
            if (closeCallback != null) closeCallback!!.onAdDismissed()
            closeCallback = null
            return
        }
        if (AppPrefs.isPremiumActive(activity)) {
            if (closeCallback != null) closeCallback!!.onAdDismissed()
            closeCallback = null
            return
        }

        val mainBlock = AdConfig.getInterstitialBlockId()
        if (mainBlock == null || mainBlock.isEmpty()) {
            if (closeCallback != null) closeCallback!!.onAdDismissed()
            closeCallback = null
            return
        }

        // With a frequency above 1 the ad is shown only when the counter reaches it
        if (AdConfig.getAdFrequency() > 1) {
            // Worked example with frequency 3, just after a show has reset the counter to 1: the
            // next call skips and raises it to 2, the call after that skips and raises it to 3,
            // and the third call matches, resets it to 1 and shows.
            if (AdConfig.getAdFrequency() == AdCounters.adShowCounter) {
                AdCounters.adShowCounter = 1
                showOrFallback(activity, mainBlock)
                return
            }
            if (closeCallback != null) {
                closeCallback!!.onAdDismissed()
                closeCallback = null
            }
            AdCounters.adShowCounter++
            return
        }

        showOrFallback(activity, mainBlock)
    }

    /**
     * Releases the previous session. If the device is offline and no ad is cached, it reports
     * dismissal at once; otherwise it starts a load if needed, shows the loading dialog and starts
     * a TableObserver with argument 1.
     */
    fun showOrFallback(activity: Activity?, blockId: String?) {
        try {
            if (currentAd != null) {
                currentAd!!.cancel()
                currentAd!!.release()
            }
        } catch (e: Exception) {
        }

        var isNetworkAvailable = false
        if (activity != null) {
            try {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = cm.activeNetworkInfo
                isNetworkAvailable = info != null && info.isConnectedOrConnecting
            } catch (e: Exception) {
            }
            if (!isNetworkAvailable && interstitialAd == null) {
                if (closeCallback != null) closeCallback!!.onAdDismissed()
                closeCallback = null
                // Setting the counter equal to the frequency makes the next showInterstitial call
                // try to show again instead of waiting through a full cycle.
                AdCounters.adShowCounter = AdConfig.getAdFrequency()
                return
            }
        }

        // loadInterstitial is called with isExitAd false, so unless the remote flag is "1" no ad
        // is requested, and only the dialog and the observer start.
        if (interstitialAd == null) loadInterstitial(activity!!, blockId, false)
        showLoadingDialog(activity!!)
        // The new session replaces the one released above, so currentAd always holds the latest
        // one.
        currentAd = TableObserver(activity, 1).also { it.start() }
    }

    /**
     * Follows the same flow as showOrFallback but reports through fallbackCallback.onUnavailable.
     * The only checks here are adsDisabled, the block ID and the network; there are no
     * ads-blocked, premium or frequency checks.
     */
    fun showInterstitialWithCallback(activity: Activity, callback: FallbackCallback?, blockId: String?) {
        // Ignore repeated requests within 700 ms
        val now = System.currentTimeMillis()
        if (now - lastRequestTime < 700) return
        // The timestamp is updated before any other check, so an accepted call that later returns
        // early still starts a new 700 ms window.
        lastRequestTime = now

        closeCallback = null
        fallbackCallback = callback

        // This return does not call the fallback, unlike the other early exits below.
        if (AdFlags.adsDisabled) return

        try {
            if (currentAd != null) {
                currentAd!!.cancel()
                currentAd!!.release()
            }
        } catch (e: Exception) {
        }

        // A missing blockId is allowed while an ad is cached, because nothing new has to be
        // loaded.
        if ((blockId == null || blockId.isEmpty()) && interstitialAd == null) {
            if (fallbackCallback != null) fallbackCallback!!.onUnavailable()
            fallbackCallback = null
            return
        }

        var isConnected = false
        try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            isConnected = info != null && info.isConnectedOrConnecting
        } catch (e: Exception) {
        }

        if (!isConnected && interstitialAd == null) {
            if (fallbackCallback != null) fallbackCallback!!.onUnavailable()
            fallbackCallback = null
            return
        }

        if (interstitialAd == null) loadInterstitial(activity, blockId, false)

        showLoadingDialog(activity)
        // Unlike showOrFallback, this path builds TableObserver without the second argument.
        currentAd = TableObserver(activity).also { it.start() }
    }
}
