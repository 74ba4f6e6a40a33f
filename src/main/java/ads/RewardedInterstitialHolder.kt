package ads

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import yandex.AdCallback

/** The rewarded interstitial loaded as a stand-in when a rewarded ad fails. */
object RewardedInterstitialHolder {
    @JvmField
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
    @JvmField
    var isLoading = false
    @JvmField
    var callback: AdCallback? = null
}
