package app.listeners

import com.zentenix.notchscreenview.activity.DisablePopupsActivity

/**
 * Delayed step of the companion-device flow on the disable-popups screen: closes the screen's
 * dialog once the system chooser / association request had time to appear. Mode 0 is posted from
 * the "Allow" button, mode 1 after the device chooser was launched; mode 0 also frees the handler
 * so a later tap can post again.
 */
class DelayedDialogTask(private val activity: DisablePopupsActivity, private val mode: Int) : Runnable {

    override fun run() {
        try {
            activity.dismissDialog()
        } catch (_: Exception) {
        }
        if (mode == 0) {
            activity.dismissHandler = null
        }
    }
}
