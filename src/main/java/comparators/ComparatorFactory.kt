package comparators

import app.callhistory.CallRecord
import com.zentenix.notchscreenview.Models.AppsDataModel

/**
 * The orderings the lists use, picked by [kind]: 6 and 8 put call records newest first, 7 does the
 * same for (record, missed count) pairs, 16 and 17 sort apps by name ignoring case.
 */
class ComparatorFactory(private val kind: Int) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        6, 8 -> newestFirst(a as CallRecord, b as CallRecord)
        7 -> newestFirst((a as Pair<*, *>).first as CallRecord, (b as Pair<*, *>).first as CallRecord)
        else -> (a as AppsDataModel).appName.compareTo((b as AppsDataModel).appName, ignoreCase = true)
    }

    /** Stored times ("yyyy-MM-dd HH:mm") sort as text; calls in the same minute by insertion. */
    private fun newestFirst(a: CallRecord, b: CallRecord): Int {
        val byTime = b.time.compareTo(a.time)
        return if (byTime != 0) byTime else b.id.compareTo(a.id)
    }
}
