// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here. Only a test's
// MobileAds.testFill makes one: a blank ad whose binding leaves the views as they are.
package com.yandex.mobile.ads.nativeads;

public class NativeAd {
    private NativeAdEventListener listener;

    NativeAd() {}

    public void bindNativeAd(NativeAdViewBinder binder) {}

    public void setNativeAdEventListener(NativeAdEventListener listener) { this.listener = listener; }
}
