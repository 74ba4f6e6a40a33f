// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here. Loads report no fill
// unless a test sets MobileAds.testFill, which makes them fill with a blank ad.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Test switch: when true, every ad load of this stand-in fills with a blank ad. */
    public static volatile boolean testFill = false;

    private MobileAds() {}

    public static void initialize(Context context, InitializationListener listener) {
        post(() -> { if (listener != null) listener.onInitializationCompleted(); });
    }

    /** Main-thread delivery used by the stand-in's loaders. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The error every load gets while testFill is off. */
    public static AdRequestError noFill() {
        return new AdRequestError(AdRequestError.Code.NO_FILL, "Ad request completed successfully, but there are no ads available.");
    }
}
