package app.ads

/** List helpers. */
object ListUtils {
    /** Removes every element for which predicate returns true; tells whether any was removed. */
    @JvmStatic
    fun <T> removeIf(list: MutableList<T>, predicate: (T) -> Any?): Boolean {
        var removed = false
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            if (predicate(iterator.next()) == true) {
                iterator.remove()
                removed = true
            }
        }
        return removed
    }
}
