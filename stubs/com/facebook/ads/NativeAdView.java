// Stand-in for the Facebook Audience Network SDK: no ad network here. Renders a native ad as a blank
// frame.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {
    private NativeAdView() {}

    public static View render(Context context, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        return new FrameLayout(context);
    }
}
