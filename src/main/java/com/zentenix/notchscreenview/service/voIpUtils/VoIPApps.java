package com.zentenix.notchscreenview.service.voIpUtils;

import gh.d_2;

import nf.a_2;

public enum VoIPApps {
    TELEGRAM,
    ZALO,
    FACEBOOK,
    WHATSAPP;

    /**
     * Built once from values(), so adding or reordering constants changes both ordinals and order
     * here.
     */
    private static final a_2 entries = d_2.j(values());

    public static a_2 getEntries() {
        return entries;
    }
}
