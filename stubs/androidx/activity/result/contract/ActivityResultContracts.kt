// Stands in for androidx.activity.result.contract: the system-picker contracts the screens use.
package androidx.activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract

/**
 * Lacks the real class's getSynchronousResult.
 */
abstract class ActivityResultContract<I, O> {
    abstract fun createIntent(context: Context, input: I): Intent
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}

class ActivityResultContracts private constructor() {
    /** Picks one existing document of the given MIME types. */
    class OpenDocument : ActivityResultContract<Array<String>, Uri?>() {
        override fun createIntent(context: Context, input: Array<String>) = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, input)
        override fun parseResult(resultCode: Int, intent: Intent?) = uriOf(resultCode, intent)
    }

    /** Picks a folder, optionally starting at [input]. */
    class OpenDocumentTree : ActivityResultContract<Uri?, Uri?>() {
        override fun createIntent(context: Context, input: Uri?) = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .apply { if (input != null) putExtra(DocumentsContract.EXTRA_INITIAL_URI, input) }
        override fun parseResult(resultCode: Int, intent: Intent?) = uriOf(resultCode, intent)
    }

    /** Creates a document of [mimeType]; the input is the suggested file name. */
    open class CreateDocument(private val mimeType: String) : ActivityResultContract<String, Uri?>() {
        override fun createIntent(context: Context, input: String) = Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType).putExtra(Intent.EXTRA_TITLE, input)
        override fun parseResult(resultCode: Int, intent: Intent?) = uriOf(resultCode, intent)
    }
}

private fun uriOf(resultCode: Int, intent: Intent?): Uri? =
    if (resultCode == Activity.RESULT_OK) intent?.data else null
