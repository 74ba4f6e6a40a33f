/*
 * Keeps a queue of preloaded Yandex native ads and places them into a caller's banner container.
 * preloadAd requests one ad into adQueue only when the queue is empty and no preload is running,
 * which the loadingNative flag tracks. showNativeBanner takes a queued ad, binds it into a freshly
 * inflated NativeAdView and asks for a replacement. With an empty queue it shows a shimmer
 * placeholder and starts a direct request, whose result NativeAdLoadCallback handles. Premium
 * users, blocked ads, no connection or a finishing activity lead to a hidden container or, when
 * allowed, to the fallback banner.
 */
package yandex

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import pool.AdPool
import ads.BannerAds
import app.keywords.AppPrefs
import config.AdConfig
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlin.jvm.internal.Ref

object NativeAdManager {
    /**
     * Filled by preloadAd, and by NativeAdLoadCallback when the activity has gone away;
     * showNativeBanner takes ads from its front.
     */
    val adQueue: AdPool = AdPool()
    /**
     * True while a preload request runs; both listener callbacks clear it, and so does an
     * exception in preloadAd.
     */
    var loadingNative = false
    var nativeAdLoader: NativeAdLoader? = null

    /**
     * Every check returns quietly. A preload starts only when the user is not premium, the device
     * is online, ads are not blocked, no preload is running, the queue is empty and a native block
     * ID is set.
     */
    fun preloadAd(activity: Context) {
        try {
            if (AppPrefs.isPremiumActive(activity)) return
        } catch (e: Exception) {
            loadingNative = false
            return
        }

        try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nwInfo = cm.activeNetworkInfo ?: return
            if (!nwInfo.isConnectedOrConnecting) return
        } catch (e: Exception) {
            return
        }

