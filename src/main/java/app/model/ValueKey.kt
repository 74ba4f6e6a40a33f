/*
 * Wraps any value, null included, as a key compared by equals. Its hash offsets a
 * WindowUtils.combineHash result by a fixed float hash.
 */
package app.model

import utils.WindowUtils

class ValueKey(val value: Any?) {
    override fun equals(other: Any?): Boolean =
        other is ValueKey && other.value == value

    override fun hashCode(): Int =
        WindowUtils.combineHash(1.0f, (value?.hashCode() ?: 0) * 31, 31) + 1500.0f.hashCode()
}
