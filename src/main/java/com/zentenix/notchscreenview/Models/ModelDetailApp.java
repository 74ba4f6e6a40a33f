package com.zentenix.notchscreenview.Models;

import java.io.Serializable;
import java.util.List;

/**
 * Remote app details, parsed by Gson from the "appdetail" remote config value and cached as JSON.
 * Fields missing from the JSON stay null.
 */
public class ModelDetailApp implements Serializable {
    private String status;
    private String link;
    private String privacyUrl;
    private String appId;
    private String adStatus;
    private String adsFlag;
    private String interstitialEnabled;
    private String interstitialFlag;
    private String nativeBlockId;
    private String adUnitId;
    private String facebookInterstitialId;
    private List<String> customAdLinks;
    private String adUnitId1;
    private String adUnitId2;
    private String adUnitId3;
    private String adUnitId4;
    private String adUnitId5;
    private String adUnitId6;
    private String adUnitId7;
    private String adUnitId8;
    private String adUnitId9;
    private String adUnitId10;
    private String bannerAdUnitId;
    private String bannerShowFlag;
    private String nativeAdId;
    private String bannerType;
    private java.util.ArrayList<String> bannerUrls;

    /** Update status: "1" when a newer version is published at link. */
    public String getStatus() { return status; }
    public String getLink() { return link; }
    public String getPrivacyUrl() { return privacyUrl; }
    public String getAppId() { return appId; }
    /** "1" when ads are enabled. */
    public String getAdStatus() { return adStatus; }
    public String adsFlag() { return adsFlag; }
    public String getInterstitialEnabled() { return interstitialEnabled; }
    public String getInterstitialFlag() { return interstitialFlag; }
    public String getNativeBlockId() { return nativeBlockId; }
    public String getAdUnitId() { return adUnitId; }
    public String facebookInterstitialId() { return facebookInterstitialId; }
    public List<String> customAdLinks() { return customAdLinks; }
    public String getAdUnitId1() { return adUnitId1; }
    public String getAdUnitId2() { return adUnitId2; }
    public String getAdUnitId3() { return adUnitId3; }
    public String getAdUnitId4() { return adUnitId4; }
    public String getAdUnitId5() { return adUnitId5; }
    public String getAdUnitId6() { return adUnitId6; }
    public String getAdUnitId7() { return adUnitId7; }
    public String getAdUnitId8() { return adUnitId8; }
    public String getAdUnitId9() { return adUnitId9; }
    public String getAdUnitId10() { return adUnitId10; }
    /** Google banner unit id. */
    public String bannerAdUnitId() { return bannerAdUnitId; }
    public String getBannerAdUnitId() { return bannerAdUnitId; }
    /** "1" when the Google banner is shown. */
    public String bannerShowFlag() { return bannerShowFlag; }
    /** Facebook native placement id. */
    public String getNativeAdId() { return nativeAdId; }
    /** "1" when the custom banner images (bannerUrls) are shown. */
    public String getBannerType() { return bannerType; }
    public java.util.ArrayList<String> getBannerUrls() { return bannerUrls; }
}
