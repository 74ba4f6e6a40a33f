package ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdLoader2(val manager: InterstitialAdManager) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        InterstitialAdManager.isLoading = false
        InterstitialAdManager.interstitialAd = interstitialAd
        // On dismiss or a failed show, FullScreenAdCallback mode 1 clears the ad and calls
        // manager.callback.
        interstitialAd.fullScreenContentCallback = FullScreenAdCallback(manager, 1)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // A failed load leaves no old ad behind, so a later show finds interstitialAd null.
        InterstitialAdManager.interstitialAd = null
        InterstitialAdManager.isLoading = false
    }
}
