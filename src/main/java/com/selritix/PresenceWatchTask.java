package com.selritix;

import unnamed.ButtonStyle;

/**
 * Holds no state of its own and only delegates to runWatch when invoked.
 */
public final class PresenceWatchTask implements ButtonStyle {
    @Override
    public final Object invoke() {
        return DiscordPresence.runWatch();
    }
}
