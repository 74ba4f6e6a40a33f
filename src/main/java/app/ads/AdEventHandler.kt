package app.ads

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import ads.AdFlags
import ads.InterstitialManager as AdsInterstitialManager
import ads.RewardedAdManager
import config.AdConfig
import app.listeners.SplashInsetsListener
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.material.internal.e0_2
import com.google.android.material.tabs.TabLayout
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
import java.util.concurrent.Executors
import app.dispatch.o0_2
import j1.n0_2
import sb.q4_2
import sb.y0_2
import yandex.AdTasks
import yandex.InterstitialManager
import yandex.NativeAdManager
import androidx.fragment.app.v0_2

/**
 * The value of kind picks the onAdFailedToLoad path and the toString text.
 */
class AdEventHandler(val kind: Int) : ObserverWrapper, ed.g_2, n8.a_2, n4.c_2, r1.k_2, q4_2, w5.e_2, z5.a_2,
    AppOpenAdLoadListener, InterstitialAdEventListener, NativeAdLoadListener, NativeAdEventListener {

    /**
     * Both arguments are ignored; this constructor always yields kind 0.
     */
    constructor(o0_: o0_2, v0_: v0_2) : this(0)

    constructor() : this(10) {
        h.a_2(11)
    }

    private fun onDestroyInternal() {}

    private fun onPauseInternal() {}

    private fun onRecycleInternal(obj: Any?) {}

    override fun a(bArr: ByteArray?, obj: Any?, messageDigest: MessageDigest?) {}

    override fun b(i: Int, i2: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(i, i2, config)
    }

    override fun c(bitmap: Bitmap) {
        // The bitmap cannot be drawn or read after this.
        bitmap.recycle()
    }

    override fun create(b2: n4.b_2): n4.d_2 {
        return o4.h_2(b2.a, b2.b, b2.c, b2.d)
    }

    override fun create(): Any {
        // Each call makes a new cached pool whose threads are named from the given format. e()
        // must get the same ExecutorService back, or the cast throws.
        val exec = Executors.newCachedThreadPool(y0_2.e("grpc-okhttp-%d"))
        return exec
    }

    override fun d(i: Int) {}

    override fun e(obj: Any?) {
        (obj as ExecutorService).shutdown()
    }

    override fun f() {}

    override fun g(i: Int, i2: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(i, i2, config)
    }

    override fun getTime(): Long {
        // Wall-clock time can jump when the device clock changes, unlike elapsedRealtime.
        return System.currentTimeMillis()
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        // 64 is PackageManager.GET_SIGNATURES.
        val info = packageManager.getPackageInfo(packageName, 64)
        return info.signatures
    }

    override fun onAdClicked() {
    }

    override fun onAdDismissed() {
        // The listener is detached first so the finished ad sends no further events here.
        InterstitialManager.interstitialAd?.setAdEventListener(null)
        InterstitialManager.interstitialAd = null
        AdsInterstitialManager.isAdShowing = false
        RewardedAdManager.isShowing = false
        InterstitialManager.closeCallback?.onComplete()
        InterstitialManager.closeCallback = null

        // The fallback callback gets onAdDismissed, then onAdFinished, then is cleared.
        InterstitialManager.fallbackCallback?.onAdDismissed()
        InterstitialManager.fallbackCallback?.onAdFinished()
        InterstitialManager.fallbackCallback = null
    }

    override fun onAdFailedToLoad(e: AdRequestError?) {
        when (kind) {
            26 -> {
                // Only moves 0 to 1, so it stays at most 1 until a successful load resets it to 0.
                if (AdDispatcher.adRetryCount == 0) {
                    AdDispatcher.adRetryCount++
                }
                AdDispatcher.appOpenLoading = false
                try {
                    val startedThroughNotification = MyAppIsland.isFirstRun
                    val isForeground = MyAppIsland.isInForeground
                    // Navigation is rescheduled only when this is not the first run and the app is
                    // in the foreground.
                    if (startedThroughNotification || !isForeground) {
                    } else {
                        try {
                            // Cancelling first leaves only the new 1550 ms navigation pending.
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
                NativeAdManager.loadingNative = false
            }
        }
    }

    override fun onAdFailedToShow(adError: AdError) {
        // Same cleanup as a dismissal, plus both counters are reset to their configured values.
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

    override fun onAdLoaded(appOpenAd: AppOpenAd) {
        AdDispatcher.appOpenAd = appOpenAd
        AdDispatcher.adRetryCount = 0
        AdDispatcher.appOpenLoading = false
        // The ad is kept in every case but is shown only when this is not the first run, the app
        // is foreground, no interstitial is showing and app-open ads are enabled.
        if (!MyAppIsland.isFirstRun) {
            val app = MyAppIsland.instance
            if (MyAppIsland.isInForeground && !AdsInterstitialManager.isAdShowing && AdConfig.isAppOpenEnabled()) {
                try {
                    SplashActivity.instance?.cancelNavigation()
                } catch (ex: Exception) {
                }
                // The shown flag is reset before the post so the posted task sees it cleared.
                AdFlags.appOpenShown = false
                AdTasks.post(SplashInsetsListener(4))
            }
        }
    }

    override fun onAdShown() {
        AdsInterstitialManager.isAdShowing = true
        RewardedAdManager.isShowing = true
        // Any shown ad sets the counter to 1, whatever value it had.
        AdsInterstitialManager.adShowCounter = 1
    }

    override fun onImpression(impressionData: ImpressionData?) {
    }

    override fun onLeftApplication() {
    }

    override fun onReturnedToApplication() {
    }

    override fun onAdLoaded(nativeAd: NativeAd) {
        val nativeLoader = NativeAdManager.nativeAdLoader
        NativeAdManager.loadingNative = false
        val adQueue = NativeAdManager.adQueue
        adQueue.addLast(nativeAd)
        // The ad is appended before the check, and at most one n() call follows each append.
        if (adQueue.size > 20) {
            adQueue.removeFirst()
        }
    }

    fun updateIndicatorBounds(layout: TabLayout, left: View?, right: View?, progress: Float, indicator: Drawable) {
        val currentBounds = getTabBounds(layout, left)
        val nextBounds = getTabBounds(layout, right)
        val currentLeft = currentBounds.left
        val nextLeft = nextBounds.left
        // The two tab edges are truncated to Int before q8.a_2.c; top and bottom stay as the
        // indicator had them.
        val left1 = q8.a_2.c(currentLeft.toInt(), nextLeft.toInt(), progress)
        val top = indicator.bounds.top
        val currentRight = currentBounds.right
        val nextRight = nextBounds.right
        val right1 = q8.a_2.c(currentRight.toInt(), nextRight.toInt(), progress)
        val bottom = indicator.bounds.bottom
        indicator.setBounds(left1, top, right1, bottom)
    }

    override fun toString(): String {
        if (kind != 1) {
            return super.toString()
        }
        return "CompositionErrorContext"
    }

    companion object {
        var instance: AdEventHandler? = null

        fun createStyleKey(kind: Int, value: String?): y.a_2 {
            val viewStates = y.k_2.x
            return y.a_2(kind, value)
        }

        fun createStyleInfo(kind: Int, value: String?): y.i {
            val viewStates = y.k_2.x
            return y.i(y.g_2(0, 0, 0, 0), value)
        }

        fun getTabBounds(layout: TabLayout, view: View?): RectF {
            // A null view gives an empty rect at the origin.
            if (view == null) return RectF()
            // When layout.F is set, or the view is not r9.i, the full view bounds are used.
            if (layout.F || view !is r9.i) {
                return RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
            }
            val iconView = view as r9.i
            val contentWidth = iconView.getContentWidth()
            val contentHeight = iconView.getContentHeight()
            val minSpacing = e0_2.d(24, iconView.context).toInt()
            // Width is raised to the e0_2.d(24, ...) value. For a view spanning 100..200 with
            // width 48, the rect spans 126..174.
            val width = if (contentWidth < minSpacing) minSpacing else contentWidth
            val left = (iconView.left + iconView.right) / 2
            val top = (iconView.top + iconView.bottom) / 2
            val halfWidth = width / 2
            val someHeight = left / 2 + top
            return RectF((left - halfWidth).toFloat(), (top - contentHeight / 2).toFloat(), (left + halfWidth).toFloat(), someHeight.toFloat())
        }

        fun rememberViewState(composer: androidx.compose.runtime.j_2): y.k_2 {
            val derivedState = n0_2.f
            val composerImpl = composer as androidx.compose.runtime.o_2
            val view = composerImpl.f(derivedState) as View
            val viewStates = y.k_2.x
            // One state per View, created on first use; the lock on the shared map keeps two
            // callers from creating two states.
            val viewState = synchronized(viewStates) {
                var state = viewStates[view]
                if (state == null) {
                    state = y.k_2(view)
                    viewStates[view] = state
                }
                state as y.k_2
            }
            val changed = composerImpl.d(viewState) or composerImpl.d(view)
            var func = composerImpl.D()
            // The function is rebuilt only when the state or view changed, or when nothing is
            // stored yet.
            if (changed || func == androidx.compose.runtime.i.a) {
                func = b4.b_2(8, viewState, view)
                composerImpl.U(func)
            }
            androidx.compose.runtime.b_2.d(viewState, func as nd.k_2, composerImpl)
            return viewState
        }
    }
}
