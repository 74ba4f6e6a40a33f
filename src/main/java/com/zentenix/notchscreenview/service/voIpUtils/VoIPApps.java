/*
 * Names four calling apps and offers them as a read-only list in declaration order, so reordering
 * the constants changes the list order.
 */
package com.zentenix.notchscreenview.service.voIpUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum VoIPApps {
    TELEGRAM,
    ZALO,
    FACEBOOK,
    WHATSAPP;

    private static final List<VoIPApps> entries = Collections.unmodifiableList(Arrays.asList(values()));

    public static List<VoIPApps> getEntries() {
        return entries;
    }
}
