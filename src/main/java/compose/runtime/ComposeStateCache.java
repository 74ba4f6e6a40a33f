/*
 * Holds one shared s2_2, built with IndexedFactory(10) when the class loads.
 */
package compose.runtime;

import androidx.compose.runtime.s2_2;

import factories.IndexedFactory;

public abstract class ComposeStateCache {
    public static final s2_2 cache = new s2_2(new IndexedFactory(10));
}
