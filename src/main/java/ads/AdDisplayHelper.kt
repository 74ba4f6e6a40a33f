package ads

import android.app.Activity

/**
 * After a purchase went through: the user is premium now, so the ads already loaded are dropped
 * and none is shown for the rest of this launch.
 */
object AdDisplayHelper {

    @JvmStatic
    fun onPurchaseCompleted(activity: Activity) {
        BillingManager.isPremiumJustNowPurchased = true
        InterstitialManager.interstitialAd = null
        InterstitialManager.instance?.dismissLoadingDialog()
        AdFlags.appOpenAd = null
        RewardedAdManager.rewardedAd = null
        RewardedInterstitialHolder.rewardedInterstitialAd = null
        AdManager.interstitialAd = null
        yandex.InterstitialManager.interstitialAd = null
    }

    @JvmStatic fun applyPremiumState(activity: Activity) = onPurchaseCompleted(activity)

    @JvmStatic fun handlePurchaseSuccess(activity: Activity) = onPurchaseCompleted(activity)
}
