/*
 * Handles the result of the Google rewarded load that RewardedAdManager.showAd starts, writing
 * rewardedAd and isLoading back. A success attaches FullScreenAdListener(1). A failure starts a
 * fallback chosen by SplashActivity.adUnitId10. Without that id, it may request an
 * InterstitialManager interstitial. With it, it starts a rewarded interstitial load whose result
 * goes to RewardedInterstitialLoadCallback.
 */
package ads

import android.app.Activity
import android.net.ConnectivityManager
import android.text.TextUtils
import config.AdConfig
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import yandex.InterstitialManager

class RewardedLoadCallback(
    val activity: Activity
) : RewardedAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        RewardedAdManager.rewardedAd = null
        RewardedAdManager.isLoading = false
        val application = MyAppIsland.instance
        val applicationVar = MyAppIsland.instance
        applicationVar?.getAppDetails()
        var flag = false
        val str = SplashActivity.adUnitId10
        // If adUnitId10 is null or empty, the InterstitialManager load runs only when a rewarded
        // interstitial is already held and no InterstitialManager ad exists.
        if (str == null || TextUtils.isEmpty(str)) {
            if (RewardedInterstitialHolder.rewardedInterstitialAd != null && InterstitialManager.interstitialAd == null) {
                InterstitialManager.loadInterstitial(
                    this.activity,
                    AdConfig.getYandexInterstitialId(),
                    true
                )
            }
        } else if (RewardedInterstitialHolder.rewardedInterstitialAd == null) {
            // Reached only when an id is set and no rewarded interstitial is held; any exception
            // in this block ends the fallback silently.
            try {
                val systemService =
                    activity.getSystemService("connectivity") as ConnectivityManager
                val activeNetworkInfo = systemService.activeNetworkInfo
                // A null activeNetworkInfo means there is no network, and the whole fallback is
                // skipped.
                if (activeNetworkInfo != null) {
                    flag = activeNetworkInfo.isConnectedOrConnecting
                    // Returns while offline or while another rewarded interstitial load is
                    // running, so loads are not stacked.
                    if (!flag || RewardedInterstitialHolder.isLoading) {
                        return
                    }
                    val appIsland = MyAppIsland.instance
                    val detailsVar = appIsland?.getAppDetails()
                    // Ad-free users and missing app details get no load, only a reset of the
                    // loading flag.
                    if (detailsVar != null && !AdConfig.isAdFree(activity)) {
                        if (RewardedInterstitialHolder.rewardedInterstitialAd == null) {
                            val unitId = SplashActivity.adUnitId10
                            if (unitId != null && !TextUtils.isEmpty(unitId)) {
                                // The flag is set before the load, so a second failure during this
                                // load returns at the check above;
                                // RewardedInterstitialLoadCallback clears it.
                                RewardedInterstitialHolder.isLoading = true
                                val adRequest = AdRequest.Builder().build()
                                RewardedInterstitialAd.load(
                                    activity,
                                    unitId,
                                    adRequest,
                                    RewardedInterstitialLoadCallback(activity)
                                )
                            } else {
                                RewardedInterstitialHolder.rewardedInterstitialAd = null
                                RewardedInterstitialHolder.isLoading = false
                            }
                        } else {
                            RewardedInterstitialHolder.isLoading = false
                        }
                    } else {
                        RewardedInterstitialHolder.isLoading = false
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onAdLoaded(ad: RewardedAd) {
        RewardedAdManager.isLoading = false
        RewardedAdManager.rewardedAd = ad
        // This passes 1, while RewardedInterstitialLoadCallback passes 0, so the two ad kinds
        // reach FullScreenAdListener with different arguments.
        ad.fullScreenContentCallback = FullScreenAdListener(1)
    }
}
