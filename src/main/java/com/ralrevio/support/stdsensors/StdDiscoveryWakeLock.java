package com.ralrevio.support.stdsensors;

import androidx.annotation.Nullable;

public interface StdDiscoveryWakeLock {

    /**
     * An {@link StdDiscoveryWakeLock} is automatically removed once it has been active for {@link #getMaxAgeMs()}.
     * A null value means it never expires.
     *
     * @return maximum age in ms, or null.
     */
    @Nullable
    Long getMaxAgeMs();
}
