// Stand-in for the Google Mobile Ads SDK (play-services-ads): no ad network here. Loads report no fill
// unless a test sets MobileAds.testFill; a shown blank ad grants its reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        FullScreenAd.deliver(RewardedAd::new, new Delivery<RewardedAd>() {
            public void loaded(RewardedAd ad) { callback.onAdLoaded(ad); }
            public void failed(LoadAdError error) { callback.onAdFailedToLoad(error); }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, () -> { if (listener != null) listener.onUserEarnedReward(BlankReward.INSTANCE); });
    }
}
