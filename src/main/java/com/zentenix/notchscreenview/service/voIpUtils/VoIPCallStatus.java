package com.zentenix.notchscreenview.service.voIpUtils;

import gh.d_2;

import nf.a_2;

public enum VoIPCallStatus {
    INCOMING,
    ONGOING,
    UNKNOWN,
    ACTIVE,
    CALL_ENDED;

    /**
     * Filled from values() in declaration order; inserting a status shifts the ordinals of those
     * after it.
     */
    private static final a_2 entries = d_2.j(values());

    public static a_2 getEntries() {
        return entries;
    }
}
