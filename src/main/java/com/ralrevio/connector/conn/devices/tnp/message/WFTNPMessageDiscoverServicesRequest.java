/*
 * Service-discovery request with no payload and nothing to decode. packToNetworkData returns null,
 * not an empty array.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

public class WFTNPMessageDiscoverServicesRequest extends WFTNPMessage {
    @Override
    public byte getIdentifier() {
        return DISCOVER_SERVICES;
    }

    @Override
    public void unpackFromNetworkData(byte[] networkData) {

    }

    @Override
    public byte[] packToNetworkData() {
        return null;
    }
}
