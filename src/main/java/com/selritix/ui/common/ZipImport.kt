/*
 * Imports shaders from a zip Uri through ShaderRepo on the IO dispatcher and returns its result.
 */
package com.selritix.ui.common

import android.content.Context
import android.net.Uri
import com.selritix.ShaderRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importFromZip(context: Context, uri: Uri) =
    withContext(Dispatchers.IO) { ShaderRepo.importFromZip(context, uri) }
