package app.notch

import android.app.Notification
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract

/**
 * Text state of the call and map notifications shown on the island, and the helpers that pull
 * texts out of a notification.
 */
object NotificationTextHelper {

    /** Key of the call notification the island shows, and whether it is a call. */
    @JvmField var key: String? = null
    @JvmField var isCallNotification = false
    @JvmField var isOngoing = false
    /** Set once the call chronometer was started for the current call. */
    @JvmField var isMuted = false

    /** Title of the last navigation notification. */
    @JvmField var lastPackage: String = ""

    /** Channel ids whose notifications are not shown on the island. */
    @JvmField val channelIds: MutableSet<String> = HashSet()

    /** Messages already shown, so a repeat of the same text is dropped. */
    @JvmField val ignoredWords: MutableSet<String> = HashSet()

    private val callWords = listOf("call", "calling", "incoming", "ongoing", "ringing", "dialing", "voice", "video")

    /** Whether any of the texts of a notification reads like a voice or video call. */
    fun isCallNotification(
        title: String?,
        subText: String?,
        body: String?,
        sender: String?,
        category: String?,
        tag: String?
    ): Boolean {
        if (category == Notification.CATEGORY_CALL) return true
        val texts = listOf(title, subText, body, sender, tag)
        return texts.any { t ->
            t != null && t != "null" && callWords.any { t.contains(it, ignoreCase = true) }
        }
    }

    /** Every text the notification carries: title, text, sub text, big text and text lines. */
    fun processNotification(notification: Notification?, context: Context?): List<String> {
        val extras = notification?.extras ?: return emptyList()
        val out = ArrayList<String>()
        for (k in listOf(
            Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_SUB_TEXT,
            Notification.EXTRA_BIG_TEXT, Notification.EXTRA_INFO_TEXT, Notification.EXTRA_SUMMARY_TEXT
        )) {
            extras.getCharSequence(k)?.toString()?.let { if (it.isNotBlank()) out.add(it) }
        }
        extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)?.forEach { line ->
            line?.toString()?.let { if (it.isNotBlank()) out.add(it) }
        }
        return out
    }

    /** True when [text] is a number or a name found in the contacts. */
    fun updateAppInfo(context: Context?, text: String): Boolean {
        context ?: return false
        return try {
            val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(text))
            val byNumber = context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null)
                ?.use { it.moveToFirst() } ?: false
            if (byNumber) return true
            context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts._ID),
                ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                arrayOf(text),
                null
            )?.use { it.moveToFirst() } ?: false
        } catch (e: Exception) {
            false
        }
    }
}
