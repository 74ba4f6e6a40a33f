package yandex

import com.yandex.mobile.ads.common.MobileAds
import com.zentenix.notchscreenview.helpers.MyAppIsland

/** Initializes the Yandex ad SDK once. */
object YandexSetup {
    private var started = false

    @JvmStatic
    fun start() {
        if (started) return
        val context = MyAppIsland.instance ?: return
        started = true
        try {
            MobileAds.initialize(context) { }
        } catch (_: Exception) {
            started = false
        }
    }
}
