package yandex

import ads.AdCallback
import com.zentenix.notchscreenview.activity.SplashActivity
import config.AdConfig

/**
 * The splash interstitial on Yandex: load() shows it (or nothing) and then lets the splash move
 * on. pause/destroy drop a pending move when the splash goes away.
 */
class YandexAdManager(val activity: SplashActivity, val mode: Int) {

    private var active = false

    fun load() {
        active = true
        InterstitialManager.showInterstitial(activity, object : AdCallback {
            override fun onAdClosed() {
                if (active && !AdConfig.isActivityClosed(activity)) activity.scheduleNavigation(20)
            }
        })
    }

    fun pause() {
        active = false
    }

    /** Lets a closed ad move the splash on again after pause(). */
    fun resume() {
        active = true
    }

    /** Drops the pending move before a new splash ad load starts. */
    fun cancel() {
        active = false
    }

    fun destroy() {
        active = false
    }
}
