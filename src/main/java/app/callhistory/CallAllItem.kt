/*
 * Pairs a call record with its missed-call count for a list row.
 */
package app.callhistory

data class CallAllItem(
    val call: CallRecord,
    val missedCount:Int
)
