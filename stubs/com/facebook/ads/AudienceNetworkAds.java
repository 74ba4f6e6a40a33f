// Stand-in for the Facebook Audience Network SDK: no ad network here. Loads report no fill unless a test
// sets AudienceNetworkAds.testFill, which makes them fill with a blank ad.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {
    /** Test switch: when true, every ad load of this stand-in fills with a blank ad. */
    public static volatile boolean testFill = false;

    private AudienceNetworkAds() {}

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Delivers a load to its listener: onAdLoaded when testFill is set, else onError with no fill. */
    static void deliver(Ad ad, AdListener listener, Runnable onLoaded) {
        boolean fill = testFill;
        post(() -> {
            if (fill) {
                if (onLoaded != null) onLoaded.run();
                if (listener != null) listener.onAdLoaded(ad);
            } else if (listener != null) {
                listener.onError(ad, AdError.NO_FILL);
            }
        });
    }
}
