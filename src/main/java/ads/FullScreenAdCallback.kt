package ads

import com.zentenix.notchscreenview.activity.SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * mode 0 casts target to Disposable and mode 1 to InterstitialAdManager, so a target that does not
 * match the mode throws ClassCastException.
 */
class FullScreenAdCallback(val target: Any, val mode: Int) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        when (mode) {
            // AppOpen dismissed → clear + disposable.dispose + preload next
            0 -> { AdFlags.appOpenAd = null; AdFlags.isAppOpenShowing = false; (target as Disposable).dispose(); AppOpenAdManager.loadAppOpenAd() }
            // Interstitial dismissed → clear + callback.onClose
            else -> { InterstitialAdManager.interstitialAd = null; AdConfigHolder.isAdShowing = false; val m=target as InterstitialAdManager; m.callback?.onAdClosed(); m.callback = null }
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        when (mode) {
            // AppOpen failed to show → clear + disposable.dispose + preload next, as on dismissal.
            0 -> { AdFlags.appOpenAd = null; AdFlags.isAppOpenShowing = false; (target as Disposable).dispose(); AppOpenAdManager.loadAppOpenAd() }
            else -> { InterstitialAdManager.interstitialAd = null; AdConfigHolder.isAdShowing = false; val m=target as InterstitialAdManager; m.callback?.onAdClosed(); m.callback = null }
        }
    }

    override fun onAdShowedFullScreenContent() {
        when(mode) {
            0 -> {
                AdFlags.isAppOpenShowing = true
                // Once the app-open ad is on screen, the pending splash navigation is cancelled.
                try { SplashActivity.instance?.cancelNavigation() } catch (_: Exception) {}
            }
            else -> AdConfigHolder.isAdShowing = true
        }
    }
}
