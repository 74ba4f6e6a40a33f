/*
 * On an AdMob load failure, stops and hides the shimmer placeholder and the loading view. It then
 * hands the slot to NativeAdManager's native ad when AdMob is enabled, to a Yandex native banner
 * when Yandex is enabled, and otherwise to NativeAdManager.showBannerAd. A click sets the shared
 * AdFlags.adClicked.
 */
package ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import config.AdConfig
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.supercharge.shimmerlayout.ShimmerLayout
import yandex.YandexNativeAdManager

class ShimmerAdListener(
    val shimmerLayout: ShimmerLayout,
    val loadingLayout: View,
    val adContainer: RelativeLayout,
    val activity: Activity,
    val nativeFrame: RelativeLayout,
    val fallbackContainer: FrameLayout,
    val fallbackFrame: RelativeLayout,
    val bannerFrame: FrameLayout,
    val nativeBannerFrame: FrameLayout
) : AdListener() {

    override fun onAdClicked() {
        super.onAdClicked()
        // This listener only sets the flag; nothing in it clears it.
        AdFlags.adClicked = true
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        shimmerLayout.stopShimmerAnimation()
        shimmerLayout.setVisibility(View.GONE)
        loadingLayout.setVisibility(View.GONE)
        // AdMob takes priority over Yandex, and both branches hide adContainer first.
        if (AdConfig.isAdmobEnabled()) {
            adContainer.setVisibility(View.GONE)
            NativeAdManager.showNativeAd(activity, nativeFrame, fallbackContainer, fallbackFrame, bannerFrame)
            return
        }
        if (AdConfig.isYandexEnabled()) {
            adContainer.setVisibility(View.GONE)
            YandexNativeAdManager.showNativeBanner(activity, fallbackFrame, bannerFrame, true)
            return
        }
        NativeAdManager.showBannerAd(activity, adContainer, nativeBannerFrame)
    }
}
