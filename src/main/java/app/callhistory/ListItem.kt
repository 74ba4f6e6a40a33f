package app.callhistory

/** A row of one number's call history: a date [HeaderItem] or a [CallItem2]. */
sealed class ListItem

/** Date divider of one number's history. */
data class HeaderItem(val headerDate: String) : ListItem()

/** One call of one number's history; every record keeps its own row. */
data class CallItem2(val callRecord: CallRecord, val missedCount: Int = 0) : ListItem()
