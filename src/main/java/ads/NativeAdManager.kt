package ads

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeAdViewAttributes
import com.intuit.sdp.R as SdpR
import config.AdConfig
import app.keywords.AppPrefs

import io.supercharge.shimmerlayout.ShimmerLayout

import java.util.ArrayList

/**
 * Holds at most one preloaded native ad; loadNativeAd fills it and showNativeAd uses it up.
 */
object NativeAdManager {
    var nativeAd: NativeAd? = null
    var isLoading = false
    var refreshCounter = 0
    fun loadNativeAd(context: Context) {
        try {
            // Premium users never start a load, and neither does a premium check that throws.
            if (AppPrefs.isPremiumUser(context)) return
        } catch (_: Exception) {
            isLoading = false
            return
        }
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ai = cm.activeNetworkInfo
            // With no active network, or one that is not connecting, the load is skipped and
            // isLoading is not touched.
            if (ai == null) return
            if (!ai.isConnectedOrConnecting) return
        } catch (_: Exception) { return }
        try {
            // A load already running or an ad already cached returns early, so this path never
            // starts a second request while one is pending.
            if (AdConfig.isAdsDisabled(context) || AdConfig.isNativeDisabled() || isLoading || nativeAd != null) return

            val nativeId = MyAppIsland.instance?.appDetails?.nativeAdId
            if (nativeId != null && !TextUtils.isEmpty(nativeId)) {
                // Set before the request and cleared in both onError and onAdLoaded.
                isLoading = true
                val ad = NativeAd(context, nativeId)
                ad.loadAd(ad.buildLoadAdConfig().withAdListener(object : NativeAdListener {
                    override fun onMediaDownloaded(loadedAd: Ad?) {}

                    override fun onError(loadedAd: Ad?, adError: AdError?) {
                        isLoading = false
                    }

                    override fun onAdLoaded(loadedAd: Ad?) {
                        // The ad is cached only on success; an error leaves nativeAd null so the
                        // next call tries again.
                        nativeAd = ad
                        isLoading = false
                    }

                    override fun onAdClicked(loadedAd: Ad?) {}

                    override fun onLoggingImpression(loadedAd: Ad?) {}
                }).build())
                return
            }
            // A missing or blank nativeAdId requests nothing.
            isLoading = false
            return
        } catch (_: Exception) {}
        isLoading = false
    }

    fun showNativeAd(
        activity: Activity,
        mainContainer: RelativeLayout?,
        nativeContainer: FrameLayout?,
        bannerContainerRelative: RelativeLayout?,
        bannerContainerFrame: FrameLayout?
    ) {
        try {

                if (AppPrefs.isPremiumUser(activity)) {
                    mainContainer?.visibility=View.GONE; return
                }
                mainContainer?.visibility=View.VISIBLE
                // A cached ad is shown once, then dropped, and a fresh preload starts right away.
                val cachedAd = nativeAd
                if (cachedAd != null) {
                    refreshCounter = 0
                    nativeContainer?.visibility = View.VISIBLE
                    mainContainer?.visibility = View.VISIBLE
                    nativeContainer?.removeAllViews()
                    val rendered = NativeAdView.render(activity, cachedAd, NativeAdViewAttributes(activity))
                    nativeContainer?.addView(rendered, ViewGroup.LayoutParams(-1, -1))
                    // Cleared before loadNativeAd, otherwise the nativeAd != null guard there
                    // would block the preload.
                    nativeAd = null
                    loadNativeAd(activity)
                    return
                }

                // Checked after the cached path, so an ad already cached is still shown while
                // native ads are disabled.
                if (AdConfig.isNativeDisabled()) {
                    mainContainer?.visibility=View.GONE; return
                }

                // Network check; without a connection the container is hidden
                val connected = try {
                    val connectivityManager =
                        activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connectivityManager.activeNetworkInfo
                    networkInfo != null && networkInfo.isConnectedOrConnecting
                } catch (_: Exception) { false }
                if (!connected) {
                    mainContainer?.visibility = View.GONE
                    return
                }

                val nativeId = MyAppIsland.instance?.appDetails?.nativeAdId
                if (nativeId != null && !TextUtils.isEmpty(nativeId)) {
                    // A shimmer placeholder fills the container until the request settles; onError
                    // removes it and onAdLoaded replaces it through removeAllViews.
                    val shimmerView = LayoutInflater.from(activity)
                        .inflate(R.layout.item_loader_bignativebox, nativeContainer, false)
                    val shimmerLayout = shimmerView.findViewById<ShimmerLayout>(R.id.shimmer_view_container)
                    shimmerLayout.startShimmerAnimation()
                    nativeContainer?.addView(shimmerView)
                    mainContainer?.visibility = View.VISIBLE
                    nativeContainer?.visibility = View.VISIBLE

                    // This request neither sets isLoading nor fills nativeAd; the result is
                    // rendered straight into the container.
                    val ad = NativeAd(activity, nativeId)
                    ad.loadAd(ad.buildLoadAdConfig().withAdListener(object : NativeAdListener {
                        override fun onMediaDownloaded(loadedAd: Ad?) {}

                        override fun onError(loadedAd: Ad?, adError: AdError?) {
                            nativeContainer?.removeView(shimmerView)
                            // On error the yandex native banner is used when the fallback is
                            // enabled and both banner containers exist; otherwise showBannerAd
                            // runs.
                            if (AdConfig.isBannerFallbackEnabled() && bannerContainerRelative != null && bannerContainerFrame != null) {
                                mainContainer?.visibility = View.GONE
                                yandex.NativeAdManager.showNativeBanner(activity, bannerContainerRelative, bannerContainerFrame, true)
                            } else showBannerAd(activity, mainContainer, nativeContainer)
                        }

                        override fun onAdLoaded(loadedAd: Ad?) {
                            nativeContainer?.visibility = View.VISIBLE
                            mainContainer?.visibility = View.VISIBLE
                            nativeContainer?.removeAllViews()
                            val rendered = NativeAdView.render(activity, ad, NativeAdViewAttributes(activity))
                            nativeContainer?.addView(rendered, ViewGroup.LayoutParams(-1, -1))
                        }

                        override fun onAdClicked(loadedAd: Ad?) {}

                        override fun onLoggingImpression(loadedAd: Ad?) {}
                    }).build())
                } else if (AdConfig.isBannerFallbackEnabled() && bannerContainerRelative!=null && bannerContainerFrame!=null) {
                    mainContainer?.visibility=View.GONE
                    yandex.NativeAdManager.showNativeBanner(activity, bannerContainerRelative, bannerContainerFrame, true)
                } else showBannerAd(activity, mainContainer, nativeContainer)

                // Every third show without a cached ad starts a preload: the counter goes 1, 2,
                // then 3, which resets it to 0 and calls loadNativeAd.
                refreshCounter++
                if (refreshCounter >= 3) {
                    refreshCounter = 0
                    loadNativeAd(activity)
                }

        } catch (_:Exception){}
    }
    /**
     * Starts as an empty string; showBannerAd hides the containers while it stays empty.
     */
    var currentBannerUrl: String? = ""
    /**
     * logoIndex picks from bannerImages, bannerIndex from roundLogos, and listIndex from the
     * banner URL list.
     */
    var logoIndex = 0
    var bannerIndex = 0
    var listIndex = 0

    val roundLogos = intArrayOf(
        R.drawable.circle_native_logo,
        R.drawable.yello_logo_circlular,
        R.drawable.result_round
    )

    val bannerImages = intArrayOf(
        R.drawable.crzop_native_team,
        R.drawable.crzop_match_banner,
        R.drawable.crzop_commentary,
        R.drawable.lite_quiz,
        R.drawable.crzop_ballbyball,
        R.drawable.gzop_native_play,
        R.drawable.u_view_game,
        R.drawable.crzop_latest_banner,
        R.drawable.crzop_banner_update,
        R.drawable.gzop_native_download,
        R.drawable.que_queue_native_cric
    )

    /**
     * Opens the current URL first, then advances listIndex and wraps it, so the next click opens
     * the next URL; with 3 URLs the index runs 0→1→2→0.
     */
    fun rotateBannerUrl(activity: Activity, urls: ArrayList<String>?) {
        AdConfig.loadBanner(activity, currentBannerUrl, false)

        if (urls != null) {
            try {
                if (urls.size >= 1) {
                    try {
                        listIndex++
                        if (listIndex >= urls.size) listIndex = 0
                    } catch (_: Exception) {
                        listIndex = 0
                    }
                    try {
                        currentBannerUrl = urls[listIndex]
                    } catch (_: Exception) {
                        currentBannerUrl = urls[0]
                    }
                }
            } catch (_: Exception) {}
        }
    }

    fun showBannerAd(
        activity: Activity,
        mainContainer: RelativeLayout?,
        nativeContainer: FrameLayout?
    ) {
        val roundLogos = roundLogos
        val bannerImages = bannerImages

        try {
            if (AppPrefs.isPremiumUser(activity)) {
                mainContainer?.visibility=View.GONE; return
            }

            // Network check; without a connection the containers are hidden
            val connected = try {
                val connectivityManager =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                networkInfo != null && networkInfo.isConnectedOrConnecting
            } catch (_: Exception) { false }
            if (!connected) {
                // nativeContainer becomes INVISIBLE but mainContainer GONE, so the outer layout
                // still collapses.
                nativeContainer?.visibility = View.INVISIBLE
                mainContainer?.visibility = View.GONE
                return
            }

            // Local native banner show

            nativeContainer?.removeAllViews()
            nativeContainer?.visibility = View.VISIBLE
            mainContainer?.visibility = View.VISIBLE

            val scaleFactor = activity.resources.displayMetrics.density
            // Fallback height of 275 dp in pixels (825 px at density 3.0), used only if the
            // _195sdp dimension cannot be read.
            var bannerHeight = (275 * scaleFactor).toInt()

            try {
                bannerHeight = activity.resources.getDimensionPixelSize(SdpR.dimen._195sdp)
            } catch (_: Exception) {}

            val inflater = activity.layoutInflater
            val nativeView = inflater.inflate(R.layout.mediumnative_qureka, null, true)

            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bannerHeight
            )

            val containerLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bannerHeight
            )

            nativeContainer?.addView(nativeView, layoutParams)
            // The container itself, not just its child, is resized to bannerHeight.
            nativeContainer?.setLayoutParams(containerLayoutParams)

            var urls: ArrayList<String>? = null

            try {
                val managerInstance = MyAppIsland.instance
                val detail = managerInstance?.appDetails

                // URLs are taken only when bannerType equals "1" (case-insensitive) and bannerUrls
                // is non-empty; otherwise urls stays null and currentBannerUrl keeps its last
                // value.
                if (MyAppIsland.instance != null && detail != null && detail.bannerType != null &&
                    !TextUtils.isEmpty(detail.bannerType) &&
                    detail.bannerType.equals("1", ignoreCase = true) &&
                    detail.bannerUrls != null) {
                    val collection = detail.bannerUrls
                    if (collection != null && !collection.isEmpty()) {
                        urls = detail.bannerUrls
                    }
                }
            } catch (_: Exception) {}

            try {
                if (urls != null && urls.size >= 1) {
                    try {
                        // listIndex wraps back to 0 if it is past the end of the current list.
                        if (listIndex >= urls.size) listIndex = 0
                        currentBannerUrl = urls[listIndex]
                    } catch (_: Exception) {
                        currentBannerUrl = urls[0]
                    }
                }
            } catch (_: Exception) {}

            // With no URL to open on click, the banner is not shown at all.
            if (TextUtils.isEmpty(currentBannerUrl)) {
                nativeContainer?.visibility = View.INVISIBLE
                mainContainer?.visibility = View.GONE
                return
            }

            val smallBanner = nativeView.findViewById<ImageView>(R.id.imgsmallbanner)
            val roundLogo = nativeView.findViewById<ImageView>(R.id.imgRoundGif)
            val buttonBg = nativeView.findViewById<LinearLayout>(R.id.linButtonBg)
            val playButton = nativeView.findViewById<Button>(R.id.btnToPlaynow)

            try {
                // Images and logos each advance one step per show and wrap separately; with 11
                // images and 3 logos the same pairing comes back every 33 shows.
                smallBanner.setImageResource(bannerImages[logoIndex])
            } catch (_: Exception) {
                smallBanner.setImageResource(bannerImages[0])
            }

            try {
                Glide.with(activity.applicationContext).load(roundLogos[bannerIndex]).into(roundLogo)
            } catch (_: Exception) {
                Glide.with(activity.applicationContext).load(roundLogos[0]).into(roundLogo)
            }

            logoIndex++
            bannerIndex++

            try {
                if (logoIndex >= bannerImages.size) logoIndex = 0
            } catch (_: Exception) {
                logoIndex = 0
            }

            try {
                if (bannerIndex >= roundLogos.size) bannerIndex = 0
            } catch (_: Exception) {
                bannerIndex = 0
            }

            // Each click opens the current banner link and moves on to the next one
            buttonBg.setOnClickListener {
                rotateBannerUrl(activity, urls)
            }

            smallBanner.setOnClickListener {
                rotateBannerUrl(activity, urls)
            }

            playButton.setOnClickListener {
                rotateBannerUrl(activity, urls)
            }

        } catch (_: Exception) {}
    }

}
