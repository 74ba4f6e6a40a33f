// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here. Only a test's
// MobileAds.testFill makes one: a blank ad that is shown and then dismissed.
package com.yandex.mobile.ads.appopenad;

import android.app.Activity;
import com.yandex.mobile.ads.common.MobileAds;

public class AppOpenAd {
    private AppOpenAdEventListener listener;

    AppOpenAd() {}

    public void setAdEventListener(AppOpenAdEventListener listener) { this.listener = listener; }

    public void show(Activity activity) {
        MobileAds.post(() -> {
            AppOpenAdEventListener l = listener;
            if (l == null) return;
            l.onAdShown();
            l.onAdImpression(null);
            if (listener != null) listener.onAdDismissed();
        });
    }
}
