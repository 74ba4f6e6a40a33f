package com.zentenix.notchscreenview.service.voIpUtils;

import gh.d_2;

import nf.a_2;

public enum CallAction {
    EndCall,
    Answer;

    /**
     * Built once at class load from values(), so it holds EndCall then Answer in declaration
     * order; reordering constants changes that order.
     */
    private static final a_2 entries = d_2.j(values());

    public static a_2 getEntries() {
        return entries;
    }
}
