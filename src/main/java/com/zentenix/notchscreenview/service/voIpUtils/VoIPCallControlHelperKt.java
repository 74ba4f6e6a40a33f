/*
 * Holds one public string constant, TAG, and nothing else.
 */
package com.zentenix.notchscreenview.service.voIpUtils;

public final class VoIPCallControlHelperKt {
    public static final String TAG = "RemoteHelper";
}
