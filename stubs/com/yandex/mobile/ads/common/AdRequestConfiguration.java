// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here.
package com.yandex.mobile.ads.common;

public class AdRequestConfiguration {
    private final String adUnitId;

    private AdRequestConfiguration(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public static class Builder {
        private final String adUnitId;
        public Builder(String adUnitId) { this.adUnitId = adUnitId; }
        public AdRequestConfiguration build() { return new AdRequestConfiguration(adUnitId); }
    }
}
