/*
 * Caches each loaded native ad in AdLoaderHelper.nativeAd and resets AdLoaderHelper.bannerCounter
 * to zero.
 */
package ads

import com.google.android.gms.ads.nativead.NativeAd

class NativeAdCacheListener : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        AdLoaderHelper.nativeAd = nativeAd
        AdLoaderHelper.bannerCounter = 0
    }
}