        try {
            if (AdConfig.isAdsBlocked()) return
            // Because an empty queue is required, preloading adds an ad only when none is waiting.
            if (!loadingNative && adQueue.isEmpty()) {
                val appInfo = MyAppIsland.instance?.appDetails ?: return
                val blockId = appInfo.nativeBlockId
                if (blockId != null && !blockId.isEmpty()) {
                    loadingNative = true
                    val adLoader = NativeAdLoader(activity)
                    adLoader.setNativeAdLoadListener(object : NativeAdLoadListener {
                        override fun onAdLoaded(nativeAd: NativeAd) {
                            adQueue.addLast(nativeAd)
                            loadingNative = false
                        }

                        override fun onAdFailedToLoad(error: AdRequestError) {
                            loadingNative = false
                        }
                    })
                    // setShouldLoadImagesAutomatically(true) asks the SDK to fetch the ad's images
                    // as part of this load.
                    adLoader.loadAd(NativeAdRequestConfiguration.Builder(blockId).setShouldLoadImagesAutomatically(true).build())
                }
            }
        } catch (e: Exception) {
            loadingNative = false
        }
    }

    /**
     * The start screen's call: the same as showNativeBanner in parentBanner/subFrame, without the
     * fallback banner. The last argument is the caller's placement code and does not change what
     * is shown.
     */
    fun loadNativeBannerAd(activity: Activity, parentBanner: ViewGroup, subFrame: ViewGroup, @Suppress("UNUSED_PARAMETER") placement: Int) {
        showNativeBanner(activity, parentBanner, subFrame)
    }

    // Shows a preloaded ad if one is queued, otherwise loads one behind a shimmer placeholder
    fun showNativeBanner(activity: Activity, parentBanner: ViewGroup, subFrame: ViewGroup, fallbackEnabled: Boolean = false, useExitLayout: Boolean = false) {
        try {
            var canShowAd = false
            if (!AppPrefs.isPremiumActive(activity) && !AdConfig.isAdsBlocked()) {
                var isConnected = false
                try {
                    val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val info = cm.activeNetworkInfo
                    isConnected = info != null && info.isConnectedOrConnecting
                } catch (e: Exception) {
                }
                if (isConnected && !activity.isFinishing && !activity.isDestroyed) {
                    // INVISIBLE keeps the container's layout space while the ad view is prepared
                    // below.
                    parentBanner.visibility = View.INVISIBLE
                    canShowAd = true
                } else if (isConnected && fallbackEnabled && !AdConfig.canShowBanner(activity)) {
                    BannerAds.showBannerAd(activity, parentBanner as RelativeLayout?, subFrame as FrameLayout?)
                    return
                }
            }

            // Premium state, blocked ads, no connection, or a gone activity without a shown
            // fallback all end here with the container hidden.
            if (!canShowAd) {
                parentBanner.visibility = View.GONE
                return
            }
        } catch (e: Exception) {
            return
        }

        // Any exception from removeFirst is treated as an empty queue.
        val queuedAd = try {
            adQueue.removeFirst() as NativeAd?
        } catch (e: Exception) {
            null
        }

        try {
            if (queuedAd != null) {
                // The default layout is always inflated first and is replaced when useExitLayout
                // is set.
                var adView = activity.layoutInflater.inflate(R.layout.native_ad_yandex, null) as NativeAdView
                if (useExitLayout) {
                    adView = activity.layoutInflater.inflate(R.layout.native_ad_yandex_exit_custom, null) as NativeAdView
                }
                subFrame.visibility = View.VISIBLE
                parentBanner.visibility = View.VISIBLE
                // A view inflated with a null root has no parent, so this removal only guards
                // against reuse.
                try {
                    (adView.parent as? ViewGroup)?.removeView(adView)
                } catch (e: Exception) {
                }
                subFrame.removeAllViews()
                subFrame.addView(adView)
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
                    queuedAd.bindNativeAd(binder)
                    queuedAd.setNativeAdEventListener(object : NativeAdEventListener {
                        override fun onAdClicked() {}
                        override fun onLeftApplication() {}
                        override fun onReturnedToApplication() {}
                        override fun onImpression(impressionData: ImpressionData?) {}
                    })
                    adView.visibility = View.VISIBLE
                } catch (e: Exception) {
                }
                // preloadAd requests a replacement unless a request is already running.
                preloadAd(activity)
            } else {
                // The premium, blocked and network checks run again before a direct load, and a
                // failed check hides the container.
                var showFallbackOrLoading = false
                if (!AppPrefs.isPremiumActive(activity) && !AdConfig.isAdsBlocked()) {
                    try {
                        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val info = cm.activeNetworkInfo
                        showFallbackOrLoading = info != null && info.isConnectedOrConnecting
                    } catch (e: Exception) {
                    }
                }
                if (!showFallbackOrLoading) {
                    parentBanner.visibility = View.GONE
                    return
                }
                val appInfo = MyAppIsland.instance?.appDetails

                if (appInfo != null && appInfo.nativeBlockId != null && !TextUtils.isEmpty(appInfo.nativeBlockId)) {
                    // Inflated with subFrame as the parent so it gets matching layout params, but
                    // not attached until addView. NativeAdLoadCallback later clears subFrame to
                    // remove it.
                    val shimmerView: View = LayoutInflater.from(activity).inflate(R.layout.item_loader_bignativebox, subFrame, false)
                    val shimmerLayout = shimmerView.findViewById<ShimmerLayout>(R.id.shimmer_view_container)
                    shimmerLayout.startShimmerAnimation()
                    subFrame.addView(shimmerView)

                    parentBanner.visibility = View.VISIBLE
                    subFrame.visibility = View.VISIBLE

                    // Ref.ObjectRef carries the view into NativeAdLoadCallback, which reads
                    // element when the ad arrives.
                    val adView = Ref.ObjectRef<NativeAdView>()
                    adView.element = activity.layoutInflater.inflate(R.layout.native_ad_yandex, null) as NativeAdView
                    // Each call uses its own loader, so its result reaches the views passed to
                    // that call.
                    val loader = NativeAdLoader(activity)
                    loader.setNativeAdLoadListener(NativeAdLoadCallback(shimmerLayout, shimmerView, activity, fallbackEnabled, parentBanner, subFrame, adView))
                    // Kept hidden until NativeAdLoadCallback binds the ad and makes it visible.
                    adView.element.visibility = View.GONE
                    // The !! holds because the condition above checked that nativeBlockId is not
                    // null.
                    loader.loadAd(NativeAdRequestConfiguration.Builder(appInfo.nativeBlockId!!).setShouldLoadImagesAutomatically(true).build())
                } else if (fallbackEnabled && !AdConfig.canShowBanner(activity)) {
                    BannerAds.showBannerAd(activity, parentBanner as RelativeLayout?, subFrame as FrameLayout?)
                } else {
                    parentBanner.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
        }
    }
}
