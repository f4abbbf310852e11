/*
 * Declares a capability that reports which of the start, stop and lap session commands are
 * supported.
 */
package com.ralrevio.connector.capabilities;

import android.support.annotation.NonNull;

public interface SessionStateControl extends Capability {

    public static enum SessionStateCommandType {
        START,
        STOP,
        LAP
    }

    boolean supportsCommand(@NonNull SessionStateCommandType sessionStateCommandType);
}
