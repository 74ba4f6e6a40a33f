/*
 * Shows AdMob native ads in call-end and banner containers, reusing a native ad already held in
 * this object's fields when one exists and otherwise loading a fresh one behind a shimmer
 * placeholder. Every load path first checks the ad-free preference, connectivity, AdConfig flags
 * and MyAppIsland.instance, and returns early if any check fails. When the ad unit key or
 * appDetails is missing, display falls to a Facebook, Yandex or other banner route chosen by
 * AdConfig. The counters and firstLoad flag are shared by showCallEndAd and showBannerAd and
 * decide how often a background reload starts after a fresh load. The public entry points catch
 * any Exception and discard it, so callers never see a failure.
 */
package ads

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.content.Context
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.keywords.AppPrefs
import config.AdConfig
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.supercharge.shimmerlayout.ShimmerLayout
import yandex.YandexAdLoader
import yandex.YandexNativeAdManager

/**
 * A singleton, so the cached ads and counters below persist across every screen that calls it
 * during the process lifetime.
 */
object AdLoaderHelper {

    /**
     * Cached primary native ad. The non-big showCallEndAd path and the non-splash showBannerAd
     * path each show it once and then set it to null. While it is non-null, loadNativeAd returns
     * without loading.
     */
    var nativeAd: NativeAd? = null
    /**
     * Cached ad for the big call-end layout. It is shown and cleared only in showCallEndAd, and
     * preloadInterstitial returns early while it is non-null.
     */
    var nativeAdSecondary: NativeAd? = null
    /**
     * Counts fresh (non-cached) loads since a cached nativeAd was last shown. It resets to 0 when
     * a cached ad is displayed or when a threshold is reached. The threshold is 3 in showCallEndAd
     * and 6 in showBannerAd, and both methods share the same counter.
     */
    var bannerCounter = 0
    /**
     * Counts fresh big call-end loads. The threshold is 2: the first increment gives 1 and starts
     * nothing, and the second gives 2, resets the counter to 0 and calls preloadInterstitial.
     */
    var callEndCounter = 0
    /**
     * True until either show method reaches its preload block for the first time. That first pass
     * creates InterstitialManager.instance if it is absent and reloads at once. Later passes go
     * through the counters instead. Because the flag is shared, whichever method runs first uses
     * it up for both.
     */
    var firstLoad = true

    /* ---------------- PRELOAD ---------------- */

    fun preloadInterstitial(activity: Context?) {
        // Any exception, including a failed cast of the system service, ends the call silently.
        try {
            // A null context, or an ad-free user, means nothing is requested.
            if (activity == null || AppPrefs.isAdFree(activity)) return

            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            // activeNetworkInfo is null when there is no default network, so the method returns
            // here without loading.
            val network = cm.activeNetworkInfo ?: return
            if (!network.isConnectedOrConnecting) return

            if (AdConfig.isAdsBlocked(activity)) return
            if (AdConfig.isAdsDisabled()) return

            if (MyAppIsland.instance == null) return
            // Returns if a secondary ad is already held, so a shown-but-unreplaced slot is the
            // only trigger for a new load.
            if (nativeAdSecondary != null) return

            val intAdKey = SplashActivity.adUnitId8
            // A null, empty or whitespace-only key stops the load before the background task is
            // started.
            if (intAdKey.isNullOrBlank()) return

            // starts the background load task
            CoroutineScope(Dispatchers.IO).launch { NativeAdLoaderTask.run(activity, intAdKey) }

        } catch (_: Exception) {
        }
    }


    /* ---------------- LOAD NATIVE ---------------- */

