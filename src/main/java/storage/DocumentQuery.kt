package storage

import android.content.Context
import android.net.Uri

object DocumentQuery {

    /**
     * Reads one text column of a document, or null when the document, the column or the value is
     * missing or the query fails.
     */
    fun queryString(context: Context, uri: Uri, column: String): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
            }
        } catch (_: Exception) {
            null
        }
    }
}
