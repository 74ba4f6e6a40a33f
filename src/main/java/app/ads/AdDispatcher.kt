/*
 * AdDispatcher listens for interstitial loads and clears up after them. On success it stores the
 * ad in yandex.InterstitialManager and attaches an AdEventHandler for show events. On failure it
 * clears that load state. When a loading dialog is up, it stops the pending work, dismisses the
 * dialog and settles the registered callback. Ad state is shared through static fields of
 * yandex.InterstitialManager, ads.InterstitialManager (imported as AdsInterstitialManager) and
 * RewardedAdManager. The app-open ad state lives in this companion, and AdEventHandler writes it.
 * Each callback is nulled right after it fires, so it runs once per registration.
 */
package app.ads

import android.os.SystemClock
import ads.InterstitialManager as AdsInterstitialManager
import ads.RewardedAdManager
import config.AdConfig
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import yandex.InterstitialManager

/**
 * The value of kind selects what toString() reports; other members ignore it. (The merged
 * library interfaces of the decompiled class, and their members, are left out: no app code
 * reaches them.)
 */
class AdDispatcher(val kind: Int) : InterstitialAdLoadListener, NativeAdEventListener {

    fun b() {}

    /**
     * Always returns true; the canvas is never read.
     */
    fun c(view: android.graphics.Canvas): Boolean {
        return true
    }

    fun destroy() {}

    /**
     * Uses the monotonic clock, which counts from boot and ignores wall-clock changes, unlike
     * AdEventHandler.getTime.
     */
    fun getTime(): Long {
        return SystemClock.elapsedRealtime()
    }

    override fun onAdClicked() {}

    /**
     * Runs two independent sections on every failure. The first settles the yandex close callback
     * or, if none is set, the AdsInterstitialManager callback. The second settles the yandex
     * fallback callback or, if none is set, the rewarded callback.
     */
    override fun onAdFailedToLoad(error: AdRequestError) {
        // Load state is cleared before any callback runs, so a callback that starts a new load
        // sees a clean state.
        InterstitialManager.interstitialAd = null
        InterstitialManager.loadingInProgress = false
        if (InterstitialManager.closeCallback != null) {
            try {
                val dialogView = InterstitialManager.loadingDialog?.takeIf { it.isShowing }
                // The close callback is settled only while the loading dialog is showing;
                // otherwise it stays registered for a later event.
                if (dialogView != null) {
                    try {
                        InterstitialManager.currentAd?.let {
                            it.cancel()
                            InterstitialManager.currentAd?.release()
                        }
                    } catch (e2: Exception) { /* ignore */ }
                    try {
                        val isDialogShowing = InterstitialManager.loadingDialog?.isShowing == true
                        if (isDialogShowing) InterstitialManager.loadingDialog?.dismiss()
                    } catch (e2: Exception) { }
                    val app = MyAppIsland.instance
                    // The show counter is reset from config before completion, so the next show
                    // decision starts from the configured value.
                    AdsInterstitialManager.adShowCounter = AdConfig.adShowCounterValue()
                    InterstitialManager.closeCallback?.onComplete()
                    // Nulling after the call keeps a second failure from completing the same
                    // request twice.
                    InterstitialManager.closeCallback = null
                }
            } catch (e2: Exception) { }
        } else if (AdsInterstitialManager.interstitialCallback != null && AdsInterstitialManager.interstitialAd == null && !AdsInterstitialManager.isLoadingAd && !AdsInterstitialManager.isAdShowing) {
            // Reached only when no ads.InterstitialManager ad is held and no load or show is in
            // progress, so an active ad is never cut short here.
            try {
                // The instance is created lazily and rechecked before each access below, so every
                // call finds a non-null instance.
                if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                if (AdsInterstitialManager.instance?.loadingDialog != null) {
                    if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                    val dialog = AdsInterstitialManager.instance?.loadingDialog
                    if (dialog?.isShowing == true) {
                        try {
                            if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                            if (AdsInterstitialManager.instance?.loadingTimer != null) {
                                if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                                // The timer is cancelled before it is released.
                                AdsInterstitialManager.instance?.loadingTimer?.cancel()
                                if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                                AdsInterstitialManager.instance?.loadingTimer?.release()
                            }
                        } catch (e2: Exception) { }
                        if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                        AdsInterstitialManager.instance?.dismissLoadingDialog()
                        val app = MyAppIsland.instance
                        // The skip count is reset from config before the callback completes.
                        AdsInterstitialManager.adSkipCount = AdConfig.adSkipCountValue()
                        AdsInterstitialManager.interstitialCallback?.onComplete()
                        AdsInterstitialManager.interstitialCallback = null
                    }
                }
            } catch (e2: Exception) { }
        }

        // Runs whatever the first section did; the fallback receives onAdFailed rather than
        // onComplete.
        if (InterstitialManager.fallbackCallback != null) {
            val dialogView = InterstitialManager.loadingDialog?.takeIf { it.isShowing }
            if (dialogView != null) {
                try {
                    InterstitialManager.currentAd?.let {
                        it.cancel()
                        InterstitialManager.currentAd?.release()
                    }
                } catch (e2: Exception) { }
                try {
                    val isDialogShowing = InterstitialManager.loadingDialog?.isShowing == true
                    if (isDialogShowing) InterstitialManager.loadingDialog?.dismiss()
                } catch (e2: Exception) { }
                InterstitialManager.fallbackCallback?.onAdFailed()
                InterstitialManager.fallbackCallback = null
            }
        } else if (RewardedAdManager.callback != null && RewardedAdManager.rewardedAd == null && !RewardedAdManager.isLoading && !RewardedAdManager.isShowing) {
            // This rewarded path needs the rewarded manager idle with no ad held, and a visible
            // loading dialog.
            try {
                val dialog = RewardedAdManager.loadingDialog?.takeIf { it.isShowing }
                if (dialog != null) {
                    try {
                        // The timer is stopped and released before the dialog is dismissed and the
                        // callback told.
                        RewardedAdManager.timer?.cancel()
                        RewardedAdManager.timer?.release()
                    } catch (e2: Exception) { }
                    try {
                        val isDialogShowing = RewardedAdManager.loadingDialog?.isShowing == true
                        if (isDialogShowing) RewardedAdManager.loadingDialog?.dismiss()
                    } catch (e2: Exception) { }
                    RewardedAdManager.callback?.onAdFailed()
                    RewardedAdManager.callback = null
                }
            } catch (e2: Exception) { }
        }
    }

