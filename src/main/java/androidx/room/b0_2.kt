/*
 * This LiveData is backed by a database query, and its recompute state is shared with two a0_2
 * runnables. refreshRunnable queries and posts a value. invalidationRunnable marks the value
 * stale.
 */
package androidx.room

import androidx.lifecycle.LiveData
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

class b0_2(
    val database: RoomDatabase,
    val container: a2.f_2,
    val inTransaction: Boolean,
    val computeFunction: Callable<Any?>,
    tableNames: Array<String>
) : LiveData<Any>() {

    val tableObserver: d_2 = d_2(tableNames, this, 1)
    /**
     * This starts as true so that the first activation computes a value.
     */
    val computePending: AtomicBoolean = AtomicBoolean(true)
    val computing: AtomicBoolean = AtomicBoolean(false)
    val registered: AtomicBoolean = AtomicBoolean(false)
    val refreshRunnable: a0_2 = a0_2(this, 0)
    val invalidationRunnable: a0_2 = a0_2(this, 1)

    public override fun onActive() {
        super.onActive()
        @Suppress("UNCHECKED_CAST")
        val set = container.d as MutableSet<b0_2>
        // The object stays in container.d only from onActive until onInactive.
        set.add(this)
        val executor = if (inTransaction) database.transactionExecutor else database.queryExecutor
        // Every activation schedules a refresh, but that refresh only queries if computePending
        // was set.
        executor.execute(refreshRunnable)
    }

    public override fun onInactive() {
        super.onInactive()
        @Suppress("UNCHECKED_CAST")
        val set = container.d as MutableSet<b0_2>
        set.remove(this)
    }
}
