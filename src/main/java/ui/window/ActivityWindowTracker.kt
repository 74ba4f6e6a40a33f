/*
 * Keeps the window-info listeners registered per activity and registers each activity with the
 * host dispatcher only once. Later listeners for the same activity are given the cached result of
 * the earliest entry, if that entry has one. When an activity has no window token yet,
 * registration waits until its decor view is attached. Unregistering removes entries by listener
 * identity and releases the activity from the dispatcher when its last entry is gone. A single
 * static lock serialises register and unregister across all instances.
 */
package ui.window

import android.app.Activity
import android.content.Context
import app.holder.TaggedWrapper2
import app.notch.coroutines.WindowCallback
import app.notch.coroutines.WindowResult
import app.window.WindowRegistry
import com.yandex.div.core.dagger.a_2
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ActivityWindowTracker(val host: WindowTokenDispatcher?) : WindowRegistry {

    companion object {
        @Volatile
        var instance: ActivityWindowTracker? = null
        val lock = ReentrantLock()
    }

    /**
     * Copy-on-write list, so the lookups in register and unregister can iterate while entries are
     * added or removed.
     */
    val entries = CopyOnWriteArrayList<WindowEntry>()

    init {
        host?.setCallback(TaggedWrapper2(this, 25))
    }

    override fun register(activity: Context, display: a_2, listener: WindowCallback) {
        val activityObj = activity as? Activity
        if (activityObj == null) {
            // Non-activity contexts are answered at once with an empty result and are never
            // tracked.
            listener.accept(WindowResult(emptyList()))
            return
        }
        lock.lock()
        try {
            val dispatcher = host
            if (dispatcher == null) {
                // Without a dispatcher, listeners get an empty result and no entry is stored.
                listener.accept(WindowResult(emptyList()))
                return
            }
            // Checked before the new entry is added, so the entry does not count itself.
            val hadExisting = entries.any { it.activity == activityObj }
            val entry = WindowEntry(activityObj, display, listener)
            entries.add(entry)
            if (hadExisting) {
                // Finds the earliest entry for this activity. If it has no result yet, the new
                // listener gets nothing now and waits.
                val existing = entries.firstOrNull { activityObj == it.activity }
                val result = existing?.result
                if (result != null) {
                    entry.result = result
                    entry.callback.accept(result)
                }
            } else {
                val token = activityObj.window?.attributes?.token
                if (token != null) {
                    dispatcher.registerActivity(token, activityObj)
                } else {
                    // No window token yet: wait until the decor view is attached
                    activityObj.window.decorView.addOnAttachStateChangeListener(DecorDetachListener(dispatcher, activityObj))
                }
            }
        } finally {
            lock.unlock()
        }
    }

    override fun unregister(listener: WindowCallback) {
        lock.withLock {
            // With no host, nothing is removed.
            val dispatcher = host ?: return
            val toRemove = ArrayList<WindowEntry>()
            for (entry in entries) {
                // Listeners are matched by reference identity, so every entry registered with this
                // exact listener is removed.
                if (entry.callback === listener) {
                    toRemove.add(entry)
                }
            }
            entries.removeAll(toRemove)
            for (removedEntry in toRemove) {
                val activityRef = removedEntry.activity
                // The dispatcher is released only after the last entry for that activity is gone.
                if (entries.none { it.activity == activityRef }) {
                    dispatcher.unregisterActivity(activityRef)
                }
            }
        }
    }
}
