package ads

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdView
import com.zentenix.notchscreenview.activity.SplashActivity
import com.facebook.ads.NativeBannerAd
import com.zentenix.notchscreenview.R
import config.AdConfig
import io.supercharge.shimmerlayout.ShimmerLayout
import yandex.YandexAdLoader

/**
 * Puts a small native ad into a screen's banner slot.
 *
 * The four-argument form shows the Google native banner: container is the slot, frame the view
 * the ad goes into, reloadCount how many reloads the slot has had. The six-argument form shows a
 * Facebook native banner in nativeAdLayout; when it has no placement, the Yandex slot
 * (yandexContainer, yandexFrame) takes over if given. Ad-free users get no ad: the slot is
 * hidden. The many names are the same two requests as the screens call them.
 */
object NativeAdLoader2 {

    // ---- Google native banner ----

    /**
     * The last step of the banner fallbacks: one Google native banner with the banner ad unit, and
     * no further fallback, so a slot whose ad does not fill is hidden.
     */
    @JvmStatic
    fun showNativeBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) {
        if (container == null || frame == null) return
        try {
            val adUnit = SplashActivity.adUnitId7
            if (AdConfig.isAdFree(activity) || !isConnected(activity) || adUnit.isNullOrEmpty()) {
                container.visibility = View.GONE
                return
            }
            container.visibility = View.VISIBLE
            val adView = activity.layoutInflater.inflate(R.layout.native_banner_vs, null) as NativeAdView
            val loader = LayoutInflater.from(activity).inflate(R.layout.item_loader_nativebox, frame, false)
            val shimmer: ShimmerLayout = loader.findViewById(R.id.shimmer_view_container)
            shimmer.startShimmerAnimation()
            frame.removeAllViews()
            // As in AdLoaderHelper: the ad view sits in the frame under the shimmer, which the
            // loaded listener hides.
            frame.addView(adView)
            frame.addView(loader)
            AdLoader.Builder(activity, adUnit)
                .forNativeAd(NativeAdLoadedListener(container, shimmer, loader, adView))
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        shimmer.stopShimmerAnimation()
                        container.visibility = View.GONE
                    }
                })
                .build()
                .loadAd(AdRequest.Builder().build())
        } catch (_: Exception) {
            container.visibility = View.GONE
        }
    }

    @JvmStatic fun loadBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun loadBannerAd(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun loadBannerNative(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun show(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    /**
     * The banner helper's last fallback, when no Google ad unit is set and neither Facebook nor
     * Yandex is on: there is nothing to load, so the slot stays hidden.
     */
    @JvmStatic
    fun showBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) {
        container?.visibility = View.GONE
    }
    @JvmStatic fun showBannerAd(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun showDefaultAd(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun showDefaultBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun showFacebookBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun showNative(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun showNativeAd(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)

    // ---- Facebook native banner ----

    @JvmStatic
    fun showFacebookNative(
        activity: Activity,
        adContainer: RelativeLayout?,
        bannerFrame: FrameLayout?,
        nativeAdLayout: NativeAdLayout?,
        yandexContainer: RelativeLayout?,
        yandexFrame: FrameLayout?
    ) {
        if (adContainer == null || bannerFrame == null || nativeAdLayout == null) return
        try {
            if (AdConfig.isAdFree(activity) || !isConnected(activity)) {
                adContainer.visibility = View.GONE
                return
            }
            val placementId = AdConfig.facebookNativeId
            if (placementId.isNullOrEmpty()) {
                // The Google banner is not asked here: the banner helper sends its own no-key case
                // to this loader, so asking it back would go round in a circle.
                adContainer.visibility = View.GONE
                if (yandexContainer != null && yandexFrame != null) {
                    YandexAdLoader.show(activity, yandexContainer, yandexFrame, true)
                }
                return
            }
            adContainer.visibility = View.VISIBLE
            val loader = LayoutInflater.from(activity).inflate(R.layout.item_loader_nativebox, bannerFrame, false)
            val shimmer: ShimmerLayout = loader.findViewById(R.id.shimmer_view_container)
            shimmer.startShimmerAnimation()
            bannerFrame.removeAllViews()
            bannerFrame.addView(loader)
            val nativeBannerAd = NativeBannerAd(activity, placementId)
            val listener = NativeBannerAdListener(
                shimmer, loader, nativeBannerAd, adContainer, activity, nativeAdLayout,
                yandexContainer, yandexFrame, bannerFrame
            )
            val config = nativeBannerAd.buildLoadAdConfig()?.withAdListener(listener)?.build()
            if (config != null) nativeBannerAd.loadAd(config)
        } catch (_: Exception) {
        }
    }

    @JvmStatic fun load(activity: Activity, adContainer: RelativeLayout?, bannerFrame: FrameLayout?, nativeAdLayout: NativeAdLayout?, yandexContainer: RelativeLayout?, yandexFrame: FrameLayout?) = showFacebookNative(activity, adContainer, bannerFrame, nativeAdLayout, yandexContainer, yandexFrame)
    @JvmStatic fun loadFacebookAd(activity: Activity, adContainer: RelativeLayout?, bannerFrame: FrameLayout?, nativeAdLayout: NativeAdLayout?, yandexContainer: RelativeLayout?, yandexFrame: FrameLayout?) = showFacebookNative(activity, adContainer, bannerFrame, nativeAdLayout, yandexContainer, yandexFrame)
    @JvmStatic fun loadFacebookNative(activity: Activity, adContainer: RelativeLayout?, bannerFrame: FrameLayout?, nativeAdLayout: NativeAdLayout?, yandexContainer: RelativeLayout?, yandexFrame: FrameLayout?) = showFacebookNative(activity, adContainer, bannerFrame, nativeAdLayout, yandexContainer, yandexFrame)
    @JvmStatic fun showFacebookAd(activity: Activity, adContainer: RelativeLayout?, bannerFrame: FrameLayout?, nativeAdLayout: NativeAdLayout?, yandexContainer: RelativeLayout?, yandexFrame: FrameLayout?) = showFacebookNative(activity, adContainer, bannerFrame, nativeAdLayout, yandexContainer, yandexFrame)
    @JvmStatic fun showFbNativeAd(activity: Activity, adContainer: RelativeLayout?, bannerFrame: FrameLayout?, nativeAdLayout: NativeAdLayout?, yandexContainer: RelativeLayout?, yandexFrame: FrameLayout?) = showFacebookNative(activity, adContainer, bannerFrame, nativeAdLayout, yandexContainer, yandexFrame)
    @JvmStatic fun showFacebookBanner(activity: Activity, adContainer: RelativeLayout?, bannerFrame: FrameLayout?, nativeAdLayout: NativeAdLayout?, yandexContainer: RelativeLayout?, yandexFrame: FrameLayout?) = showFacebookNative(activity, adContainer, bannerFrame, nativeAdLayout, yandexContainer, yandexFrame)
    @JvmStatic fun showNativeAd(activity: Activity, adContainer: RelativeLayout?, bannerFrame: FrameLayout?, nativeAdLayout: NativeAdLayout?, yandexContainer: RelativeLayout?, yandexFrame: FrameLayout?) = showFacebookNative(activity, adContainer, bannerFrame, nativeAdLayout, yandexContainer, yandexFrame)

    private fun isConnected(activity: Activity): Boolean = try {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.activeNetworkInfo?.isConnectedOrConnecting == true
    } catch (_: Exception) {
        false
    }
}
