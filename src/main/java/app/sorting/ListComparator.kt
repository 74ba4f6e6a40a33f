package app.sorting

import com.zentenix.notchscreenview.Models.AppsWiseColorModel

/**
 * Orders app lists. Kind 19 (the per-app color list) sorts by app name, ignoring case; entries of
 * another type sort after the apps.
 */
class ListComparator(private val kind: Int) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        val nameA = (a as? AppsWiseColorModel)?.appName
        val nameB = (b as? AppsWiseColorModel)?.appName
        return when {
            nameA == null && nameB == null -> 0
            nameA == null -> 1
            nameB == null -> -1
            else -> String.CASE_INSENSITIVE_ORDER.compare(nameA, nameB)
        }
    }
}