    fun loadNativeAd(activity: Activity) {
        // Exceptions are discarded, so a failed request simply leaves nativeAd null.
        try {
            if (AppPrefs.isAdFree(activity)) return

            // Internet check
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetworkInfo
            // Offline or unknown network state skips the request.
            if (network == null || !network.isConnectedOrConnecting) return

            // Ads disabled
            if (AdConfig.isAdsBlocked(activity) || AdConfig.isAdsDisabled()) return

            // Load only when nothing is cached
            val myAppIsland = MyAppIsland.instance
            // Loads only when MyAppIsland.instance exists and no nativeAd is cached, so repeated
            // calls do not stack requests once an ad is held.
            if (myAppIsland == null || nativeAd != null) return

            val frontAppKeyword = myAppIsland.appDetails
            val adsFrontKey = SplashActivity.adUnitId7

            // Both appDetails and adUnitId7 must be present. Unlike preloadInterstitial, this
            // check uses isNullOrEmpty, so a whitespace-only key would still be sent.
            if (frontAppKeyword == null || adsFrontKey.isNullOrEmpty()) return

            // The request uses adUnitId7. NativeAdCacheListener receives the loaded ad and
            // TypedAdListener receives the ad events, with the argument 1 passed as given.
            val adLoader = AdLoader.Builder(activity, adsFrontKey)
                .forNativeAd(NativeAdCacheListener())
                .withAdListener(TypedAdListener(activity, 1))
                .build()

            // loadAd is asynchronous: this method returns right away and the result arrives later
            // through the listeners above.
            adLoader.loadAd(AdRequest.Builder().build())

        } catch (_: Exception) { }
    }

// ---------------- POPULATE NATIVE AD ----------------

    fun populateNativeAdView(nativeAd: NativeAd?, adView: NativeAdView) {
        // Registering these child views as the NativeAdView assets lets the SDK link them to the
        // ad. The ids must exist in whichever layout was inflated.
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)

        // The headline is written only when both the view and the value exist. Otherwise the text
        // from the layout stays.
        if ((adView.headlineView as TextView?) != null && nativeAd?.headline != null) {
            (adView.headlineView as TextView).text = nativeAd.headline
        }

        if (adView.mediaView != null && nativeAd?.mediaContent != null) {
            adView.mediaView?.mediaContent = nativeAd.mediaContent
        }

