/*
 * Enumerates three wrap modes. The static initializer maps each lowercase name to its constant,
 * and builds a second name-keyed map with "aligned" set to 2.
 */
package androidx.constraintlayout.core.state;

import app.flow.ServiceHelper;

import java.util.HashMap;

public enum State$Wrap {
    NONE,
    CHAIN,
    ALIGNED;

    static {
        HashMap hashMap = new HashMap<>();
        HashMap hashMap2 = new HashMap<>();
        hashMap.put("none", NONE);
        hashMap.put("chain", CHAIN);
        hashMap.put("aligned", ALIGNED);
        ServiceHelper.putPair(0, hashMap2, "none", 3, "chain");
        hashMap2.put("aligned", 2);
    }
}
