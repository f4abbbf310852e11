package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The name the connected fitness equipment gives its current state.
 */
public interface FEStateName extends Capability {

    interface Data extends Capability.Data {
        String getFEStateName();
    }

    interface Listener {
        void onFEStateNameData(Data data);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    Data getFEStateNameData();

    boolean sendReadFEStateName();
}