    /**
     * Handler kind 27 is not 26, so a load failure reported to it takes the native branch; its
     * interstitial event methods do not depend on kind.
     */
    override fun onAdLoaded(ad: InterstitialAd) {
        InterstitialManager.loadingInProgress = false
        InterstitialManager.interstitialAd = ad
        ad.setAdEventListener(AdEventHandler(27))
    }

    override fun onImpression(impressionData: ImpressionData?) {}

    override fun onLeftApplication() {}

    override fun onReturnedToApplication() {}

    fun onScrollLimit(scrollPosition: Int, firstVisibleNavIndex: Int, lastVisibleNavIndex: Int, isForward: Boolean) {}

    fun onScrollProgress(scrollPosition: Int, firstVisibleNavIndex: Int, lastVisibleNavIndex: Int, delta: Int) {}

    /**
     * Only kind 18 gets the fixed name; every other kind uses the default Object text.
     */
    override fun toString(): String {
        if (kind == 18) {
            return "RectangleShape"
        }
        return super.toString()
    }

    companion object {
        /**
         * Volatile makes a write from one thread visible to readers on other threads.
         */
        @Volatile
        var instance: AdDispatcher? = null

        var appIsland: MyAppIsland? = null
        /**
         * AdEventHandler raises this count from 0 to 1 on an app-open load failure and sets it
         * back to 0 on success.
         */
        var adRetryCount: Int = 0
        /**
         * AdEventHandler clears this flag on both app-open load outcomes.
         */
        var appOpenLoading: Boolean = false
        var appOpenAd: AppOpenAd? = null
        var appOpenLoader: AppOpenAdLoader? = null
    }
}
