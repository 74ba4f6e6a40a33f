package ads

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdInitializer {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile
    var isReady = false
    @Volatile
    var initStarted = false
    
    val pendingActions = ArrayList<() -> Unit>()

    fun initialize(context: Context) {
        // Only the first call launches; later calls return once initStarted or isReady is set.
        if (isReady || initStarted) return
        initStarted = true
        scope.launch {
            isReady = true
            withContext(Dispatchers.Main) {
                runPendingActions()
            }
        }
    }

    fun runWhenReady(action: () -> Unit) {
        if (isReady) {
            CoroutineScope(Dispatchers.Main).launch { action() }
        } else {
            pendingActions.add { action() }
        }
    }

    fun runPendingActions() {
        // Queued actions run in the order they were added, then the whole list is cleared.
        pendingActions.forEach { it.invoke() }
        pendingActions.clear()
    }
}
