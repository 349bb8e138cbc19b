/*
 * Downloads a pack from a shader source on the IO dispatcher, feeding byte and item progress into
 * Compose state.
 */
package com.selritix.ui.common

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selritix.ShaderRepo
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadPack(
    context: Context,
    source: ShaderRepo.ShaderSource,
    downloaded: MutableState<Pair<Long, Long>>,
    extracted: MutableState<Pair<Int, Int>>,
    cancelFlag: AtomicBoolean,
) = withContext(Dispatchers.IO) {
    // Each cancel check reads the AtomicBoolean afresh, so another thread can set it during the
    // download.
    ShaderRepo.download(
        context, source,
        { d: Long, t: Long -> onByteProgress(downloaded, d, t) },
        { f: Int, t: Int -> onItemProgress(extracted, f, t) },
        { cancelFlag.get() },
    )
}
