/*
 * Guards diagnostic exports with one atomic flag, so an overlapping caller gets BUSY instead of a
 * second run.
 */
package com.selritix

import java.util.concurrent.atomic.AtomicBoolean

/** Lets one diagnostic export run at a time. */
object DiagnosticExportGate {
    enum class Result { SUCCESS, FAILED, BUSY }

    private val running = AtomicBoolean(false)

    /** BUSY while another export runs; otherwise runs [export]: SUCCESS when it returns true. */
    suspend fun run(export: suspend () -> Boolean): Result {
        // compareAndSet claims the flag atomically; an export that throws counts as FAILED, and
        // the finally always clears the flag.
        if (!running.compareAndSet(false, true)) return Result.BUSY
        return try {
            if (runCatching { export() }.getOrDefault(false)) Result.SUCCESS else Result.FAILED
        } finally {
            running.set(false)
        }
    }
}
