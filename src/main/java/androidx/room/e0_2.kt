package androidx.room

import db.SqliteStatement
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A shared prepared statement that can be used from multiple threads. The statement is
 * compiled lazily on first request.
 * <p>
 * When the statement is acquired, it holds a lock and must be returned via release once
 * done. If it is acquired while already being held, a new statement is compiled instead.
 */
public abstract class e0_2 constructor(
    /**
     * The database which owns this statement.
     */
    private val database: RoomDatabase
) {
    /**
     * True while the shared statement is handed out.
     */
    private val lock = AtomicBoolean(false)

    /**
     * Compiled on first use through d0_2 branch 0.
     */
    private val stmt by lazy(d0_2(this, 0))

    internal fun createNewStatement(): SqliteStatement {
        return database.compileStatement(createQuery())
    }

    /**
     * Creates the query for this statement.
     *
     * @return The SQL query to prepare.
     */
    public abstract fun createQuery(): String

    /**
     * Gets a statement that is safe to use in the current thread.
     * <p>
     * Returns the shared statement when it is free; if it is already acquired, a new one
     * is compiled.
     *
     * @return A statement that is ready to be bound.
     */
    public open fun acquire(): SqliteStatement {
        assertNotMainThread()
        // Only one caller at a time gets the shared statement. Concurrent callers get a freshly
        // compiled one.
        return if (lock.compareAndSet(false, true)) {
            stmt as SqliteStatement
        } else {
            database.compileStatement(createQuery())
        }
    }

    public open fun assertNotMainThread() {
        database.assertNotMainThread()
    }

    /**
     * Must be called when statement is released by the caller.
     *
     * @param statement The previously acquired statement
     */
    public open fun release(statement: SqliteStatement) {
        // Compared by identity: releasing a fresh statement leaves the lock unchanged.
        if (statement === stmt) {
            lock.set(false)
        }
    }
}
