package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * Sends readings of other sensors to the connected fitness equipment, for it to show.
 */
public interface FESensorInput extends Capability {

    boolean sendHeartrate(int bpm);

    boolean sendCadence(int cadence);

    boolean sendHeartrateCadence(int bpm, int cadence);
}
