// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here. Only a test's
// MobileAds.testFill makes one: a blank ad that is shown and then dismissed.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import com.yandex.mobile.ads.common.MobileAds;

public class InterstitialAd {
    private InterstitialAdEventListener listener;

    InterstitialAd() {}

    public void setAdEventListener(InterstitialAdEventListener listener) { this.listener = listener; }

    public void show(Activity activity) {
        MobileAds.post(() -> {
            InterstitialAdEventListener l = listener;
            if (l == null) return;
            l.onAdShown();
            l.onAdImpression(null);
            // the listener may have been swapped by onAdShown
            if (listener != null) listener.onAdDismissed();
        });
    }
}
