/*
 * Resets the shared AdConfigHolder state as a shown interstitial ends. After a dismissal or a
 * failed show, the held ad is cleared, isAdShowing is reset, and the waiting interstitialCallback
 * gets onAdClosed before it is dropped. Only a normal dismissal asks manager to load the next
 * interstitial.
 */
package ads

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialFullScreenCallback(
    val manager: AdConfigHolder,
    val activity: Activity
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        AdConfigHolder.interstitialAd = null
        AdConfigHolder.isAdShowing = false
        AdConfigHolder.interstitialCallback?.onAdClosed()
        // The callback is cleared after it is notified, so a later close path finds null and
        // cannot call onAdClosed on it again.
        AdConfigHolder.interstitialCallback = null
        manager.loadInterstitialAd(activity)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        AdConfigHolder.interstitialAd = null
        AdConfigHolder.isAdShowing = false
        AdConfigHolder.interstitialCallback?.onAdClosed()
        AdConfigHolder.interstitialCallback = null
    }

    override fun onAdShowedFullScreenContent() {
        AdConfigHolder.isAdShowing = true
    }
}
