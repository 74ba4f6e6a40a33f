package util.pool

/**
 * Synchronized pool of objects.
 *
 * @param T The pooled type.
 * @constructor Creates a new instance.
 * @param maxPoolSize The max pool size.
 *
 * @throws IllegalArgumentException If the max pool size is not greater than zero.
 */
class SynchronizedPool<T : Any>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {
    /**
     * Lock used to synchronize access to the pool.
     */
    private val lock = Any()

    public override fun acquire(): T?
    {
        // Both methods lock the same object, so acquire and release never interleave on the shared
        // array and size.
        synchronized(lock) { return super.acquire() }
    }

    public override fun release(instance: T): Boolean
    {
        synchronized(lock) { return super.release(instance) }
    }
}
