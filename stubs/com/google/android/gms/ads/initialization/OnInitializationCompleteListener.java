// Stand-in for the Google Mobile Ads SDK (play-services-ads): no ad network here.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
