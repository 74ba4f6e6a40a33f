package yandex

import android.app.Activity

/** Preloads the Yandex interstitial of the given block. */
object YandexAds {
    @JvmStatic
    fun preload(activity: Activity, blockId: String?, isExitAd: Boolean) {
        if (InterstitialManager.interstitialAd != null) return
        InterstitialManager.loadInterstitial(activity, blockId, isExitAd)
    }
}
