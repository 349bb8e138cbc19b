package com.selritix.ui.settings

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selritix.core.Ps1Library
import com.selritix.core.Ps1SafAccess
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.SettingToggleRow

/** Makes the library folders [folders] (kept in [MainActivityRuntime.romsDirs] and the PS1 config) and rescans the library. */
private fun saveFolders(folders: List<String>) {
    MainActivityRuntime.setRomsDirs(folders)
    Ps1Library.rescan.value++
}

/** Picker result: keeps access to the folder [uri] and adds it to [folders] and the library. */
fun addFolder(folders: MutableList<String>, ctx: Context, uri: Uri?): Boolean {
    val dir = uri?.toString() ?: return false
    if (uri.scheme == "content") Ps1SafAccess.open(ctx, uri)
    if (dir in folders) return false
    folders.add(dir)
    saveFolders(folders.toList())
    return true
}

/** Sets whether the library scans folder [key] with its subfolders; returns the new setting. */
internal fun updateFolderSetting(editor: Ps1SettingsEditor, key: String, recursive: Boolean): Boolean {
    editor.update { copy(recursiveFolders = if (recursive) (recursiveFolders - key) + key else recursiveFolders - key) }
    Ps1Library.rescan.value++
    return recursive
}

/** The library folders: one subfolders switch per folder, remove, and add through the folder picker. */
@Composable
internal fun LibraryFolders(editor: Ps1SettingsEditor) {
    val ctx = LocalContext.current
    val romsDirs = MainActivityRuntime.romsDirs.value
    val folders = remember(romsDirs) { romsDirs.toMutableStateList() }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        addFolder(folders, ctx, uri)
    }
    Column {
        Text(str("library.folders.title"), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp))
        folders.forEach { dir ->
            val name = Uri.parse(dir).let { it.lastPathSegment ?: dir }.substringAfterLast(':')
            SettingToggleRow(name, dir in editor.value.recursiveFolders, str("library.folders.recursive")) {
                updateFolderSetting(editor, dir, it)
            }
            Ps1ActionRow(str("library.folders.remove").replace("%s", name), "folder-remove:$dir") {
                editor.update { copy(recursiveFolders = recursiveFolders - dir) }
                folders.remove(dir)
                saveFolders(folders.toList())
            }
        }
        Ps1ActionRow(str("library.folders.add"), "folder-add", str("library.folders.add.note")) { picker.launch(null) }
    }
}
