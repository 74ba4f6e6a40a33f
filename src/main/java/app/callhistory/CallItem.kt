package app.callhistory

/**
 * One call row for the list; missedCallCount defaults to zero. missedCallCount is shown in
 * brackets when it is above 1 and the call is missed.
 */
data class CallItem(
    val call: CallRecord,
    val missedCallCount: Int = 0
):ListRow() {
    // Two rows are equal when they show the same call; missedCallCount is not compared.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is CallItem && (call == other.call ))
    }

    override fun hashCode(): Int = call.hashCode()
}
