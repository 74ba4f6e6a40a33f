package ads

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.facebook.ads.NativeAdLayout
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
 * Facebook native banner in nativeAdLayout; when it can't, the Yandex slot (yandexContainer,
 * yandexFrame) takes over if given, else the Google banner. Ad-free users get no ad: the slot is
 * hidden. The many names are the same two requests as the screens call them.
 */
object NativeAdLoader2 {

    // ---- Google native banner ----

    @JvmStatic
    fun showNativeBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) {
        if (container == null || frame == null) return
        AdLoaderHelper.showBannerAd(activity, frame, container, reloadCount, false)
    }

    @JvmStatic fun loadBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun loadBannerAd(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun loadBannerNative(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun show(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
    @JvmStatic fun showBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, reloadCount: Int) = showNativeBanner(activity, container, frame, reloadCount)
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
                if (yandexContainer != null && yandexFrame != null) {
                    adContainer.visibility = View.GONE
                    YandexAdLoader.show(activity, yandexContainer, yandexFrame, true)
                } else {
                    showNativeBanner(activity, adContainer, bannerFrame, 2)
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
