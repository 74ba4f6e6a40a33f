package app.callhistory

/**
 * missedCallCount is shown in brackets when it is above 1 and the call is missed.
 */
data class CallItem(val call: CallRecord, val missedCallCount: Int) : ListRow()
