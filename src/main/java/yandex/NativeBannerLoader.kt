package yandex

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import pool.AdPool

/** Yandex ad in a banner slot, and the banner views kept after their screen closed. */
object NativeBannerLoader {
    @JvmField
    val bannerPool: AdPool = AdPool()

    @JvmStatic
    fun show(activity: Activity, container: RelativeLayout?, frame: FrameLayout?) {
        YandexAdLoader.showNativeAd(activity, container, frame, false)
    }
}
