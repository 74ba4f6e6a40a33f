package yandex

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

/** Preloading and showing the Yandex native ad of the big slots. */
object YandexNativeAds {
    @JvmStatic
    fun load(context: Context) {
        NativeAdManager.preloadAd(context)
    }

    @JvmStatic
    fun showNativeBanner(activity: Activity, parent: ViewGroup?, frame: ViewGroup?) {
        if (parent == null || frame == null) return
        NativeAdManager.showNativeBanner(activity, parent, frame)
    }
}

typealias YandexNativeAdManager = NativeAdManager
