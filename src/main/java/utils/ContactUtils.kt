package utils

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract

object ContactUtils {

    /** The contact name saved for a number, or "" when none is found or contacts can't be read. */
    @JvmStatic
    fun getContactName(context: Context, number: String?): String {
        if (number.isNullOrBlank()) return ""
        return try {
            val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
            context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) ?: "" else "" } ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    /** The number with spaces, dashes, dots and brackets removed (a leading + is kept). */
    @JvmStatic
    fun normalizeNumber(number: String): String = number.filter { it.isDigit() || it == '+' }
}
