/*
 * Request asking for the characteristics of one service. Its payload is just the service's bytes
 * from getBytes, and it has nothing to decode because parseMessage only ever builds response
 * types.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.connector.conn.devices.tnp.types.WFTNPServiceDefinition;

public class WFTNPMessageDiscoverCharacteristicsRequest extends WFTNPMessage {
    private final WFTNPServiceDefinition mService;

    public WFTNPMessageDiscoverCharacteristicsRequest(WFTNPServiceDefinition service) {
        mService = service;
    }

    @Override
    public byte getIdentifier() {
        return DISCOVER_CHARACTERISTICS;
    }

    @Override
    public void unpackFromNetworkData(byte[] networkData) {

    }

    @Override
    public byte[] packToNetworkData() {
        return mService.getBytes();
    }
}
