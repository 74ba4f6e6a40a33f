package helpers

/** Null-safe equality used by the Java models' equals(). */
object EqualityUtils {

    /** True when both are null, or a equals b. */
    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = if (a == null) b == null else a == b
}
