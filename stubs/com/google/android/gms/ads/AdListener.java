// Stand-in for the Google Mobile Ads SDK (play-services-ads): no ad network here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdClicked() {}
    public void onAdImpression() {}
}
