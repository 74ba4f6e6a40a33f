package app.callhistory

/**
 * One call row for the list; missedCallCount defaults to zero.
 */
data class CallItem(
    val call:Call,
    val missedCallCount: Int = 0
):ListRow() {
    // Two rows are equal when they show the same call; missedCallCount is not compared.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is CallItem && (call == other.call ))
    }
}
