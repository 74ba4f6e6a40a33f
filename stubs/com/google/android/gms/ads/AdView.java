// Stand-in for the Google Mobile Ads SDK (play-services-ads): no ad network here. A banner load reports
// no fill unless a test sets MobileAds.testFill; then the banner stays a blank view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) { super(context); }
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdSize(AdSize size) { this.adSize = size; }
    public AdSize getAdSize() { return adSize; }
    public void setAdUnitId(String id) { this.adUnitId = id; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdListener(AdListener listener) { this.adListener = listener; }
    public AdListener getAdListener() { return adListener; }
    public void destroy() { adListener = null; }

    public void loadAd(AdRequest request) {
        boolean fill = MobileAds.testFill;
        MobileAds.post(() -> {
            AdListener l = adListener;
            if (l == null) return;
            if (fill) l.onAdLoaded(); else l.onAdFailedToLoad(MobileAds.noFill());
        });
    }
}
