package yandex

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout

/**
 * Entry point screens use to put a Yandex native ad in their slot: parent is the slot, frame the
 * view the ad goes into. With fallbackEnabled the app's own banner is shown when no ad can be.
 * Every name below is the same request.
 */
object YandexAdLoader {

    @JvmStatic
    fun showNativeAd(activity: Activity, parent: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) {
        if (parent == null || frame == null) return
        NativeAdManager.showNativeBanner(activity, parent, frame, fallbackEnabled)
    }

    @JvmStatic
    fun load(activity: Activity, parent: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) =
        showNativeAd(activity, parent, frame, fallbackEnabled)

    @JvmStatic
    fun loadAd(activity: Activity, parent: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) =
        showNativeAd(activity, parent, frame, fallbackEnabled)

    @JvmStatic
    fun loadBanner(activity: Activity, parent: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) =
        showNativeAd(activity, parent, frame, fallbackEnabled)

    @JvmStatic
    fun loadNative(activity: Activity, parent: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) =
        showNativeAd(activity, parent, frame, fallbackEnabled)

    @JvmStatic
    fun loadNativeAd(activity: Activity, parent: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) =
        showNativeAd(activity, parent, frame, fallbackEnabled)

    @JvmStatic
    fun loadNativeBanner(activity: Activity, parent: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) =
        showNativeAd(activity, parent, frame, fallbackEnabled)

    @JvmStatic
    fun show(activity: Activity, parent: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) =
        showNativeAd(activity, parent, frame, fallbackEnabled)

    @JvmStatic
    fun showBanner(activity: Activity, parent: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) =
        showNativeAd(activity, parent, frame, fallbackEnabled)
}
