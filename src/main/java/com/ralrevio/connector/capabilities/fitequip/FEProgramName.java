package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The name of the program running on the connected fitness equipment.
 */
public interface FEProgramName extends Capability {

    interface Data extends Capability.Data {
        String getFEProgramName();
    }

    interface Listener {
        void onFEProgramNameData(Data data);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    Data getFEProgramNameData();

    boolean sendReadFEProgramName();
}
