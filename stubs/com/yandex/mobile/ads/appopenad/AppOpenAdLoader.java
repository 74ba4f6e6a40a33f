// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here. A load reports no fill
// unless a test sets MobileAds.testFill; then it hands over a blank AppOpenAd.
package com.yandex.mobile.ads.appopenad;

import android.content.Context;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.MobileAds;

public class AppOpenAdLoader {
    private AppOpenAdLoadListener listener;

    public AppOpenAdLoader(Context context) {}

    public void setAdLoadListener(AppOpenAdLoadListener listener) { this.listener = listener; }

    public void loadAd(AdRequestConfiguration configuration) {
        boolean fill = MobileAds.testFill;
        MobileAds.post(() -> {
            AppOpenAdLoadListener l = listener;
            if (l == null) return;
            if (fill) l.onAdLoaded(new AppOpenAd()); else l.onAdFailedToLoad(MobileAds.noFill());
        });
    }
}
