// Stand-in for the Facebook Audience Network SDK: no ad network here. The common part of native and
// native banner ads; a loaded one (only with AudienceNetworkAds.testFill) is blank.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    private boolean loaded;

    protected NativeAdBase(Context context, String placementId) {}

    public NativeLoadAdConfigBuilder buildLoadAdConfig() { return new NativeLoadAdConfigBuilder(); }

    public void loadAd(NativeLoadAdConfig config) {
        NativeAdListener l = config.listener;
        AudienceNetworkAds.deliver(this, l, () -> {
            loaded = true;
            if (l != null) l.onMediaDownloaded(this);
        });
    }

    public boolean isAdLoaded() { return loaded; }

    public void unregisterView() {}

    public String getAdCallToAction() { return null; }
    public boolean hasCallToAction() { return false; }
    public String getAdvertiserName() { return null; }
    public String getAdSocialContext() { return null; }
    public String getSponsoredTranslation() { return null; }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {}

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;
        NativeLoadAdConfig(NativeAdListener listener) { this.listener = listener; }
    }

    public static class NativeLoadAdConfigBuilder {
        private NativeAdListener listener;
        public NativeLoadAdConfigBuilder withAdListener(NativeAdListener listener) { this.listener = listener; return this; }
        public NativeLoadAdConfig build() { return new NativeLoadAdConfig(listener); }
    }
}
