/*
 * Declares a capability for sending an activity type id, with listeners told when the activity
 * type changes.
 */
package com.ralrevio.connector.capabilities.tickrx;

import com.ralrevio.connector.capabilities.Capability;

public interface Tickrx extends Capability {

    interface Listener {
        void onActivityTypeChanged();
    }

    void addListener(Listener listener);

    boolean sendSetActivityType(int activityTypeId);

    void removeListener(Listener listener);
}
