package ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * mode 0 clears RewardedInterstitialHolder's ad and callback, any other mode clears RewardedAdHolder's;
 * isShowing always lives on RewardedAdHolder.
 */
class FullScreenAdListener(val mode: Int) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        when (mode) {
            // The callback is nulled after it runs, so each show reports close or failure only
            // once.
            0 -> { RewardedInterstitialHolder.rewardedInterstitialAd = null; RewardedAdHolder.isShowing = false; RewardedInterstitialHolder.callback?.apply { onAdClosed(); RewardedInterstitialHolder.callback = null } }
            else -> { RewardedAdHolder.rewardedAd = null; RewardedAdHolder.isShowing = false; RewardedAdHolder.callback?.apply { onAdClosed(); RewardedAdHolder.callback = null } }
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        when (mode) {
            0 -> { RewardedInterstitialHolder.rewardedInterstitialAd = null; RewardedAdHolder.isShowing = false; RewardedInterstitialHolder.callback?.apply { onAdFailed(); RewardedInterstitialHolder.callback = null } }
            else -> { RewardedAdHolder.rewardedAd = null; RewardedAdHolder.isShowing = false; RewardedAdHolder.callback?.apply { onAdFailed(); RewardedAdHolder.callback = null } }
        }
    }

    override fun onAdShowedFullScreenContent() {
        when (mode) { 0 -> RewardedAdHolder.isShowing = true; else -> RewardedAdHolder.isShowing = true }
    }

    override fun onAdImpression() {
        when (mode) {
            0 -> {}
            else -> {}
        }
    }
}
