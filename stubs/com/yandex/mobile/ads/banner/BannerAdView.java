// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here. A plain blank frame.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
    public BannerAdView(Context context) { super(context); }
    public BannerAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void destroy() { removeAllViews(); }
}
