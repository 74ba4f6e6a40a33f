// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here. Holds the asset views the app
// names for a native ad.
package com.yandex.mobile.ads.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;

public class NativeAdViewBinder {
    private final NativeAdView nativeAdView;
    private final Map<String, View> assetViews;

    private NativeAdViewBinder(NativeAdView nativeAdView, Map<String, View> assetViews) {
        this.nativeAdView = nativeAdView;
        this.assetViews = assetViews;
    }

    public NativeAdView getNativeAdView() { return nativeAdView; }

    public static class Builder {
        private final NativeAdView nativeAdView;
        private final Map<String, View> views = new HashMap<>();

        public Builder(NativeAdView nativeAdView) { this.nativeAdView = nativeAdView; }

        private Builder put(String name, View v) { views.put(name, v); return this; }

        public Builder setAgeView(TextView v) { return put("age", v); }
        public Builder setCallToActionView(TextView v) { return put("call_to_action", v); }
        public Builder setDomainView(TextView v) { return put("domain", v); }
        public Builder setFaviconView(ImageView v) { return put("favicon", v); }
        public Builder setFeedbackView(ImageView v) { return put("feedback", v); }
        public Builder setIconView(ImageView v) { return put("icon", v); }
        public Builder setMediaView(MediaView v) { return put("media", v); }
        public Builder setPriceView(TextView v) { return put("price", v); }
        public Builder setSponsoredView(TextView v) { return put("sponsored", v); }
        public Builder setTitleView(TextView v) { return put("title", v); }
        public Builder setWarningView(TextView v) { return put("warning", v); }

        public NativeAdViewBinder build() { return new NativeAdViewBinder(nativeAdView, new HashMap<>(views)); }
    }
}
