package yandexads

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import yandex.YandexAdLoader

/** Yandex native ad, frame first. */
object YandexNativeAds {
    @JvmStatic
    fun show(activity: Activity, frame: FrameLayout?, parent: RelativeLayout?) {
        YandexAdLoader.showNativeAd(activity, parent, frame, false)
    }
}
