/*
 * Handles a Facebook Audience Network native banner. When its own ad loads, it stops the shimmer
 * placeholder, inflates layout_banner_ad_fab into nativeAdLayout, fills the title, social context,
 * sponsored label and call to action, and registers the view for clicks. On error it tries
 * YandexAdLoader when Facebook is enabled and both fallback views exist, and otherwise calls
 * NativeAdLoader2 with mode 2. Clicks, impressions and media downloads are ignored.
 */
package ads

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import config.AdConfig
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import io.supercharge.shimmerlayout.ShimmerLayout
import yandex.YandexAdLoader
import java.util.ArrayList

class NativeBannerAdListener(
    val shimmerLayout: ShimmerLayout,
    val loadingLayout: View?,
    val nativeBannerAd: NativeBannerAd?,
    val adContainer: RelativeLayout,
    val activity: Activity,
    val nativeAdLayout: NativeAdLayout,
    val fallbackContainer: RelativeLayout?,
    val fallbackFrame: FrameLayout?,
    val bannerFrame: FrameLayout
) : NativeAdListener {

    override fun onAdClicked(ad: Ad?) {
    }

    /**
     * The shimmer and loading views are hidden on every load callback, even one for a different
     * ad.
     */
    override fun onAdLoaded(ad: Ad?) {
        shimmerLayout.stopShimmerAnimation()
        shimmerLayout.setVisibility(View.GONE)
        val progress = loadingLayout
        if (progress != null) progress.setVisibility(View.GONE)
        val ad2 = nativeBannerAd
        // The identity comparison means only the NativeBannerAd this listener was built with gets
        // rendered; a null or different ad leaves adContainer as it was.
        if (ad2 != null && ad2 === ad) {
            adContainer.setVisibility(View.VISIBLE)
            try {
                // Drops any earlier view registration before the new layout is bound.
                ad2.unregisterView()
                val rootView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_banner_ad_fab, nativeAdLayout, false) as LinearLayout
                nativeAdLayout.addView(rootView)
                val adChoicesContainer = rootView.findViewById<RelativeLayout>(R.id.ad_choices_container)
                // The AdOptionsView goes to index 0 of an emptied ad_choices_container, so a
                // repeated load doesn't stack choices icons.
                val adOptionsView = AdOptionsView(activity, ad2, nativeAdLayout)
                adChoicesContainer.removeAllViews()
                adChoicesContainer.addView(adOptionsView, 0)
                val adTitle = rootView.findViewById<TextView>(R.id.native_ad_title)
                val adSocialContext = rootView.findViewById<TextView>(R.id.native_ad_social_context)
                val sponsoredLabel = rootView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val adIcon = rootView.findViewById<MediaView>(R.id.native_icon_view)
                val adCallToAction = rootView.findViewById<Button>(R.id.native_ad_call_to_action)
                adCallToAction.setText(ad2.getAdCallToAction())
                // INVISIBLE rather than GONE keeps the button's space when the ad has no call to
                // action.
                adCallToAction.setVisibility(if (ad2.hasCallToAction()) View.VISIBLE else View.INVISIBLE)
                adTitle.setText(ad2.getAdvertiserName())
                adSocialContext.setText(ad2.getAdSocialContext())
                sponsoredLabel.setText(ad2.getSponsoredTranslation())
                // Only the title and call-to-action button are passed as clickable; adIcon is
                // registered as the icon view.
                val clickableViews = ArrayList<View>()
                clickableViews.add(adTitle)
                clickableViews.add(adCallToAction)
                ad2.registerViewForInteraction(rootView, adIcon, clickableViews)
            } catch (e: Exception) {
            }
        }
    }

    override fun onError(ad: Ad?, adError: AdError) {
        shimmerLayout.stopShimmerAnimation()
        shimmerLayout.setVisibility(View.GONE)
        loadingLayout!!.setVisibility(View.GONE)
        val appIsland = MyAppIsland.Companion.getInstance()
        // Yandex is tried only when Facebook is enabled and both fallback views were given; in
        // every other case NativeAdLoader2.show runs with adContainer and bannerFrame.
        if (AdConfig.isFacebookEnabled()) {
            val container = fallbackContainer
            if (container != null) {
                val frame = fallbackFrame
                if (frame != null) {
                    adContainer.setVisibility(View.GONE)
                    YandexAdLoader.show(activity, container, frame, true)
                    return
                }
            }
        }
        NativeAdLoader2.show(activity, adContainer, bannerFrame, 2)
    }

    override fun onLoggingImpression(ad: Ad?) {
    }

    override fun onMediaDownloaded(ad: Ad?) {
    }
}
