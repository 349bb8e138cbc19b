package com.selritix.ui.common

import android.content.Context
import com.selritix.ShaderRepo

// Makes sure the bundled packs are installed before listing them.
internal fun loadInstalledPacks(context: Context): List<ShaderRepo.InstalledPack> {
    // Has no dispatcher switch, so it runs on the caller's thread.
    ShaderRepo.installBundled(context)
    return ShaderRepo.listInstalled(context)
}
