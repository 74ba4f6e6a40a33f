/*
 * Names five call states, from INCOMING through CALL_ENDED, with a read-only list of them built
 * once in declaration order.
 */
package com.zentenix.notchscreenview.service.voIpUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum VoIPCallStatus {
    INCOMING,
    ONGOING,
    UNKNOWN,
    ACTIVE,
    CALL_ENDED;

    private static final List<VoIPCallStatus> entries = Collections.unmodifiableList(Arrays.asList(values()));

    public static List<VoIPCallStatus> getEntries() {
        return entries;
    }
}
