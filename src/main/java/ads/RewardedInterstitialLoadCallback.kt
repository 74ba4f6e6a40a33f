/*
 * Receives the result of a Google rewarded interstitial load and records it in
 * RewardedInterstitialHolder. On success it clears the loading flag, stores the ad and attaches
 * FullScreenAdListener(0). On failure it clears the slot and requests an InterstitialManager
 * interstitial with true, but only if none is held yet.
 */
package ads

import android.app.Activity
import config.AdConfig
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import yandex.InterstitialManager

class RewardedInterstitialLoadCallback(
    val activity: Activity
) : RewardedInterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        RewardedInterstitialHolder.rewardedInterstitialAd = null
        RewardedInterstitialHolder.isLoading = false
        if (InterstitialManager.interstitialAd == null) {
            InterstitialManager.loadInterstitial(
                activity,
                AdConfig.getYandexInterstitialId(),
                true
            )
        }
    }

    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        RewardedInterstitialHolder.isLoading = false
        RewardedInterstitialHolder.rewardedInterstitialAd = ad
        ad.fullScreenContentCallback = FullScreenAdListener(0)
    }
}
