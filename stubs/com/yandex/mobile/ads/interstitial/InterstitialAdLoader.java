// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here. A load reports no fill
// unless a test sets MobileAds.testFill; then it hands over a blank InterstitialAd.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.MobileAds;

public class InterstitialAdLoader {
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {}

    public void setAdLoadListener(InterstitialAdLoadListener listener) { this.listener = listener; }

    public void loadAd(AdRequestConfiguration configuration) {
        boolean fill = MobileAds.testFill;
        MobileAds.post(() -> {
            InterstitialAdLoadListener l = listener;
            if (l == null) return;
            if (fill) l.onAdLoaded(new InterstitialAd()); else l.onAdFailedToLoad(MobileAds.noFill());
        });
    }
}
