/*
 * Copies a picked picture into one fixed file in the app's files directory and publishes that file
 * through a Compose state for HomeScreen to decode. load sets the target path; set calls it before
 * copying.
 */
package com.selritix.ui.home

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import java.io.File

/** A picture the user chose for behind the library, kept as a copy in the app's files; none shows the wave. */
object LibraryBackground {
    /**
     * neverEqualPolicy notifies readers even when the same File is set again after being
     * overwritten.
     */
    val file = mutableStateOf<File?>(null, neverEqualPolicy())
    private lateinit var target: File

    fun load(ctx: Context) {
        target = File(ctx.filesDir, "library_background")
        file.value = target.takeIf { it.isFile }
    }

    fun set(ctx: Context, uri: Uri) {
        load(ctx)
        val ok = runCatching {
            ctx.contentResolver.openInputStream(uri)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
        }.isSuccess
        // A failed copy removes the partial file and leaves the state null.
        if (!ok) target.delete()
        file.value = target.takeIf { ok }
    }

    fun clear() {
        file.value?.delete()
        file.value = null
    }
}