        // A missing body or call-to-action uses INVISIBLE, which keeps its space in the layout. A
        // missing icon uses GONE, which collapses its space.
        if (nativeAd?.body == null) {
            adView.bodyView?.visibility = View.INVISIBLE
        } else if (adView.bodyView != null) {
            // The cast to TextView assumes R.id.ad_body is a TextView in the inflated layout. A
            // different view type throws ClassCastException, which the calling method's catch
            // absorbs.
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd?.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else if (adView.callToActionView != null) {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        // Example: an ad with no icon hides the ImageView entirely, so the headline and body can
        // shift into that space.
        if (nativeAd?.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else if ((adView.iconView as ImageView?) != null) {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }

        // The ad is bound last, after the assets are set and filled. A null ad leaves the view
        // unbound, with only layout defaults showing.
        nativeAd?.let { adView.nativeAd = it }
    }

// ---------------- POPULATE BANNER AD ----------------

    fun populateBannerAdView(nativeAd: NativeAd?, adView: NativeAdView) {
        // Same binding as populateNativeAdView but without a media view, for the compact banner
        // layout. Any R.id.ad_media in that layout is left unregistered.
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        if ((adView.headlineView as TextView?) != null && nativeAd?.headline != null) {
            (adView.headlineView as TextView).text = nativeAd.headline
        }

        if (nativeAd?.body == null) {
            adView.bodyView?.visibility = View.INVISIBLE
        } else if (adView.bodyView != null) {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd?.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else if (adView.callToActionView != null) {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd?.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else if ((adView.iconView as ImageView?) != null) {
            (adView.iconView as ImageView).setImageDrawable(nativeAd?.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }

        nativeAd?.let { adView.nativeAd = it }
    }


// ------------------------------------------------------------
// CALL END AD
// ------------------------------------------------------------

    fun showCallEndAd(
        activity: Activity,
        frmLytADView: FrameLayout,
        llCallEndNativeHolder: FrameLayout,
        frmLytEasyNative: RelativeLayout,
        frameFb: RelativeLayout,
        frameBanner: FrameLayout,
        linearFb: RelativeLayout,
        baseContainerSmall: FrameLayout,
        isBig: Boolean,
        isLaunchWindow: Boolean
    ) {
        // Each failure, including a layout cast or a missing view, is swallowed and can leave the
        // container in whatever visibility it had been set to.
        try {
            if (AppPrefs.isAdFree(activity)) {
                frmLytEasyNative.visibility = View.GONE
                return
            }

            // INVISIBLE keeps the slot's space while a source is chosen. Each branch then sets it
            // to VISIBLE or GONE.
            frmLytEasyNative.visibility = View.INVISIBLE
            frmLytADView.visibility = View.VISIBLE
            llCallEndNativeHolder.visibility = View.GONE

            // ---------------- SECONDARY NATIVE ----------------
            if (isBig && nativeAdSecondary != null) {
                // Showing a cached ad restarts the big-layout throttle count.
                callEndCounter = 0

                val adView = activity.layoutInflater.inflate(R.layout.native_call_end, null) as NativeAdView
                frmLytADView.removeAllViews()
                frmLytADView.addView(adView)
                frmLytEasyNative.visibility = View.VISIBLE

                populateNativeAdView(nativeAdSecondary, adView)
                // Cleared right after binding, so the same ad object is never bound to a second
                // view. preloadInterstitial then starts a new load to refill this slot.
                nativeAdSecondary = null

                preloadInterstitial(activity)
                return
            }

            // ---------------- PRIMARY NATIVE ----------------
            if (!isBig && nativeAd != null) {
                bannerCounter = 0

                // isLaunchWindow only changes the layout for the cached primary ad. Fresh loads
                // always use native_call_end.
                val adView = if (isLaunchWindow)
                    activity.layoutInflater.inflate(R.layout.big_native_exit_custom, null) as NativeAdView
                else
                    activity.layoutInflater.inflate(R.layout.native_call_end, null) as NativeAdView

                frmLytADView.removeAllViews()
                frmLytADView.addView(adView)
                frmLytEasyNative.visibility = View.VISIBLE

                populateNativeAdView(nativeAd, adView)
                nativeAd = null

                // Refills nativeAd after it was consumed. Cached paths return before the throttle
                // block below.
                loadNativeAd(activity)
                return
            }

            // ---------------- NEW LOAD ----------------
            if (AdConfig.isAdsDisabled()) {
                frmLytEasyNative.visibility = View.GONE
                return
            }

            // Any failure while reading connectivity is treated the same as having no network.
            val activeNetwork = try {
                (activity.getSystemService(Context.CONNECTIVITY_SERVICE)
                        as ConnectivityManager).activeNetworkInfo
            } catch (_: Exception) { null }

            if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting) {
                frmLytEasyNative.visibility = View.GONE
                return
            }

            if (AdConfig.isAdsBlocked(activity) || MyAppIsland.instance == null) {
                frmLytEasyNative.visibility = View.GONE
                return
            }

            // A finishing or destroyed activity returns without hiding the container, so it stays
            // INVISIBLE.
            if (activity.isFinishing || activity.isDestroyed) return

            // The ad view is inflated and the container made visible before the key check, so the
            // fallback branches start from this state.
            val adView = activity.layoutInflater.inflate(R.layout.native_call_end, null) as NativeAdView
            frmLytADView.removeAllViews()
            frmLytADView.addView(adView)
            frmLytEasyNative.visibility = View.VISIBLE

            val frontAppKeyword = MyAppIsland.instance?.appDetails

            // isBig picks adUnitId8, otherwise adUnitId7, which matches the slot that each cached
            // path uses.
            val adsKeyVal = if (isBig)
                SplashActivity.adUnitId8
            else
                SplashActivity.adUnitId7

            // Without appDetails or a key, AdMob is skipped. AdConfig decides the fallback in this
            // order: Facebook, then Yandex, then the generic banner.
            if (frontAppKeyword == null || adsKeyVal.isNullOrEmpty()) {

                when {
                    AdConfig.isFBAdds() -> {
                        frmLytEasyNative.visibility = View.GONE
                        // The two trailing nulls are passed as given to
                        // NativeAdManager.showNativeAd.
                        NativeAdManager.showNativeAd(
                            activity,
                            frameFb,
                            frameBanner,
                            null,
                            null
                        )
                    }

                    AdConfig.isYadexAdds() -> {
                        frmLytEasyNative.visibility = View.GONE
                        YandexNativeAdManager.showNativeBanner(
                            activity,
                            linearFb,
                            baseContainerSmall,
                            true
                        )
                    }

                    else -> {
                        // This branch leaves frmLytEasyNative visible and hands both containers to
                        // NativeAdManager.showBannerAd.
                        NativeAdManager.showBannerAd(
                            activity,
                            frmLytEasyNative,
                            frmLytADView
                        )
                    }
                }
            } else {

                // ---------------- MAIN ADMOB LOAD ----------------
                val shimmerBox = LayoutInflater.from(activity)
                    .inflate(R.layout.item_loader_bignativebox, frmLytADView, false)

                // The shimmer box is added on top of adView in the same frame. Both listeners
                // receive it, along with the shimmer, so they can stop and remove it when the load
                // resolves.
                val shimmer: ShimmerLayout = shimmerBox.findViewById(R.id.shimmer_view_container)
                shimmer.startShimmerAnimation()

                frmLytADView.addView(shimmerBox)

                val admobBuilder = AdLoader.Builder(activity, adsKeyVal)
                    .forNativeAd(
                        BigNativeAdLoadedListener(
                            frmLytEasyNative,
                            shimmer,
                            shimmerBox,
                            adView
                        )
                    )
                    .withAdListener(
                        ShimmerAdListener(
                            shimmer,
                            shimmerBox,
                            frmLytEasyNative,
                            activity,
                            frameFb,
                            frameBanner,
                            linearFb,
                            baseContainerSmall,
                            frmLytADView
                        )
                    )
                    .build()

                // The request is asynchronous. The throttle block below runs right away, before
                // the load result is known.
                admobBuilder.loadAd(AdRequest.Builder().build())
            }

            // ---------------- PRELOAD LOGIC ----------------
            if (isBig) {
                if (nativeAdSecondary == null) {
                    if (firstLoad) {
                        if (InterstitialManager.instance == null)
                            InterstitialManager.instance = InterstitialManager()

                        firstLoad = false
                        preloadInterstitial(activity)
                    } else {
                        callEndCounter++

                        if (callEndCounter >= 2) {
                            callEndCounter = 0

                            if (nativeAdSecondary == null)
                                preloadInterstitial(activity)
                        }
                    }
                }
            } else {
                if (nativeAd == null) {
                    if (firstLoad) {
                        if (InterstitialManager.instance == null)
                            InterstitialManager.instance = InterstitialManager()

                        firstLoad = false
                        loadNativeAd(activity)
                    } else {
                        // Example for the non-big path after the first load: fresh loads raise
                        // bannerCounter to 1 and then 2 without reloading. The third raises it to
                        // 3, resets it to 0 and calls loadNativeAd.
                        bannerCounter++

                        if (bannerCounter >= 3) {
                            bannerCounter = 0

                            if (nativeAd == null)
                                loadNativeAd(activity)
                        }
                    }
                }
            }

        } catch (_: Exception) { }
    }


    // ------------------------------------------------------------
// BANNER AD
// ------------------------------------------------------------

    // The screens ask for the same small native banner under these names.
    fun loadAd(activity: Activity, frmLytADView: FrameLayout, frmLytEasyNative: RelativeLayout, adsReloadCount: Int, splashAds: Boolean) =
        showBannerAd(activity, frmLytADView, frmLytEasyNative, adsReloadCount, splashAds)

    /**
     * This and the surrounding one-line functions forward their arguments unchanged to
     * showBannerAd.
     */
    fun loadBanner(activity: Activity, frmLytADView: FrameLayout, frmLytEasyNative: RelativeLayout, adsReloadCount: Int, splashAds: Boolean) =
        showBannerAd(activity, frmLytADView, frmLytEasyNative, adsReloadCount, splashAds)

    fun loadGoogleNative(activity: Activity, frmLytADView: FrameLayout, frmLytEasyNative: RelativeLayout, adsReloadCount: Int, splashAds: Boolean) =
        showBannerAd(activity, frmLytADView, frmLytEasyNative, adsReloadCount, splashAds)

    fun loadNative(activity: Activity, frmLytADView: FrameLayout, frmLytEasyNative: RelativeLayout, adsReloadCount: Int, splashAds: Boolean) =
        showBannerAd(activity, frmLytADView, frmLytEasyNative, adsReloadCount, splashAds)

    fun showGoogleAd(activity: Activity, frmLytADView: FrameLayout, frmLytEasyNative: RelativeLayout, adsReloadCount: Int, splashAds: Boolean) =
        showBannerAd(activity, frmLytADView, frmLytEasyNative, adsReloadCount, splashAds)

    /**
     * splashAds true ignores any cached nativeAd and requests adUnitId9. adsReloadCount 0 turns
     * off every refill and throttle step in this method.
     */
    fun showBannerAd(
        activity: Activity,
        frmLytADView: FrameLayout,
        frmLytEasyNative: RelativeLayout,
        adsReloadCount: Int,
        splashAds: Boolean
    ) {
        try {
            if (AppPrefs.isAdFree(activity)) {
                frmLytEasyNative.visibility = View.GONE
                return
            }

            // Hidden but space-keeping until a branch decides the final visibility.
            frmLytEasyNative.visibility = View.INVISIBLE

            // ---------------- USE PRELOADED AD ----------------
            if (nativeAd != null && !splashAds) {
                bannerCounter = 0

                frmLytADView.visibility = View.VISIBLE

                val adView = activity.layoutInflater.inflate(R.layout.native_banner_vs, null) as NativeAdView
                frmLytADView.removeAllViews()
                frmLytADView.addView(adView)

                frmLytEasyNative.visibility = View.VISIBLE
                populateBannerAdView(nativeAd, adView)

                nativeAd = null

                // The consumed cached ad is refilled only when adsReloadCount is at least 1.
                if (adsReloadCount >= 1)
                    loadNativeAd(activity)

                return
            }

            // ---------------- LOAD NEW ----------------
            if (AdConfig.isAdsDisabled() || MyAppIsland.instance == null) {
                frmLytEasyNative.visibility = View.GONE
                return
            }

            val activeNetwork = try {
                (activity.getSystemService(Context.CONNECTIVITY_SERVICE)
                        as ConnectivityManager).activeNetworkInfo
            } catch (_: Exception) { null }

            if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting) {
                frmLytEasyNative.visibility = View.GONE
                return
            }

            if (AdConfig.isAdsBlocked(activity)) {
                frmLytEasyNative.visibility = View.GONE
                return
            }

            // Both containers are shown before the key check. The fallback branch hides
            // frmLytEasyNative again.
            frmLytADView.visibility = View.VISIBLE
            frmLytEasyNative.visibility = View.VISIBLE

            val adView = activity.layoutInflater.inflate(R.layout.native_banner_vs, null) as NativeAdView
            frmLytADView.removeAllViews()
            frmLytADView.addView(adView)

            val frontAppKeyword = MyAppIsland.instance?.appDetails

            val adsFrontKey = when {
                splashAds -> com.zentenix.notchscreenview.activity.SplashActivity.adUnitId9
                else -> com.zentenix.notchscreenview.activity.SplashActivity.adUnitId7
            }

            // ---------------- KEY MISSING ----------------
            if (frontAppKeyword == null || adsFrontKey.isNullOrEmpty()) {

                // The Facebook branch looks up its views by id in the activity. A missing non-null
                // id makes the Kotlin assignment throw NullPointerException, which the outer catch
                // absorbs. The Yandex views in this branch are nullable and may be absent.
                frmLytEasyNative.visibility = View.GONE

                when {
                    AdConfig.isFBAdds() -> {

                        val rootFasBanner: RelativeLayout =
                            activity.findViewById(R.id.relFasBanner)

                        val facebook_frame_attacher: FrameLayout =
                            activity.findViewById(R.id.framefbattach)

                        val facebook_native: NativeAdLayout =
                            activity.findViewById(R.id.nativelayfbsLayout)

                        val yandex_banner: RelativeLayout? =
                            activity.findViewById(R.id.parentYandNative)

                        val yandex_banner_frame: FrameLayout? =
                            activity.findViewById(R.id.frameYandNative)

                        NativeAdLoader2.showFacebookBanner(
                            activity,
                            rootFasBanner,
                            facebook_frame_attacher,
                            facebook_native,
                            yandex_banner,
                            yandex_banner_frame
                        )

                    }

                    AdConfig.isYadexAdds() -> {

                        // Here the Yandex views are declared non-null, so both ids must exist in
                        // the activity or this branch throws.
                        val yandex_banner: RelativeLayout =
                            activity.findViewById(R.id.parentYandNative)

                        val yandex_banner_frame: FrameLayout =
                            activity.findViewById(R.id.frameYandNative)

                        YandexAdLoader.loadNativeBanner(
                            activity,
                            yandex_banner,
                            yandex_banner_frame,
                            true
                        )

                    }

                    else -> {

                        // The trailing 1 is passed as given to NativeAdLoader2.showBanner.
                        NativeAdLoader2.showBanner(
                            activity,
                            frmLytEasyNative,
                            frmLytADView,
                            1
                        )

                    }
                }
            } else {

                // ---------------- SHIMMER LOAD ----------------
                val shimmerBox = LayoutInflater.from(activity)
                    .inflate(R.layout.item_loader_nativebox, frmLytADView, false)

                // The shimmer placeholder is stacked over adView inside frmLytADView until the
                // NativeAdLoadedListener or BannerAdListener handles the outcome.
                val shimmer: ShimmerLayout = shimmerBox.findViewById(R.id.shimmer_view_container)
                shimmer.startShimmerAnimation()

                frmLytADView.addView(shimmerBox)

                val adsKeyVal = adsFrontKey

                val admobBuilder = AdLoader.Builder(activity, adsKeyVal)

                    .forNativeAd(
                        NativeAdLoadedListener(
                            frmLytEasyNative,
                            shimmer,
                            shimmerBox,
                            adView
                        )
                    )

                    .withAdListener(
                        BannerAdListener(
                            frmLytEasyNative,
                            shimmer,
                            shimmerBox,
                            activity,
                            frmLytADView
                        )
                    )

                    .build()

                admobBuilder.loadAd(AdRequest.Builder().build())
            }

            // ---------------- PRELOAD NATIVE ----------------
            if (adsReloadCount >= 1 && nativeAd == null) {
                if (firstLoad) {
                    if (InterstitialManager.instance == null)
                        InterstitialManager.instance = InterstitialManager()
                    firstLoad = false
                    loadNativeAd(activity)
                } else {
                    bannerCounter++
                    if (bannerCounter >= 6) {
                        bannerCounter = 0
                        if (nativeAd == null)
                            loadNativeAd(activity)
                    }
                }
            }

        } catch (_: Exception) { }
    }
}
