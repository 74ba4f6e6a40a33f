/*
 * Looks up contact names, numbers and photos through the Contacts provider, and app icons through
 * the PackageManager. Each function runs its own queries and shares no state. Number lookups go
 * through PhoneLookup's filter URI with the input URI-encoded, while name lookups match
 * Contacts.DISPLAY_NAME exactly. Every function except hasContact catches exceptions and returns
 * an empty string or null instead.
 */
package app.notch

import android.Manifest
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.ContactsContract

object ContactLookup {

    /**
     * Returns an empty string for null or empty input, when nothing matches, or on any exception.
     * Otherwise it returns the display name of the first matching row, which may itself be null.
     */
    suspend fun displayName(context: Context, phone: String?): String? {
        if (phone.isNullOrEmpty()) return ""
        var name: String? = ""
        try {
            val uri = android.net.Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                android.net.Uri.encode(phone)
            )
            val c = context.contentResolver.query(
                uri,
                arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI),
                null, null, null
            )
            if (c != null) {
                if (c.moveToFirst()) name = c.getString(0)
                c.close()
            }
        } catch (e: Exception) { }
        return name
    }

    /**
     * Text made of one or more digits, with an optional leading plus, goes through PhoneLookup.
     * Anything else, including an empty string, is matched exactly against display names. For
     * example, +4912345 is treated as a number, while +49 12345 with a space is treated as a name.
     */
    suspend fun hasContact(context: Context, text: String): Boolean {
        val cr = context.contentResolver
        return if (text.matches(Regex("^[+]?[0-9]+$"))) {
            val uri = android.net.Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                android.net.Uri.encode(text)
            )
            // Returns true only when the query yields at least one row; use closes the cursor, and
            // a null cursor compares as false.
            cr.query(uri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null)?.use { it.moveToFirst() } == true
        } else {
            val selection = "${ContactsContract.Contacts.DISPLAY_NAME} = ?"
            cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts._ID),
                selection, arrayOf(text), null
            )?.use { it.moveToFirst() } == true
        }
    }

    /**
     * Yields null for a null package name, a null PackageManager, or when getApplicationIcon
     * throws, as it does for a package that is not installed.
     */
    suspend fun appIcon(context: Context, packageName: String?) = try {
        packageName?.let { context.packageManager?.getApplicationIcon(it) }
    } catch (e: Exception) { null }

    /**
     * Needs a non-empty text and all three permissions. If any is missing, no contact matches, the
     * contact has no photo, or anything throws, the result is null. Otherwise the photo stream is
     * decoded to a Bitmap, preferring high resolution.
     */
    suspend fun contactPhoto(context: Context?, text: String?): Bitmap? {
        if (context == null || text == null) return null
        return try {
            if (text.isNotEmpty() &&
                androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
            ) {
                val cr = context.contentResolver
                val uri = android.net.Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    android.net.Uri.encode(text)
                )
                cr.query(uri, arrayOf(ContactsContract.Contacts._ID), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Data._ID and Contacts._ID name the same _id column, so this finds the
                        // column requested above.
                        val contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID))
                        val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                        ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri, true)?.use { stream ->
                            BitmapFactory.decodeStream(stream)
                        }
                    } else null
                }
            } else null
        } catch (e: Exception) { null }
    }

    /**
     * Finds the first contact whose display name equals name exactly, then the first phone number
     * under that contact ID. Null or empty input, no contact, no number, a null number or any
     * exception all give an empty string.
     */
    suspend fun contactNumber(context: Context, name: String?): String? {
        if (name.isNullOrEmpty()) return ""
        var result: String = ""
        try {
            val cr: ContentResolver = context.contentResolver
            val c1: Cursor? = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME),
                ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                arrayOf(name), null
            )
            if (c1 != null) {
                if (c1.moveToFirst()) {
                    val id = c1.getString(c1.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                    val c2: Cursor? = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        arrayOf(id), null
                    )
                    if (c2 != null) {
                        if (c2.moveToFirst()) result = c2.getString(0) ?: ""
                        c2.close()
                    }
                }
                c1.close()
            }
        } catch (e: Exception) { }
        return result
    }
}
