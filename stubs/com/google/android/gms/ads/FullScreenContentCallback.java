// Stand-in for the Google Mobile Ads SDK (play-services-ads): no ad network here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}
    public void onAdDismissedFullScreenContent() {}
    public void onAdFailedToShowFullScreenContent(AdError error) {}
    public void onAdImpression() {}
    public void onAdClicked() {}

    /** How the stand-in's blank full-screen ads present themselves: shown, then closed. */
    static void present(FullScreenContentCallback callback, Runnable whileShown) {
        MobileAds.post(() -> {
            if (callback != null) { callback.onAdShowedFullScreenContent(); callback.onAdImpression(); }
            if (whileShown != null) whileShown.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
