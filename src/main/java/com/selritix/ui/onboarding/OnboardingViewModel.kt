/*
 * Holds the setup's state and does its file work. The games folder lives in MainActivityRuntime's
 * folder list. Every change to it, or to the extra BIOS folders, reruns findBios, which scans all
 * of them on the IO dispatcher into candidates. useBios copies one candidate into the app's BIOS
 * folder and advances page; finish resets page and hands off to completeSetup.
 */
package com.selritix.ui.onboarding

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.BiosInfo
import com.selritix.config.Ps1SettingsStore
import com.selritix.core.Ps1SafAccess
import com.selritix.data.library.listLibraryFiles
import com.selritix.data.library.openLibraryUri
import com.selritix.runtime.MainActivityRuntime
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** First-run setup: the page shown, the games folder and the BIOS images found for it. */
class OnboardingViewModel(app: Application) : AndroidViewModel(app) {
    val page = mutableIntStateOf(PAGE_WELCOME)
    /** The games folder: the first library folder. */
    val folder get() = MainActivityRuntime.romsDirs.value.firstOrNull()
    val candidates = mutableStateOf<List<BiosCandidate>>(emptyList())
    /** The path of the candidate picked in the list. */
    val selected = mutableStateOf<String?>(null)
    /**
     * Extra folders from the BIOS page. They are kept only for this view model's lifetime and
     * never emptied.
     */
    private val biosFolders = mutableListOf<String>()
    private var search: Job? = null

    init {
        findBios()
    }

    /** Sets (or, with null, removes) the games folder, scanned with its subfolders: a folder tree Uri, a file:// Uri or a path. */
    fun setFolder(dir: String?) {
        // Removing dir and then adding it moves dir to the end without a duplicate, so [a, b] with
        // a gives [b, a].
        if (dir != null) Ps1SettingsStore.update(getApplication(), null) { it.copy(recursiveFolders = it.recursiveFolders - dir + dir) }
        if (dir?.startsWith("content:") == true) Ps1SafAccess.open(getApplication(), Uri.parse(dir))
        // Only the first entry is replaced: [a, b, c] with x gives [x, b, c]. With null it gives
        // [b, c], so the former second folder becomes the games folder.
        MainActivityRuntime.setRomsDirs(listOfNotNull(dir) + MainActivityRuntime.romsDirs.value.drop(1))
        findBios()
    }

    /** Looks for BIOS images in one more folder. */
    fun addBiosFolder(dir: String) {
        if (dir.startsWith("content:")) Ps1SafAccess.open(getApplication(), Uri.parse(dir))
        // The same folder may be added twice. findBios drops duplicate candidates by name.
        biosFolders += dir
        findBios()
    }

    /** Lists the .bin files of a BIOS size in the games folder, the added folders and the app's BIOS folder. */
    fun findBios() {
        val ctx = getApplication<Application>()
        // The order matters: because of distinctBy below, a name found in the games folder wins
        // over the same name in an added folder or the app's folder.
        val dirs = listOfNotNull(folder) + biosFolders + MainActivityRuntime.internalBiosDir(ctx).path
        // A search for an earlier folder must not overwrite this one's list when it ends later.
        search?.cancel()
        search = viewModelScope.launch {
            candidates.value = withContext(Dispatchers.IO) {
                // A folder that cannot be listed contributes nothing instead of failing the scan.
                // A file that cannot be opened or parsed is dropped by mapNotNull.
                dirs.flatMap { runCatching { listLibraryFiles(ctx, it) }.getOrDefault(emptyList()) }
                    .filter { it.ext == "bin" && BiosInfo.isBiosSize(it.length) }
                    .mapNotNull { f ->
                        runCatching { f.open()?.use { BiosInfo.read(it.readBytes()) } }.getOrNull()
                            ?.let { BiosCandidate(f.name, f.uri.toString(), it) }
                    }.distinctBy { it.name }
            }
        }
    }

    /** Copies [c] into the app's BIOS folder, makes it the BIOS and moves on. */
    fun useBios(c: BiosCandidate) {
        val ctx = getApplication<Application>()
        val dst = File(MainActivityRuntime.internalBiosDir(ctx), c.name)
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                runCatching {
                    val src = Uri.parse(c.path)
                    // The copy is skipped when the candidate already is the file in the app's BIOS
                    // folder. A null stream throws here and becomes a failed result.
                    if (src.path != dst.path) openLibraryUri(ctx, src)!!.use { i -> dst.outputStream().use { i.copyTo(it) } }
                }.isSuccess
            }
            // On failure nothing changes and the BIOS page stays shown.
            if (ok) {
                MainActivityRuntime.setBios(dst.path)
                page.intValue = PAGE_DONE
            }
        }
    }

    /** Completes setup; a later run of setup starts over at the welcome page. */
    fun finish() {
        page.intValue = PAGE_WELCOME
        MainActivityRuntime.completeSetup()
    }

    /**
     * The pages are numbered in display order. The transitions and the screen's back and next
     * buttons rely on that.
     */
    companion object {
        const val PAGE_WELCOME = 0
        const val PAGE_FOLDER = 1
        const val PAGE_BIOS = 2
        const val PAGE_DONE = 3
    }
}
