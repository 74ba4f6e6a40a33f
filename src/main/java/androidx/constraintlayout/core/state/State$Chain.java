/*
 * Enumerates three chain styles. The static initializer maps each lowercase name to its constant,
 * and builds a second name-keyed map with "spread" set to 0.
 */
package androidx.constraintlayout.core.state;

import app.flow.ServiceHelper;

import java.util.HashMap;

public enum State$Chain {
    SPREAD,
    SPREAD_INSIDE,
    PACKED;

    static {
        HashMap hashMap = new HashMap<>();
        HashMap hashMap2 = new HashMap<>();
        hashMap.put("packed", PACKED);
        hashMap.put("spread_inside", SPREAD_INSIDE);
        hashMap.put("spread", SPREAD);
        ServiceHelper.putPair(2, hashMap2, "packed", 1, "spread_inside");
        hashMap2.put("spread", 0);
    }
}
