package ads

import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.supercharge.shimmerlayout.ShimmerLayout

class BigNativeAdLoadedListener(
    val container: RelativeLayout,
    val shimmerLayout: ShimmerLayout,
    val placeholderView: View,
    val nativeAdView: NativeAdView
) : NativeAd.OnNativeAdLoadedListener {

    /**
     * The container is shown and the shimmer and placeholder are hidden before the ad is bound
     * into nativeAdView.
     */
    override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
        container.visibility = View.VISIBLE
        shimmerLayout.also {
            it.stopShimmerAnimation()
            it.visibility = View.GONE
        }
        placeholderView.visibility = View.GONE
        AdLoaderHelper.populateNativeAdView(unifiedNativeAd, nativeAdView)
    }
}
