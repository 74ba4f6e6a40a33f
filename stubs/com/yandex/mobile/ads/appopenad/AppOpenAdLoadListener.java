// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here.
package com.yandex.mobile.ads.appopenad;

import com.yandex.mobile.ads.common.AdRequestError;

public interface AppOpenAdLoadListener {
    void onAdLoaded(AppOpenAd ad);
    void onAdFailedToLoad(AdRequestError error);
}
