/*
 * Holds Compose state for the friends-service connection and feeds the service the presence
 * string. connect runs the service calls in an IO coroutine. It moves status from Disconnected
 * through Connecting to Connected, or back to Disconnected with the error message.
 * startPresenceWatch starts at most one main-thread collector that pushes each new value into
 * presence and to the service. connect also sends the last known presence once connected.
 */
package com.selritix

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import com.selritix.runtime.MainActivityRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import signin.FriendsService

/** The friends service connection and the rich presence that tells it which game is running. */
object DiscordPresence {
    enum class Status { Disconnected, Connecting, Connected }

    val status = mutableStateOf(Status.Disconnected)
    val friends = mutableStateOf<List<FriendsService.Friend>>(emptyList())
    /** The presence shown to friends: the running game's title, or null. */
    val presence = mutableStateOf<String?>(null)
    val error = mutableStateOf<String?>(null)
    private var connectJob: Job? = null
    private var watch: Job? = null

    val available: Boolean get() = BuildConfig.DISCORD_INTEGRATION_ENABLED && FriendsService.available

    fun connect() {
        // A second connect while Connecting or Connected is ignored.
        if (!available || status.value != Status.Disconnected) return
        status.value = Status.Connecting
        error.value = null
        connectJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                FriendsService.connect()
                val list = FriendsService.friends()
                // If cancel ran in the meantime, this throws, so the Disconnected state set by
                // cancel is not overwritten by Connected.
                ensureActive()
                FriendsService.setPresence(presence.value)
                friends.value = list
                status.value = Status.Connected
            } catch (e: Exception) {
                // On cancellation this rethrows, so a cancelled attempt records no error.
                ensureActive()
                FriendsService.disconnect()
                error.value = e.message
                status.value = Status.Disconnected
            }
        }
    }

    /** Stops a pending connect. */
    fun cancel() {
        connectJob?.cancel()
        disconnect()
    }

    fun disconnect() {
        FriendsService.disconnect()
        friends.value = emptyList()
        status.value = Status.Disconnected
    }

    /** Follows the running game into [presence] and the service, while the integration is built in. */
    fun startPresenceWatch() {
        // A non-null job marks the watch as started, so repeated calls add no second collector.
        if (!BuildConfig.DISCORD_INTEGRATION_ENABLED || watch != null) return
        val task = PresenceWatchTask()
        watch = CoroutineScope(Dispatchers.Main).launch {
            // snapshotFlow emits again when the snapshot state read inside changes, and only
            // values that differ from the last one.
            snapshotFlow { task.invoke() as String? }.collect {
                presence.value = it
                FriendsService.setPresence(it)
            }
        }
    }

    /** The presence for now: the current game's title while it runs. */
    @JvmStatic
    fun currentPresence(): String? =
        MainActivityRuntime.currentGame.value?.title?.takeIf { MainActivityRuntime.eState.value == EmuState.RUNNING }
}
