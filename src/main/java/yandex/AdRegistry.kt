package yandex

import ads.AdFlags
import ads.Disposable
import app.ads.AdDispatcher
import app.ads.AdEventHandler
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.ImpressionData
import com.zentenix.notchscreenview.helpers.MyAppIsland
import config.AdConfig

/** The Yandex app-open ad used when no Google app-open ad is available. */
object AdRegistry {

    /** Loads one ad unless one is held or loading, or the user is ad-free. */
    @JvmStatic
    fun loadAd() {
        val context = MyAppIsland.instance ?: return
        try {
            if (AdDispatcher.appOpenLoading || AdDispatcher.appOpenAd != null) return
            if (AdConfig.isAdFree(context) || AdConfig.isAppOpenDisabled()) return
            val blockId = AdConfig.yandexAppOpenId
            if (blockId.isNullOrEmpty()) return
            AdDispatcher.appOpenLoading = true
            val loader = AdDispatcher.appOpenLoader ?: AppOpenAdLoader(context).also { AdDispatcher.appOpenLoader = it }
            loader.setAdLoadListener(AdEventHandler(26))
            loader.loadAd(AdRequestConfiguration.Builder(blockId).build())
        } catch (_: Exception) {
            AdDispatcher.appOpenLoading = false
        }
    }

    /** Shows the held ad; disposable is told once it is closed or could not show. */
    @JvmStatic
    fun showAd(disposable: Disposable) {
        val ad = AdDispatcher.appOpenAd
        val activity = AdFlags.appContext
        if (ad == null || activity == null) {
            disposable.dispose()
            return
        }
        AdFlags.isAppOpenShowing = true
        ad.setAdEventListener(object : AppOpenAdEventListener {
            override fun onAdShown() {}

            override fun onAdFailedToShow(adError: AdError) {
                AdDispatcher.appOpenAd = null
                AdFlags.isAppOpenShowing = false
                disposable.dispose()
            }

            override fun onAdDismissed() {
                AdDispatcher.appOpenAd = null
                AdFlags.isAppOpenShowing = false
                disposable.dispose()
                loadAd()
            }

            override fun onAdClicked() {}

            override fun onAdImpression(impressionData: ImpressionData?) {}
        })
        try {
            ad.show(activity)
        } catch (_: Exception) {
            AdFlags.isAppOpenShowing = false
            disposable.dispose()
        }
    }
}
