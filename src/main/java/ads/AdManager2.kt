/*
 * Keeps a pool of preloaded standard AdMob banners and places banners into notch or activity
 * layouts, falling back to other ad sources when a direct banner can't be used. loadBanner fills
 * the pool one ad at a time, guarded by the shared isLoading flag. A TypedAdListener of type 2
 * appends each loaded AdView to adPool and clears that flag. showPooledBanner takes the oldest
 * pooled ad at once and calls loadBanner again to refill, loading directly only when the pool is
 * empty. showBanner builds an adaptive banner for an activity and hands failures to
 * BannerAdListener3.
 */
package ads

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import config.AdConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.notch.NotchViewHolder
import app.keywords.AppPrefs
import yandex.NativeBannerLoader

object AdManager2 {
    /**
     * Starts at most one background banner load. It returns without loading for premium users,
     * when no network is active or connecting, when ads are disabled, while a load is in flight,
     * or while the pool still holds an ad, so a new load starts only once the pool has been
     * drained.
     */
    fun loadBanner(context: Context) {
        try {
            if (AppPrefs.isPremium(context)) {
                return
            }
        } catch (e: Exception) {
            // An exception while reading the premium state also clears isLoading, so a failed
            // check can't leave the flag stuck at true.
            isLoading = false
            return
        }
        try {
            // A failure to read connectivity is treated as offline and skips the load.
            val systemService = context.getSystemService("connectivity")
            val cm = systemService as ConnectivityManager
            val activeNetworkInfo = cm.activeNetworkInfo
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting) {
                return
            }
        } catch (e: Exception) {
            return
        }
        try {
            val appIsland = MyAppIsland.Companion.getInstance()
            if (AdConfig.isAdsDisabled() || isLoading || !adPool.isEmpty()) {
                return
            }
            val instance = MyAppIsland.Companion.getInstance()
            if (instance != null) {
                val appDetails = instance.getAppDetails()
                if (appDetails != null) {
                    val bannerAdUnitId = appDetails.bannerAdUnitId()
                    if (!bannerAdUnitId.isNullOrEmpty()) {
                        // Set before the request so that overlapping calls see a load in flight;
                        // the type 2 listener clears it on success or failure, and the catch below
                        // clears it if building the view throws.
                        isLoading = true
                        val adView = AdView(context)
                        adView.setAdSize(AdSize.BANNER)
                        adView.setAdUnitId(bannerAdUnitId)
                        adView.loadAd(AdRequest.Builder().build())
                        // Type 2 tells TypedAdListener to treat its payload as this AdView and
                        // push it into adPool once it loads.
                        adView.setAdListener(TypedAdListener(adView, 2))
                    }
                }
            }
            return
        } catch (e: Exception) {
            isLoading = false
        }
    }

    /**
     * Shared by loadBanner, showPooledBanner and TypedAdListener; it is true from the start of a
     * pool load until that load finishes or fails.
     */
    var isLoading = false

    /**
     * Loaded banners wait here oldest-first: showPooledBanner takes from the front, and
     * TypedAdListener appends at the back and destroys the front entry once the size goes past 20.
     */
    val adPool = ArrayDeque<AdView>()


    /**
     * Shows an adaptive banner in adLoadingLayout inside adContainer_slip when the app details set
     * bannerShowFlag to "1" in any case. Premium users, being offline, or a missing or different
     * flag hide adContainer_slip, and any exception escaping the inner block is dropped.
     */
    fun showBanner(
        activity: Activity,
        adContainer_slip: RelativeLayout,
        adLoadingLayout: FrameLayout,
        fallbackContainer: RelativeLayout,
        fallbackFrame: FrameLayout,
        bannerFrame: RelativeLayout,
        nativeFrame: FrameLayout
    ) {
        try {
            if (AppPrefs.isPremium(activity)) {
                adContainer_slip.visibility = View.GONE
                return
            }
            // Connectivity errors count as not connected, which hides the container.
            val connected = try {
                val cm = activity.getSystemService("connectivity") as ConnectivityManager
                val activeNetworkInfo = cm.activeNetworkInfo
                activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
            } catch (e: Exception) {
                false
            }
            if (connected) {
                val instance = MyAppIsland.Companion.getInstance()
                val appIsland = MyAppIsland.Companion.getInstance()
                val appDetails = appIsland?.getAppDetails()
                if (appDetails != null && appDetails.bannerShowFlag() != null
                            && !TextUtils.isEmpty(appDetails.bannerShowFlag()) 
                            && appDetails.bannerShowFlag().equals("1", true)) {
                    adContainer_slip.visibility = View.VISIBLE
                    adLoadingLayout.visibility = View.VISIBLE
                    try {
                        // Premium is checked a second time here, and this check also hides the
                        // container and returns.
                        if (AppPrefs.isPremium(activity)) {
                            adContainer_slip.visibility = View.GONE
                            return
                        }
                        adLoadingLayout.setBackgroundResource(R.drawable.plain_bg_for_box)
                        // The ad unit comes from SplashActivity.adUnitId5, not from the app
                        // details; when it is null or empty the code falls through to the other
                        // sources below.
                        val adUnitId = SplashActivity.adUnitId5
                        if (adUnitId != null && !TextUtils.isEmpty(adUnitId)) {
                            // The loader view stays in adLoadingLayout until the listener reports
                            // a result.
                            val loader = LayoutInflater.from(activity)
                                .inflate(R.layout.item_loader_banner, adLoadingLayout, false) as View
                            adLoadingLayout.addView(loader)
                            val adView = AdView(activity)
                            val display = activity.windowManager.defaultDisplay
                            val outMetrics = DisplayMetrics()
                            display.getMetrics(outMetrics)
                            // Width in dp is pixels divided by density, truncated: 1080 px at
                            // density 2.75 gives 392.7, so a 392 dp anchored adaptive size is
                            // requested.
                            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (outMetrics.widthPixels.toFloat() / outMetrics.density).toInt()))
                            adView.setAdUnitId(adUnitId)
                            // Arguments bind by position: adLoadingLayout becomes the listener's
                            // bannerFrame, bannerFrame its fallbackContainer, nativeFrame its
                            // fallbackFrame, fallbackContainer its nativeContainer, and
                            // fallbackFrame its nativeFrame.
                            val adListener = BannerAdListener3(adLoadingLayout, adContainer_slip, loader, bannerFrame, nativeFrame, activity, fallbackContainer, fallbackFrame)
                            adView.loadAd(AdRequest.Builder().build())
                            adView.setAdListener(adListener)
                            adLoadingLayout.addView(adView)
                            return
                        }
                        // Without a direct unit id, AdMob-enabled config takes priority, then
                        // Yandex, then BannerAds.showQuickBanner; each of the first two hides the
                        // views it won't use before delegating.
                        if (AdConfig.isAdmobEnabled()) {
                            adLoadingLayout.visibility = View.GONE
                            adContainer_slip.visibility = View.GONE
                            bannerFrame.visibility = View.GONE
                            nativeFrame.visibility = View.GONE
                            BannerAds.showAdBanner(activity, fallbackContainer, fallbackFrame, bannerFrame, nativeFrame)
                            return
                        }
                        if (AdConfig.isYandexEnabled()) {
                            adLoadingLayout.visibility = View.GONE
                            adContainer_slip.visibility = View.GONE
                            fallbackContainer.visibility = View.GONE
                            fallbackFrame.visibility = View.GONE
                            NativeBannerLoader.show(activity, bannerFrame, nativeFrame)
                            return
                        }
                        BannerAds.showQuickBanner(activity, adContainer_slip, adLoadingLayout)
                    } catch (e: Exception) {
                        // Any failure while setting up the banner just hides the container.
                        adContainer_slip.visibility = View.GONE
                    }
                } else {
                    adContainer_slip.visibility = View.GONE
                }
            } else {
                adContainer_slip.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Fills a notch banner slot from the pool without waiting for the network. It runs only when
     * all four arguments are non-null and MyAccesibilityService is running with mFloatingBigView
     * set, and a nonzero NotchViewHolder.notifLayoutFlag hides the slot. It must be called from a
     * coroutine because the direct-load path switches to Dispatchers.IO.
     */
    suspend fun showPooledBanner(context: Context?, adk_letter_layout: RelativeLayout?, ad_container_slip: FrameLayout?, ad_loading_layout: LinearLayout?) {
        if (adk_letter_layout != null && ad_container_slip != null && context != null && ad_loading_layout != null) {
            try {
                if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingBigView != null) {
                    if (!AppPrefs.isPremium(context)) {
                        val appIsland = MyAppIsland.Companion.getInstance()
                        if (!AdConfig.isAdsDisabled()) {
                            if (NotchViewHolder.notifLayoutFlag != 0) {
                                adk_letter_layout.visibility = View.GONE
                                return
                            }

                            // Check safely so we don't crash if instance is null
                            val safeInstance = MyAppIsland.Companion.getInstance()
                            val mDetail = safeInstance?.getAppDetails()

                            // INVISIBLE keeps the slot's space while the pool is checked; the
                            // branches below then make it VISIBLE or GONE.
                            adk_letter_layout.visibility = View.INVISIBLE

                            // Instantly pull an ad directly from the pool. Do not wait for network requests!
                            var adView: AdView? = null
                            try {
                                // removeFirst throws NoSuchElementException on an empty deque; the
                                // catch leaves adView null, which selects the direct-load or hide
                                // branches.
                                adView = adPool.removeFirst()
                            } catch (e: Exception) {
                            }

                            if (adView != null) {
                                adk_letter_layout.visibility = View.VISIBLE
                                ad_container_slip.visibility = View.VISIBLE
                                ad_loading_layout.visibility = View.GONE
                                ad_container_slip.removeAllViews()
                                ad_container_slip.addView(adView)

                                // Refill the pool in the background
                                isLoading = false
                                loadBanner(context)
                            } else if (mDetail != null && mDetail.bannerShowFlag() != null && !TextUtils.isEmpty(mDetail.bannerShowFlag()) && mDetail.bannerShowFlag().equals("1", true)) {
                                adk_letter_layout.visibility = View.VISIBLE
                                ad_container_slip.visibility = View.VISIBLE
                                ad_loading_layout.visibility = View.VISIBLE

                                if (AppPrefs.isPremium(context)) {
                                    adk_letter_layout.visibility = View.GONE
                                    return
                                }

                                // Fallback: pool is empty, load directly
                                if (mDetail.bannerAdUnitId() != null && !TextUtils.isEmpty(mDetail.bannerAdUnitId())) {
                                    // BannerAdLoader is built and its load() is called on the IO
                                    // dispatcher, and this function suspends until load() returns.
                                    withContext(Dispatchers.IO) {
                                        BannerAdLoader(context, mDetail, ad_container_slip, adk_letter_layout, ad_loading_layout).load()
                                    }
                                } else {
                                    // Without a banner unit id, BannerAds.showSmallBanner fills
                                    // the slot instead.
                                    BannerAds.showSmallBanner(context, adk_letter_layout, ad_container_slip)
                                }
                            } else {
                                adk_letter_layout.visibility = View.GONE
                            }
                            return
                        }
                    }
                    // Reached only for premium users or when ads are disabled, while the service
                    // view exists.
                    adk_letter_layout.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }
    }
}
