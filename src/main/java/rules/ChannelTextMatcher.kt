package rules

import android.service.notification.StatusBarNotification

/**
 * Skip rules over channel, package and texts: kind 2 (package, text, notification) is WhatsApp's
 * own "Checking for new messages"; kind 3 (channel id, package, big text) is a foreground-service
 * channel with no big text.
 */
class ChannelTextMatcher(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int
) : () -> Boolean {

    override fun invoke(): Boolean = when (kind) {
        2 -> {
            val pkg = first as String?
            val text = second as String?
            (third as StatusBarNotification?) != null &&
                (pkg == "com.whatsapp" || pkg == "com.whatsapp.w4b") &&
                text?.contains("Checking for new messages", ignoreCase = true) == true
        }
        else -> {
            val channelId = first as String?
            (second as String?) != null && third == null &&
                (channelId?.contains("foreground", ignoreCase = true) == true ||
                    channelId?.contains("service", ignoreCase = true) == true)
        }
    }
}
