// Stand-in for the Google Mobile Ads SDK (play-services-ads): no ad network here. The common part of the
// stand-in's full-screen ads (app open, interstitial, rewarded): a loaded ad is blank.
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.fullScreenContentCallback = callback; }

    protected void present(Activity activity, Runnable whileShown) {
        FullScreenContentCallback.present(fullScreenContentCallback, whileShown);
    }

    /** Delivers a load: a blank ad when MobileAds.testFill is set, else no fill. */
    public interface Delivery<T> { void loaded(T ad); void failed(LoadAdError error); }

    public static <T> void deliver(java.util.function.Supplier<T> make, Delivery<T> to) {
        boolean fill = MobileAds.testFill;
        MobileAds.post(() -> { if (fill) to.loaded(make.get()); else to.failed(MobileAds.noFill()); });
    }
}
