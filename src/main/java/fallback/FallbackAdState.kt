package fallback

import app.ads.AdDispatcher
import com.yandex.mobile.ads.appopenad.AppOpenAd

/** The Yandex app-open ad held for when no Google app-open ad is. */
object FallbackAdState {
    val interstitialLoaded: AppOpenAd?
        get() = AdDispatcher.appOpenAd
}
