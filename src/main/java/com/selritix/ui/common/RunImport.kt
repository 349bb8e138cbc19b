/*
 * Reads the installed pack list from ShaderRepo on the IO dispatcher and returns it.
 */
package com.selritix.ui.common

import android.content.Context
import com.selritix.ShaderRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runImport(context: Context) =
    withContext(Dispatchers.IO) {
        ShaderRepo.listInstalled(context)
    }
