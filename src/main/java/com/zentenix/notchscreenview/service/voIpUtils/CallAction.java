/*
 * Names two call actions, ending and answering, and exposes them as a list.
 */
package com.zentenix.notchscreenview.service.voIpUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum CallAction {
    EndCall,
    Answer;

    /**
     * Built once in declaration order; callers cannot modify it.
     */
    private static final List<CallAction> entries = Collections.unmodifiableList(Arrays.asList(values()));

    public static List<CallAction> getEntries() {
        return entries;
    }
}
