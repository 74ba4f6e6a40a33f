package androidx.compose.runtime

import collection.DependencyValues
import collection.TrackedInstances

internal class p1_2(
    var a: w_2?,
) {
    var b: Int = 0

    var c: a_2? = null

    var d: ((Any?, Any?) -> Any?)? = null
    var e: Int = 0

    var f: TrackedInstances? = null

    var g: DependencyValues? = null

    fun b(): Boolean {
        // True only while attached to an owner and c reports true; after d() this is always false.
        return a != null && c?.a() == true
    }

    /**
     * Without an owner every invalidation is reported as IGNORED.
     */
    fun c(instance: Any?): InvalidationResult = a?.n(this, instance) ?: InvalidationResult.IGNORED

    // Detaches from the owner and drops everything recorded so far.
    fun d() {
        a?.let {
            it.p = true
            it.s.javaClass
        }
        a = null
        f = null
        g = null
        d = null
    }

    // Sets or clears the 0x20 bit of the flags in b.
    fun e(value: Boolean) {
        val flags = this.b
        // Other bits of b are left unchanged.
        this.b = if (value) flags or 0x20 else flags and 0x20.inv()
    }

    companion object {

        // True when the derived state's current value differs from the one recorded for it.
        @JvmStatic
        fun a(
            derivedState: d0_2,
            readValue: DependencyValues,
        ): Boolean =
            derivedState.g().f != readValue.get(derivedState)
    }
}
