/*
 * The runnable works on three atomic flags owned by b0_2: registered, computing and
 * computePending. Mode 0 is the owner's refreshRunnable and consumes pending flags to produce
 * values. Other modes are the invalidationRunnable, which only sets the pending flag and schedules
 * mode 0.
 */
package androidx.room

// Mode 0 recomputes the value and posts it while it keeps being invalidated;
// any other mode marks the value invalid and schedules a recompute when observed.
class a0_2(
    val owner: b0_2,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val computePending = owner.computePending
                var shouldPost: Boolean
                var result: Any?
                val computing = owner.computing

                // Only the first run for an owner passes this check, so the tracker gets one o_2
                // however many times the owner becomes active.
                if (owner.registered.compareAndSet(false, true)) {
                    val tracker = owner.database.invalidationTracker
                    val observer = owner.tableObserver
                    tracker.a(o_2(tracker, observer))
                }

                do {
                    result = null
                    // One thread computes at a time. A thread that loses this race exits and
                    // relies on the winner to see computePending.
                    if (computing.compareAndSet(false, true)) {
                        try {
                            shouldPost = false
                            // Each successful swap consumes one invalidation. If another
                            // invalidation arrives during the query, the query runs again, and
                            // only the last result is posted.
                            while (computePending.compareAndSet(true, false)) {
                                try {
                                    result = owner.computeFunction.call()
                                    shouldPost = true
                                } catch (e: Exception) {
                                    throw RuntimeException(
                                        "Exception while computing database live data.",
                                        e
                                    )
                                }
                            }
                            if (shouldPost) {
                                owner.postValue(result)
                            }
                        } finally {
                            computing.set(false)
                        }
                    } else {
                        shouldPost = false
                    }
                } while (shouldPost && computePending.get())
            }
            else -> {
                val hasObservers = owner.hasActiveObservers()
                // The swap runs first, so the pending flag is raised even with no active
                // observers, and the next onActive refresh then recomputes.
                if (
                    owner.computePending.compareAndSet(false, true) &&
                    hasObservers
                ) {
                    val db = owner.database
                    val executor = if (owner.inTransaction) db.transactionExecutor else db.queryExecutor
                    executor.execute(owner.refreshRunnable)
                }
            }
        }
    }
}
