/*
 * Checks whether a notification matches an inbox-style case for one of two package names, chosen
 * by mode.
 */
package app.notch

import android.app.Notification

class WhatsAppInboxStyleCheck(
    private val packageName: String?,
    private val actions: Array<Notification.Action>?,
    private val text: String?,
    private val mode: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Mode 0 uses the first package literal; any other mode uses the second.
        return when (mode) {
            0 -> {
                val p = packageName == "com.whatsapp"
                // The result is true only when the package matches, actions is null and text
                // contains "InboxStyle" ignoring case; a null text gives false.
                if (!p || actions != null) return false
                text?.contains("InboxStyle", true) == true
            }
            else -> {
                val p = packageName == "com.whatsapp.w4b"
                if (!p || actions != null) return false
                text?.contains("InboxStyle", true) == true
            }
        }
    }
}
