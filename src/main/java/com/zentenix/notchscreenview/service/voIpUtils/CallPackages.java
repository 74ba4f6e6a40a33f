/*
 * Holds package names of messaging apps that place calls, with lists grouping each app's variants.
 */
package com.zentenix.notchscreenview.service.voIpUtils;

import java.util.Arrays;

import java.util.List;

public final class CallPackages {
    public static final CallPackages INSTANCE = new CallPackages();
    public static final String FACEBOOK_MSG_PKG = "com.facebook.orca";
    public static final String TELEGRAM_PKG = "org.telegram.messenger";
    public static final String WHATS_APP_PKG = "com.whatsapp";
    public static final String WHATS_APP_B_PKG = "com.whatsapp.w4b";
    public static final String TELEGRAM_THUNDER_PKG = "org.thunderdog.challegram";
    public static final String ZALO_PKG = "com.zing.zalo";

    private CallPackages() {
    }


    /**
     * Repeats TELEGRAM_PKG and TELEGRAM_THUNDER_PKG as literals, so renaming one means editing
     * both; a new fixed-size list is built on each call.
     */
    public final List<String> telegramPkg() {
        return Arrays.asList(new String[]{"org.telegram.messenger", "org.thunderdog.challegram"});
    }

    /**
     * Same pattern for WHATS_APP_PKG and WHATS_APP_B_PKG.
     */
    public final List<String> whatsAppPkg() {
        return Arrays.asList(new String[]{"com.whatsapp", "com.whatsapp.w4b"});

    }
}
