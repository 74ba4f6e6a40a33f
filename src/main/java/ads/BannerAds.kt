package ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

/**
 * The app's own banners, shown where a network ad could not be: the custom banner (image and
 * link) of NativeAdManager, or its cached native ad with the banner slot as second choice.
 */
object BannerAds {

    @JvmStatic
    fun showBannerAd(activity: Activity, container: RelativeLayout?, frame: FrameLayout?) {
        NativeAdManager.showBannerAd(activity, container, frame)
    }

    @JvmStatic
    fun showQuickBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?) =
        showBannerAd(activity, container, frame)

    /** Outside an activity (the floating island) there is no screen to open the link from. */
    @JvmStatic
    fun showSmallBanner(context: Context?, container: RelativeLayout?, frame: FrameLayout?) {
        if (context is Activity) {
            showBannerAd(context, container, frame)
        } else {
            container?.visibility = View.GONE
        }
    }

    @JvmStatic
    fun showAdBanner(
        activity: Activity,
        mainContainer: RelativeLayout?,
        nativeContainer: FrameLayout?,
        bannerContainer: RelativeLayout?,
        bannerFrame: FrameLayout?
    ) {
        NativeAdManager.showNativeAd(activity, mainContainer, nativeContainer, bannerContainer, bannerFrame)
    }
}
