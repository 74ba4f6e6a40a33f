/*
 * Waits for an interstitial as an AdSession built with 5000L, then shows the first ad that is
 * ready. On each tick, onTick checks whether the Google ad has arrived; if so, it stops manager's
 * loading timer, closes the dialog and shows the ad early. onFinish tries, in order, the Google
 * ad, a loaded and valid CallHistoryHost ad, then the InterstitialManager ad, the last only when
 * allowFallback is set. When none can be shown, it reloads the skip counters, notifies and
 * releases the callback, then calls openChromeTab. Each failed show resets isAdShowing and
 * notifies the callback.
 */
package ads

import android.app.Activity
import android.os.SystemClock
import config.AdConfig
import com.zentenix.notchscreenview.helpers.MyAppIsland
import yandex.InterstitialManager

/**
 * allowFallback controls two things: whether the InterstitialManager ad may be used, and whether
 * adShowCounter is reloaded from AdConfig after a skipped or failed show.
 */
class InterstitialTimeoutTimer(
    val manager: AdConfigHolder,
    val activity: Activity,
    val allowFallback: Boolean
) : AdSession(5000L) {

    override fun onFinish() {
        AdConfig.lastAdTimestamp = SystemClock.elapsedRealtime()
        manager.dismissLoadingDialog()
        // When AdFlags.isDisabled is set, only the timestamp and the dialog are handled; no ad is
        // shown and the callback is not touched.
        if (AdFlags.isDisabled) {
            return
        }
        if (AdConfigHolder.interstitialAd != null) {
            // The flag is set before show; the catch below undoes it if show throws.
            AdConfigHolder.isAdShowing = true
            try {
                AdConfigHolder.interstitialAd?.show(activity)
            } catch (e: Exception) {
                AdConfigHolder.isAdShowing = false
                AdConfigHolder.interstitialCallback?.onAdClosed()
                AdConfigHolder.interstitialCallback = null
                val instance = MyAppIsland.instance
                // A failed show reloads adSkipCount from AdConfig, and also adShowCounter when
                // allowFallback is true, as every skip path in this class does.
                AdConfigHolder.adSkipCount = AdConfig.getAdSkipCount()
                if (allowFallback) {
                    AdConfigHolder.adShowCounter = AdConfig.getAdShowCounter()
                }
            }
        } else {
            val facebookAppKey = CallHistoryHost.instance
            val facebookAd = CallHistoryHost.interstitialAd
            // The CallHistoryHost ad is used only if an instance exists and its ad reports
            // isAdLoaded and not isAdInvalidated; otherwise control drops to the next fallback.
            if (facebookAppKey != null && facebookAd != null && facebookAd.isAdLoaded) {
                val facebookAdInvalid = CallHistoryHost.interstitialAd
                if (facebookAdInvalid != null && !facebookAdInvalid.isAdInvalidated) {
                    AdConfigHolder.isAdShowing = true
                    // The pending callback is copied to CallHistoryHost.instance before show;
                    // AdConfigHolder.interstitialCallback is left set when the show succeeds.
                    CallHistoryHost.instance?.callback =
                        AdConfigHolder.interstitialCallback
                    try {
                        CallHistoryHost.interstitialAd?.show()
                    } catch (e: Exception) {
                        AdConfigHolder.isAdShowing = false
                        AdConfigHolder.interstitialCallback?.onAdClosed()
                        AdConfigHolder.interstitialCallback = null
                        val instance = MyAppIsland.instance
                        AdConfigHolder.adSkipCount = AdConfig.getAdSkipCount()
                        if (allowFallback) {
                            AdConfigHolder.adShowCounter = AdConfig.getAdShowCounter()
                        }
                    }
                    // This returns even after a failed show, so a throw here never falls through
                    // to the InterstitialManager ad.
                    return
                }
            }
            val forceAdTap = allowFallback
            // Example: with allowFallback false and a loaded InterstitialManager ad, this branch
            // is skipped and control goes straight to the no-ad path below.
            if (forceAdTap && InterstitialManager.interstitialAd != null) {
                AdConfigHolder.isAdShowing = true
                InterstitialManager.closeCallback = AdConfigHolder.interstitialCallback
                try {
                    InterstitialManager.interstitialAd?.show(activity)
                } catch (e: Exception) {
                    AdConfigHolder.isAdShowing = false
                    AdConfigHolder.interstitialCallback?.onAdClosed()
                    AdConfigHolder.interstitialCallback = null
                    val instance = MyAppIsland.instance
                    AdConfigHolder.adSkipCount = AdConfig.getAdSkipCount()
                    AdConfigHolder.adShowCounter = AdConfig.getAdShowCounter()
                }
                return
            }
            val instance2 = MyAppIsland.instance
            AdConfigHolder.adSkipCount = AdConfig.getAdSkipCount()
            if (allowFallback) {
                AdConfigHolder.adShowCounter = AdConfig.getAdShowCounter()
            }
            // No source could show an ad, so the caller is told the ad closed and is not left
            // waiting; then the callback is released.
            AdConfigHolder.interstitialCallback?.onAdClosed()
            AdConfigHolder.interstitialCallback = null

            // CallHistoryHost is created on demand here, the same way InterstitialLoadCallback
            // does it.
            if (CallHistoryHost.instance == null) {
                CallHistoryHost.instance = CallHistoryHost()
            }
            CallHistoryHost.instance!!
                .openChromeTab(activity, null)
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        val manager = this.manager
        AdConfig.lastAdTimestamp = SystemClock.elapsedRealtime()
        if (!AdFlags.isDisabled) {
            // Polls on each tick for a Google ad that arrived during the wait and shows it right
            // away instead of waiting for onFinish.
            if (AdConfigHolder.interstitialAd != null) {
                try {
                    // Stopping manager.loadingTimer is wrapped in try, so a timer failure cannot
                    // block the dismissal and show below.
                    manager.loadingTimer?.cancel()
                    manager.loadingTimer?.reset()
                } catch (e: Exception) {
                }
                manager.dismissLoadingDialog()
                AdConfigHolder.isAdShowing = true
                try {
                    AdConfigHolder.interstitialAd?.show(activity)
                } catch (e: Exception) {
                    AdConfigHolder.isAdShowing = false
                    AdConfigHolder.interstitialCallback?.onAdClosed()
                    AdConfigHolder.interstitialCallback = null
                    val instance = MyAppIsland.instance
                    AdConfigHolder.adSkipCount = AdConfig.getAdSkipCount()
                    if (allowFallback) {
                        AdConfigHolder.adShowCounter = AdConfig.getAdShowCounter()
                    }
                }
            }
        }
    }
}
