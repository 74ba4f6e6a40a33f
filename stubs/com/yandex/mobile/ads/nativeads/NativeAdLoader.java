// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here. A load reports no fill
// unless a test sets MobileAds.testFill; then it hands over a blank NativeAd.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import com.yandex.mobile.ads.common.MobileAds;

public class NativeAdLoader {
    private NativeAdLoadListener listener;

    public NativeAdLoader(Context context) {}

    public void setNativeAdLoadListener(NativeAdLoadListener listener) { this.listener = listener; }

    public void loadAd(NativeAdRequestConfiguration configuration) {
        boolean fill = MobileAds.testFill;
        MobileAds.post(() -> {
            NativeAdLoadListener l = listener;
            if (l == null) return;
            if (fill) l.onAdLoaded(new NativeAd()); else l.onAdFailedToLoad(MobileAds.noFill());
        });
    }
}
