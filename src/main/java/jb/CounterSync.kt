package jb

import android.content.Context
import android.os.UserManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the stand-by counter value per counter name and day. The calendars save the value they
 * show under today's key and then sync it, which makes it the current value of that counter for
 * that day (a later save of the same day replaces it).
 */
object CounterSync {

    private val pending = HashMap<String, Int>()
    private val synced = HashMap<String, Int>()

    /** Counting needs readable (unlocked) storage. */
    @JvmStatic
    fun isAvailable(context: Context?): Boolean {
        if (context == null) return false
        return try {
            (context.getSystemService(Context.USER_SERVICE) as UserManager?)?.isUserUnlocked ?: false
        } catch (_: Exception) {
            false
        }
    }

    /** Today's key, e.g. "2024-01-15". */
    @JvmStatic
    fun getCurrentKey(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    @JvmStatic
    fun saveValue(name: String, key: String, value: Int) {
        synchronized(this) { pending["$name|$key"] = value }
    }

    @JvmStatic
    fun syncValue(name: String, key: String) {
        synchronized(this) {
            val id = "$name|$key"
            pending.remove(id)?.let { synced[id] = it }
        }
    }
}
