// Stands in for androidx.documentfile's DocumentFile: a document or folder seen through a file Uri
// (file:// or a plain path) or a content Uri of a documents provider.
package androidx.documentfile.provider

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File

class DocumentFile private constructor(
    private val context: Context,
    private val file: File?,
    val uri: Uri,
    private val treeUri: Uri?,
) {
    val name: String? get() = file?.name ?: query(Document.COLUMN_DISPLAY_NAME)
    val isDirectory: Boolean get() = file?.isDirectory ?: (query(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR)
    val isFile: Boolean
        get() = file?.isFile ?: query(Document.COLUMN_MIME_TYPE).let { !it.isNullOrEmpty() && it != Document.MIME_TYPE_DIR }

    fun length(): Long = file?.length() ?: query(Document.COLUMN_SIZE)?.toLongOrNull() ?: 0L

    fun listFiles(): Array<DocumentFile> {
        if (file != null) return file.listFiles().orEmpty().map { DocumentFile(context, it, Uri.fromFile(it), null) }.toTypedArray()
        // A single, non-tree content Uri gives an empty array here, whereas androidx's
        // single-document file throws UnsupportedOperationException from listFiles.
        val tree = treeUri ?: return emptyArray()
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getDocumentId(uri))
        val ids = runCatching {
            context.contentResolver.query(children, arrayOf(Document.COLUMN_DOCUMENT_ID), null, null, null)?.use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        }.getOrNull().orEmpty()
        return ids.map { DocumentFile(context, null, DocumentsContract.buildDocumentUriUsingTree(tree, it), tree) }.toTypedArray()
    }

    private fun query(column: String): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
        }
    }.getOrNull()

    companion object {
        @JvmStatic
        fun fromSingleUri(context: Context, singleUri: Uri): DocumentFile? = DocumentFile(context, fileOf(singleUri), singleUri, null)

        @JvmStatic
        fun fromTreeUri(context: Context, treeUri: Uri): DocumentFile? {
            fileOf(treeUri)?.let { return DocumentFile(context, it, Uri.fromFile(it), null) }
            val id = runCatching { DocumentsContract.getTreeDocumentId(treeUri) }.getOrNull() ?: return null
            return DocumentFile(context, null, DocumentsContract.buildDocumentUriUsingTree(treeUri, id), treeUri)
        }

        private fun fileOf(uri: Uri): File? = when (uri.scheme) {
            null, "file" -> uri.path?.let(::File)
            else -> null
        }
    }
}
