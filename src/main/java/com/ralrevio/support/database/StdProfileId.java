/*
 * Immutable pair of a config profile id and a sensor profile id, compared by value so it can key
 * hash-based maps and sets.
 */
package com.ralrevio.support.database;

import java.util.Objects;

public class StdProfileId {

    public final int cfgProfileId;

    public final int sensorProfileId;

    public StdProfileId(int cfgProfileId, int sensorProfileId) {
        this.cfgProfileId = cfgProfileId;
        this.sensorProfileId = sensorProfileId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;
        StdProfileId that = (StdProfileId) o;
        return cfgProfileId == that.cfgProfileId && sensorProfileId == that.sensorProfileId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cfgProfileId, sensorProfileId);
    }
}
