package com.selritix;

import kotlin.jvm.functions.Function0;

/**
 * Holds no state of its own and only delegates to currentPresence when invoked.
 */
public final class PresenceWatchTask implements Function0 {
    @Override
    public final Object invoke() {
        return DiscordPresence.currentPresence();
    }
}
