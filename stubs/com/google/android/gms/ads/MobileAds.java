// Stand-in for the Google Mobile Ads SDK (play-services-ads): no ad network here. Loads report no fill
// unless a test sets MobileAds.testFill, which makes them fill with a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Test switch: when true, every ad load of this stand-in fills with a blank ad. */
    public static volatile boolean testFill = false;

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> { if (listener != null) listener.onInitializationComplete(new InitializationStatus()); });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
