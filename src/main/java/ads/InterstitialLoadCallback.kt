/*
 * Receives the result of a Google interstitial load and records it in AdConfigHolder. On success
 * it clears the loading flag, stores the ad and attaches InterstitialFullScreenCallback, so a
 * dismissal leads to the next load. On failure it clears the slot and starts backup loads: from
 * CallHistoryHost when Facebook ads are enabled, and from InterstitialManager. Each backup loads
 * only if that source holds no ad yet.
 */
package ads

import android.app.Activity
import config.AdConfig
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import yandex.InterstitialManager

class InterstitialLoadCallback(
    val manager: AdConfigHolder,
    val activity: Activity
) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        AdConfigHolder.interstitialAd = null
        AdConfigHolder.isLoadingAd = false
        AdConfigHolder.shouldShowOnDismiss = true
        val instance = MyAppIsland.instance
        // If no CallHistoryHost instance exists yet, the first failure creates the shared one
        // before loading through it.
        if (AdConfig.isFacebookAdsEnabled() && CallHistoryHost.interstitialAd == null) {
            if (CallHistoryHost.instance == null) {
                CallHistoryHost.instance = CallHistoryHost()
            }
            CallHistoryHost.instance!!.loadInterstitial(activity)
        }
        // This InterstitialManager load passes false, while both rewarded load callbacks in this
        // package pass true.
        if (InterstitialManager.interstitialAd == null) {
            InterstitialManager.loadInterstitial(
                activity,
                AdConfig.getYandexInterstitialId(),
                false
            )
        }
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        AdConfigHolder.isLoadingAd = false
        AdConfigHolder.interstitialAd = ad
        // The listener is attached as soon as the ad arrives, so any later show reports back
        // through the shared state.
        ad.fullScreenContentCallback =
            InterstitialFullScreenCallback(manager, activity)
    }
}
