/*
 * Serializable pair of key and value lists standing in for a sparse array. Its descriptor declares
 * both elements as required.
 */
package app.serial;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyThreadSafetyMode;

import deferred.LazyValue;

import descriptors.GeneratedDescriptor;
import descriptors.MissingFields;

import factories.IndexedFactory;

@markers.SerializableClass
public final class SparseArraySurrogate<T> {
    public static final SparseArraySurrogateCompanion Companion = new SparseArraySurrogateCompanion();
    /**
     * One entry per declared element, in order: keys gets the value D builds from PUBLICATION and
     * IndexedFactory(12), and values gets null.
     */
    public static final LazyValue[] CHILD_SERIALIZERS = new LazyValue[] {
            com.bumptech.glide.d_2.D(LazyThreadSafetyMode.PUBLICATION, new IndexedFactory(12)),
            null
    };
    public static final GeneratedDescriptor DESCRIPTOR;
    public final List keys;
    public final List values;

    static {
        GeneratedDescriptor descriptor = new GeneratedDescriptor("androidx.savedstate.serialization.serializers.SparseArraySerializer.SparseArraySurrogate", null, 2);
        descriptor.declareElement("keys", false);
        descriptor.declareElement("values", false);
        DESCRIPTOR = descriptor;
    }

    public SparseArraySurrogate(int seen, List keys, List values) {
        // Both low bits of seen must be set, one per element. For example, seen = 1 gives 1 & 3 =
        // 1, so the missing field is reported instead of the object being built.
        if (3 != (seen & 3)) {
            MissingFields.reportMissingFields(seen, 3, DESCRIPTOR);
            throw null;
        }
        this.keys = keys;
        this.values = values;
    }

    public SparseArraySurrogate(ArrayList keys, ArrayList values) {
        this.keys = keys;
        this.values = values;
    }
}
