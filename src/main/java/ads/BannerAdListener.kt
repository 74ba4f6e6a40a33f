/*
 * Handles Google Mobile Ads banner callbacks for one of two flows, chosen by which constructor
 * runs and recorded in mode. In mode 1 (AdView constructor), a loaded banner goes one of two ways.
 * If NotchViewHolder.notifLayoutFlag is non-zero, it is parked in GlobalSnapshot.adPool. Otherwise
 * it is shown and GlobalSnapshot.loadBanner is called. If it fails, BannerAds.showSmallBanner
 * retries into the same container. In mode 0 (ShimmerLayout constructor), a failure tears down the
 * shimmer placeholder and chooses a fallback from AdConfig, and a click sets AdState.isAdClicked.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import io.supercharge.shimmerlayout.ShimmerLayout
import config.AdConfig
import app.notch.NotchViewHolder
import yandex.YandexAdLoader

class BannerAdListener : AdListener {
    val adView: ViewGroup
    val context: Context
    val bannerContainer: RelativeLayout
    val loadingView: View
    val adFrame: FrameLayout
    // 0: shimmer/native fallback flow, 1: pooled banner flow
    val mode: Int

    /**
     * onAdLoaded casts adView back to AdView before pooling it, so this constructor must receive
     * the real banner view.
     */
    constructor(adView: AdView, bannerContainer: RelativeLayout, adFrame: FrameLayout, loadingView: LinearLayout, context: Context) {
        mode = 1
        this.adView = adView
        this.bannerContainer = bannerContainer
        this.adFrame = adFrame
        this.loadingView = loadingView
        this.context = context
    }

    /**
     * The Activity is stored as context because onAdFailedToLoad casts it back to Activity, both
     * to look up fallback views by id and to pass to the loaders.
     */
    constructor(bannerContainer: RelativeLayout, adView: ShimmerLayout, loadingView: View, activity: Activity, adFrame: FrameLayout) {
        mode = 0
        this.bannerContainer = bannerContainer
        this.adView = adView
        this.loadingView = loadingView
        this.context = activity
        this.adFrame = adFrame
    }

    override fun onAdLoaded() {
        when (mode) {
            1 -> {
                try {
                    // A non-zero flag means the banner is kept for later instead of being
                    // displayed now.
                    if (NotchViewHolder.notifLayoutFlag != 0) {
                        GlobalSnapshot.adPool.addLast(adView as AdView)
                        // The pool is capped at 20: adding the 21st view removes and destroys the
                        // oldest, so the size returns to 20.
                        if (GlobalSnapshot.adPool.size > 20) {
                            (GlobalSnapshot.adPool.removeFirst() as? AdView)?.destroy()
                        }
                        bannerContainer?.visibility = View.GONE
                        return
                    }
                    adFrame?.visibility = View.VISIBLE
                    bannerContainer.visibility = View.VISIBLE
                    loadingView?.visibility = View.GONE
                    GlobalSnapshot.loadBanner(context)
                } catch (e: Exception) {
                    // silent
                }
            }
            else -> super.onAdLoaded()
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        when (mode) {
            0 -> {
                // This cast holds only because the mode 0 constructor takes an Activity.
                val activity = context as Activity
                bannerContainer.visibility = View.GONE
                (adView as ShimmerLayout).also {
                    it.stopShimmerAnimation()
                    it.visibility = View.GONE
                }
                loadingView.visibility = View.GONE
                val appIsland = MyAppIsland.instance
                // The first true check wins. FacebookAdLoader's native ad comes first, then
                // YandexAdLoader's native ad, and otherwise FacebookAdLoader.showBanner fills the
                // same container and frame.
                when {
                    AdConfig.useFacebookAds() -> FacebookAdLoader.showNativeAd(
                        activity,
                        activity.findViewById(R.id.relFasBanner),
                        activity.findViewById(R.id.framefbattach),
                        activity.findViewById(R.id.nativelayfbsLayout),
                        activity.findViewById(R.id.parentYandNative),
                        activity.findViewById(R.id.frameYandNative)
                    )
                    AdConfig.useYandexAds() -> YandexAdLoader.showNativeAd(
                        activity,
                        activity.findViewById(R.id.parentYandNative),
                        activity.findViewById(R.id.frameYandNative),
                        true
                    )
                    else -> FacebookAdLoader.showBanner(activity, bannerContainer, adFrame, 1)
                }
            }
            else -> {
                // In mode 1, a failure hides the loading view and retries with a small banner in
                // the same container and frame.
                loadingView?.visibility = View.GONE
                BannerAds.showSmallBanner(context, bannerContainer, adFrame)
            }
        }
    }

    override fun onAdClicked() {
        when (mode) {
            0 -> {
                super.onAdClicked()
                // The flag is set after the default click handling has run.
                AdState.isAdClicked = true
            }
            else -> super.onAdClicked()
        }
    }
}
