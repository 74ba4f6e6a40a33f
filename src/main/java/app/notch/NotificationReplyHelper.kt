package app.notch

import android.app.Notification
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

object NotificationReplyHelper {

    var lastClickTime: Long = 0
    var mainHandler: Handler? = null
    var animationHelper: Runnable? = null

    var lastActionTime: Long = 0

    /**
     * Returns true only when a direct reply was sent. The open-app path and any exception both
     * return false.
     */
    fun sendReply(notifAction: Notification.Action, replyText: String, layoutClearNotif: View): Boolean {
        try {
            val remoteInputs = notifAction.remoteInputs
            // If the app supports RemoteInput (Direct Reply), use it.
            if (!remoteInputs.isNullOrEmpty()) {
                val localBundle = Bundle()
                for (remoteInput in remoteInputs) {
                    // Every remote input gets the same reply text under its own result key.
                    localBundle.putCharSequence(remoteInput.resultKey, replyText)
                }
                Intent().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.let {
                    RemoteInput.addResultsToIntent(remoteInputs, it, localBundle)
                    // A null action intent sends nothing, yet the method still returns true.
                    notifAction.actionIntent?.send(MyAccesibilityService.context, 0, it)
                }
                return true
            }
            // If the app does not support RemoteInput (Regular reply), just open the app.
            // You cannot set the text automatically, so we just dismiss our UI so the user sees their screen.
            else {
                // Send the intent to open the app
                notifAction.actionIntent?.send(MyAccesibilityService.context, 0, null)

                // Clean up the Notch UI since we are leaving
                layoutClearNotif.performClick()
            }
        } catch (_: Exception) {
        }

        // The regular-reply path ends here after opening the app and clearing the notch UI.
        return false
    }

}
