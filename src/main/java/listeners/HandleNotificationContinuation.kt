package listeners

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Layout manager of the animator screen's font list, built like NpaLinearLayoutManager from an
 * orientation without a context (LinearLayoutManager does not use it).
 */
class HandleNotificationContinuation(orientation: Int, unused1: Int, unused2: Int) :
    LinearLayoutManager(null as Context?, orientation, false)
