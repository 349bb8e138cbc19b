/*
 * Wraps a picked folder tree Uri in a session after trying to persist read access to it, and
 * checks later whether that access is still persisted.
 */
package com.selritix.core

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Games folders opened through the storage access framework, as grants kept across restarts. */
object Ps1SafAccess {
    /** A games folder's tree Uri and its grant. */
    data class Session(val treeUri: Uri)

    /** Takes a lasting read grant on a picked folder. */
    fun open(ctx: Context, treeUri: Uri): Session {
        /**
         * A failed grant is ignored and the session is still returned, so isGranted is the way to
         * find out whether access exists.
         */
        runCatching { ctx.contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        return Session(treeUri)
    }

    /** Whether the grant still holds (it is lost e.g. after a reinstall or a restored backup). */
    fun isGranted(ctx: Context, s: Session): Boolean =
        ctx.contentResolver.persistedUriPermissions.any { it.uri == s.treeUri && it.isReadPermission }
}
