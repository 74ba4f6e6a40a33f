// Stand-in for the Facebook Audience Network SDK: no ad network here. A load reports no fill unless a
// test sets AudienceNetworkAds.testFill; a shown blank ad is displayed and then dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private boolean loaded;
    private boolean invalidated;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {}

    public InterstitialLoadAdConfigBuilder buildLoadAdConfig() { return new InterstitialLoadAdConfigBuilder(); }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        AudienceNetworkAds.deliver(this, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() { return loaded; }
    public boolean isAdInvalidated() { return invalidated; }

    public boolean show() {
        if (!loaded || invalidated) return false;
        invalidated = true;
        InterstitialAdListener l = listener;
        AudienceNetworkAds.post(() -> {
            if (l == null) return;
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
            l.onInterstitialDismissed(this);
        });
        return true;
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;
        InterstitialLoadAdConfig(InterstitialAdListener listener) { this.listener = listener; }
    }

    public static class InterstitialLoadAdConfigBuilder {
        private InterstitialAdListener listener;
        public InterstitialLoadAdConfigBuilder withAdListener(InterstitialAdListener listener) { this.listener = listener; return this; }
        public InterstitialLoadAdConfig build() { return new InterstitialLoadAdConfig(listener); }
    }
}
