package util.pool

/**
 * Simple (non-synchronized) pool of objects.
 *
 * @param T The pooled type.
 * @constructor Creates a new instance.
 * @param maxPoolSize The max pool size.
 *
 * @throws IllegalArgumentException If the max pool size is not greater than zero.
 */
open class SimplePool<T : Any>(maxPoolSize: Int) : ObjectPool<T> {

    private val pool: Array<Any?>
    private var size = 0

    init
    {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls<Any>(maxPoolSize)
    }

    public override fun acquire(): T?
    {
        if (size > 0)
        {
            // Acquisition is LIFO: the most recently released instance is handed out first.
            val lastPooledIndex = size - 1
            val instance = pool[lastPooledIndex] as T
            // Clearing the slot stops the pool from holding a reference to an instance it has
            // handed out.
            pool[lastPooledIndex] = null
            size--
            return instance
        }
        return null
    }

    public override fun release(instance: T) : Boolean
    {
        for (i in 0 until size)
        {
            // Releasing an instance that is already pooled throws IllegalStateException.
            check(pool[i] !== instance) { "Already in the pool!" }
        }
        if (size < pool.size)
        {
            pool[size] = instance
            size++

            return true
        }
        // A full pool rejects the instance, and the caller keeps it.
        return false
    }
}
