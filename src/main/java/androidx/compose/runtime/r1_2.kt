package androidx.compose.runtime

import android.app.Activity
import app.listeners.bringToFront

/**
 * Run by a settings observer once the user granted the awaited access in system settings. Kind 10
 * (the disable-popups screen, notification-listener access) brings that screen back to the front.
 */
class r1_2(private val activity: Activity, private val kind: Int) : Runnable {

    override fun run() {
        if (!activity.isFinishing) bringToFront(activity)
    }
}
