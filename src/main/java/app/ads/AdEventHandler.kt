/*
 * AdEventHandler receives results from app-open, interstitial and native ad loads. App-open
 * results update AdDispatcher's app-open state and may restart SplashActivity navigation.
 * Interstitial show events flip the shared showing flags and settle yandex.InterstitialManager's
 * close and fallback callbacks. Native loads feed NativeAdManager's bounded queue. Kind only
 * affects onAdFailedToLoad and toString; the other helpers wrap bitmap, executor and
 * package-signature calls.
 */
package app.ads

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import ads.AdFlags
import ads.InterstitialManager as AdsInterstitialManager
import ads.RewardedAdManager
import config.AdConfig
import app.listeners.SplashInsetsListener
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import yandex.AdTasks
import yandex.InterstitialManager
import yandex.NativeAdManager

/**
 * The value of kind picks the onAdFailedToLoad path and the toString text. (The merged library
 * interfaces of the decompiled class, and their members, are left out: no app code reaches them.)
 */
class AdEventHandler(val kind: Int) : AppOpenAdLoadListener, InterstitialAdEventListener, NativeAdLoadListener, NativeAdEventListener {

    private fun onDestroyInternal() {}

    private fun onPauseInternal() {}

    private fun onRecycleInternal(obj: Any?) {}

    fun a(bArr: ByteArray?, obj: Any?, messageDigest: MessageDigest?) {}

    /**
     * Creates a fresh mutable bitmap; g does the same.
     */
    fun b(i: Int, i2: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(i, i2, config)
    }

    /**
     * After recycle the bitmap's pixels must not be used.
     */
    fun c(bitmap: Bitmap) {
        bitmap.recycle()
    }

    fun d(i: Int) {}

    /**
     * The obj parameter must be an ExecutorService: any other type throws ClassCastException and
     * null throws NullPointerException. Shutdown lets queued tasks finish but accepts no new ones.
     */
    fun e(obj: Any?) {
        (obj as ExecutorService).shutdown()
    }

    fun f() {}

    fun g(i: Int, i2: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(i, i2, config)
    }

    /**
     * Wall-clock milliseconds, which shift when the device time changes.
     */
    fun getTime(): Long {
        return System.currentTimeMillis()
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package name, and the returned
     * signatures array is nullable, so callers must handle null.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        val info = packageManager.getPackageInfo(packageName, 64)
        return info.signatures
    }

    override fun onAdClicked() {
    }

    /**
     * The listener is detached before the ad reference is dropped, so the finished ad cannot call
     * back in. Both showing flags are cleared. The fallback gets onAdDismissed, then onAdFinished,
     * and is then nulled.
     */
    override fun onAdDismissed() {
        InterstitialManager.interstitialAd?.setAdEventListener(null)
        InterstitialManager.interstitialAd = null
        AdsInterstitialManager.isAdShowing = false
        RewardedAdManager.isShowing = false
        InterstitialManager.closeCallback?.onComplete()
        InterstitialManager.closeCallback = null

        InterstitialManager.fallbackCallback?.onAdDismissed()
        InterstitialManager.fallbackCallback?.onAdFinished()
        InterstitialManager.fallbackCallback = null
    }

    /**
     * Kind 26 handles app-open load failures; any other kind is treated as a native load failure.
     */
    override fun onAdFailedToLoad(e: AdRequestError?) {
        when (kind) {
            26 -> {
                // The count only moves from 0 to 1, so it caps at 1 here: 0 becomes 1, and 1 stays
                // 1.
                if (AdDispatcher.adRetryCount == 0) {
                    AdDispatcher.adRetryCount++
                }
                AdDispatcher.appOpenLoading = false
                try {
                    val startedThroughNotification = MyAppIsland.isFirstRun
                    val isForeground = MyAppIsland.isInForeground
                    // Navigation is rescheduled only when isFirstRun is false and the app is in
                    // the foreground; otherwise nothing further happens.
                    if (startedThroughNotification || !isForeground) {
                    } else {
                        try {
                            // Any pending navigation is cancelled first, so only the new schedule
                            // remains. A failed cancel is swallowed, so scheduling still happens.
                            SplashActivity.instance?.cancelNavigation()
                        } catch (ex: Exception) {
                        }
                        SplashActivity.instance?.scheduleNavigation(1550L)
                    }
                } catch (ex: Exception) {
                }
            }
            else -> {
                val nativeLoader = NativeAdManager.nativeAdLoader
                // Clearing the flag lets another native load start.
                NativeAdManager.loadingNative = false
            }
        }
    }

    /**
     * Runs the same cleanup as onAdDismissed, then also resets both skip and show counters from
     * config. The fallback is told onAdFailed instead of dismissed and finished.
     */
    override fun onAdFailedToShow(adError: AdError) {
        InterstitialManager.interstitialAd?.setAdEventListener(null)
        InterstitialManager.interstitialAd = null
        AdsInterstitialManager.isAdShowing = false
        RewardedAdManager.isShowing = false
        val island = MyAppIsland.instance
        AdsInterstitialManager.adSkipCount = AdConfig.adSkipCountValue()
        AdsInterstitialManager.adShowCounter = AdConfig.adShowCounterValue()
        InterstitialManager.closeCallback?.onComplete()
        InterstitialManager.closeCallback = null

        InterstitialManager.fallbackCallback?.onAdFailed()
        InterstitialManager.fallbackCallback = null
    }

    override fun onAdImpression(impressionData: ImpressionData?) {}

    /**
     * The ad is stored, the retry count is reset to 0 and loading is cleared. It is only presented
     * when isFirstRun is false, the app is in the foreground, no interstitial is showing and
     * config enables app-open ads.
     */
    override fun onAdLoaded(appOpenAd: AppOpenAd) {
        AdDispatcher.appOpenAd = appOpenAd
        AdDispatcher.adRetryCount = 0
        AdDispatcher.appOpenLoading = false
        if (!MyAppIsland.isFirstRun) {
            val app = MyAppIsland.instance
            if (MyAppIsland.isInForeground && !AdsInterstitialManager.isAdShowing && AdConfig.isAppOpenEnabled()) {
                try {
                    SplashActivity.instance?.cancelNavigation()
                } catch (ex: Exception) {
                }
                // The flag is reset before the task is posted, so the posted SplashInsetsListener
                // sees a fresh state.
                AdFlags.appOpenShown = false
                AdTasks.post(SplashInsetsListener(4))
            }
        }
    }

    /**
     * The show counter is set to 1 here, while the failure paths reset it from config.
     */
    override fun onAdShown() {
        AdsInterstitialManager.isAdShowing = true
        RewardedAdManager.isShowing = true
        AdsInterstitialManager.adShowCounter = 1
    }

    override fun onImpression(impressionData: ImpressionData?) {
    }

    override fun onLeftApplication() {
    }

    override fun onReturnedToApplication() {
    }

    /**
     * Keeps at most 20 ads, dropping the oldest: a 21st add makes the size 21, then removeFirst
     * brings it back to 20.
     */
    override fun onAdLoaded(nativeAd: NativeAd) {
        val nativeLoader = NativeAdManager.nativeAdLoader
        NativeAdManager.loadingNative = false
        val adQueue = NativeAdManager.adQueue
        adQueue.addLast(nativeAd)
        if (adQueue.size > 20) {
            adQueue.removeFirst()
        }
    }

    /**
     * Only kind 1 gets the fixed name; every other kind uses the default Object text.
     */
    override fun toString(): String {
        if (kind != 1) {
            return super.toString()
        }
        return "CompositionErrorContext"
    }

    companion object {
        var instance: AdEventHandler? = null
    }
}
