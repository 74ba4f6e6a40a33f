// Stand-in for the Google Mobile Ads SDK (play-services-ads): no ad network here. Loads report no fill
// unless a test sets MobileAds.testFill.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        FullScreenAd.deliver(InterstitialAd::new, new Delivery<InterstitialAd>() {
            public void loaded(InterstitialAd ad) { callback.onAdLoaded(ad); }
            public void failed(LoadAdError error) { callback.onAdFailedToLoad(error); }
        });
    }

    public void show(Activity activity) { present(activity, null); }
}
