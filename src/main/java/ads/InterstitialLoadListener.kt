package ads

import android.app.Activity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener

/**
 * Facebook interstitial of AdManager. A failed load drops the ad; a dismissed one releases the
 * waiting caller, counts as the shown interstitial and starts loading the next one.
 */
class InterstitialLoadListener(val manager: AdManager, val activity: Activity) : InterstitialAdListener {

    override fun onAdLoaded(ad: Ad?) {
        AdManager.isLoading = false
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        AdManager.isLoading = false
        AdManager.interstitialAd = null
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        InterstitialManager.isAdShowing = true
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        InterstitialManager.isAdShowing = false
        AdManager.interstitialAd = null
        manager.callback?.onAdFinished()
        manager.callback = null
        manager.loadInterstitial(activity)
    }

    override fun onAdClicked(ad: Ad?) {
    }

    override fun onLoggingImpression(ad: Ad?) {
    }
}
