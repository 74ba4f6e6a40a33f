package app.dispatch

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import storage.DocumentQuery

/**
 * A document in a tree granted through the storage access framework: primary is the Context and
 * secondary the document Uri. Kind 9 is a tree document, the only kind callers create.
 */
class TypedDispatcher(val kind: Int, val primary: Any?, val secondary: Any?) {

    val uri: Uri
        get() = secondary as Uri

    val name: String?
        get() = DocumentQuery.queryString(primary as Context, uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME)

    /** A document with a MIME type that is not a directory. */
    fun isFile(): Boolean {
        val type = DocumentQuery.queryString(primary as Context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE)
        return !type.isNullOrEmpty() && type != DocumentsContract.Document.MIME_TYPE_DIR
    }

    /** The direct children of this tree document, or an empty list on failure. */
    fun listChildDocuments(): List<TypedDispatcher> {
        val context = primary as Context
        val children = ArrayList<TypedDispatcher>()
        try {
            val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri))
            context.contentResolver.query(
                childrenUri, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID), null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    children.add(TypedDispatcher(kind, context, DocumentsContract.buildDocumentUriUsingTree(uri, id)))
                }
            }
        } catch (_: Exception) {
        }
        return children
    }
}
