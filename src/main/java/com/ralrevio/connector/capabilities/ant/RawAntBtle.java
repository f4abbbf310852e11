/*
 * Declares a capability that passes raw packets to registered listeners. Each packet carries its
 * direction, its connection parameters, a transport flag, an optional characteristic type and its
 * payload bytes.
 */
package com.ralrevio.connector.capabilities.ant;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;

public interface RawAntBtle extends Capability {

    public interface Data extends Capability.Data {

        public boolean isRxMesg();

        public ConnectionParams getCp();

        public boolean isBtle();

        public Integer getCharType();

        public byte[] getPayload();
    }

    public interface Listener {

        /**
         * The current rxPacket has been received
         */
        public void onRawPacket(Data data);
    }


    public void addListener(Listener listener);

    public void removeListener(Listener listener);

}
