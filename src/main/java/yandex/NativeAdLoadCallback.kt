/*
 * Receives the result of one native ad request started by NativeAdManager.showNativeBanner and
 * places it into the views passed to that call. In both outcomes it first stops and hides the
 * shimmer placeholder. On failure it shows the fallback banner or hides the container. On success
 * it puts the NativeAdView held in adRef into subFrame, binds the ad's assets to that layout's
 * view IDs and asks NativeAdManager to preload the next ad. If the activity has already gone, the
 * ad goes into NativeAdManager.adQueue for a later screen instead.
 */
package yandex

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import ads.BannerAds
import config.AdConfig
import com.zentenix.notchscreenview.R
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlin.jvm.internal.Ref

/**
 * adRef is read only when the ad arrives, so the caller must set its element before loading. The
 * casts below require bannerParent to be a RelativeLayout and subFrame a FrameLayout.
 */
class NativeAdLoadCallback(val shimmerLayout: ShimmerLayout, val loadingView: View, val activity: Activity, val fallbackEnabled: Boolean, val bannerParent: ViewGroup, val subFrame: ViewGroup, val adRef: Ref.ObjectRef<NativeAdView>) : NativeAdLoadListener {
    override fun onAdFailedToLoad(error: AdRequestError) {
        shimmerLayout.stopShimmerAnimation()
        // 8 is View.GONE; the 0 values further down are View.VISIBLE.
        shimmerLayout.visibility = 8
        loadingView.visibility = 8
        // The fallback banner appears only when fallbackEnabled is set and AdConfig.canShowBanner
        // returns false; in every other case the whole container is hidden.
        if (fallbackEnabled && !AdConfig.canShowBanner(activity)) {
            BannerAds.showBannerAd(activity, bannerParent as RelativeLayout, subFrame as FrameLayout)
        } else {
            bannerParent.visibility = 8
        }
    }

    override fun onAdLoaded(nativeAd: NativeAd) {
        val adView = adRef.element
        shimmerLayout.stopShimmerAnimation()
        shimmerLayout.visibility = 8
        loadingView.visibility = 8
        // Views of a finishing or destroyed activity are never bound.
        if (activity.isFinishing || activity.isDestroyed) {
            // Keep the ad for a later screen, dropping the oldest beyond 20
            NativeAdManager.adQueue.addLast(nativeAd)
            // Example: with 20 ads already queued, adding this one makes 21, and the oldest is
            // removed to bring the queue back to 20.
            if (NativeAdManager.adQueue.size > 20) {
                NativeAdManager.adQueue.removeFirst()
            }
            if (fallbackEnabled && !AdConfig.canShowBanner(activity)) {
                BannerAds.showBannerAd(activity, bannerParent as RelativeLayout, subFrame as FrameLayout)
            } else {
                bannerParent.visibility = 8
            }
            return
        }

        bannerParent.visibility = 0
        subFrame.visibility = 0
        // A view can have only one parent, and addView throws for a view that is still attached,
        // so any old parent is detached first.
        try {
            (adView.parent as? ViewGroup)?.removeView(adView)
        } catch (e: Exception) { }

        // Clearing subFrame also removes the shimmer view that showNativeBanner added there.
        subFrame.removeAllViews()
        subFrame.addView(adView)

        // The IDs refer to the native_ad_yandex layout that the caller inflated into adRef.
        val binder = NativeAdViewBinder.Builder(adView)
                .setAgeView(adView.findViewById<TextView?>(R.id.age))
                .setCallToActionView(adView.findViewById<TextView?>(R.id.call_to_action))
                .setDomainView(adView.findViewById<TextView?>(R.id.domain))
                .setFaviconView(adView.findViewById<ImageView?>(R.id.favicon))
                .setFeedbackView(adView.findViewById<ImageView?>(R.id.feedback))
                .setIconView(adView.findViewById<ImageView?>(R.id.icon))
                .setMediaView(adView.findViewById<MediaView?>(R.id.media))
                .setPriceView(adView.findViewById<TextView?>(R.id.price))
                .setSponsoredView(adView.findViewById<TextView?>(R.id.sponsored))
                .setTitleView(adView.findViewById<TextView?>(R.id.title))
                .setWarningView(adView.findViewById<TextView?>(R.id.warning))
                .build()

        try {
            nativeAd.bindNativeAd(binder)
            nativeAd.setNativeAdEventListener(object : NativeAdEventListener {
                override fun onAdClicked() {}
                override fun onLeftApplication() {}
                override fun onReturnedToApplication() {}
                override fun onImpression(impressionData: ImpressionData?) {}
            })
            // The caller hid adView before the load; it becomes visible only if binding did not
            // throw.
            adView.visibility = 0
        } catch (e3: Exception) { }

        // Refills the queue for the next screen; preloadAd does nothing while a preload is running
        // or while the queue holds an ad.
        NativeAdManager.preloadAd(activity)
    }
}
