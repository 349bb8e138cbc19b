/*
 * Runs the given suspend block directly in the calling coroutine, inlined.
 */
package com.selritix.runtime

internal suspend inline fun runTask(task: suspend () -> Unit) = task()
