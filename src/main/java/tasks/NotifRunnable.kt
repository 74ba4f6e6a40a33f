package tasks

import android.app.Notification
import app.notch.AudioManagerHolder
import app.notch.NotificationTextHelper
import com.zentenix.notchscreenview.service.FloatingNotifService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The pending call-info runnable showIfAllowed posts (kept in c_2.b). Kind 20: a call
 * notification arrived while the call island is showing, so the island's call info is refreshed
 * from it: the notification title is the caller, the type is "ongoing call" once the call's
 * chronometer was started (NotificationTextHelper.isMuted), otherwise "incoming call".
 */
class NotifRunnable(
    private val kind: Int,
    private val notification: Notification,
    private val service: FloatingNotifService
) : Runnable {

    override fun run() {
        if (kind != 20) return
        val caller = notification.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        val type = if (NotificationTextHelper.isMuted) "ongoing call" else "incoming call"
        CoroutineScope(Dispatchers.Main).launch {
            AudioManagerHolder.showCallInfo(service, caller, type)
        }
    }
}
