/*
 * Decodes the reply to service discovery, whose payload is a run of 16-byte service UUIDs, into
 * service definitions with hyphenated UUID strings.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPServiceDefinition;

import java.nio.ByteBuffer;
import java.util.List;

public class WFTNPMessageDiscoverServicesResponse extends WFTNPMessage {
    private static final String TAG = "WFTNPMessageDiscoverServicesResponse";

    /**
     * Filled in place by unpack, so repeated calls append.
     */
    private List<WFTNPServiceDefinition>mServices = new Array<>();

    public List<WFTNPServiceDefinition> getServices() {
        return mServices;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("WFTNPMessageDiscoverServicesResponse [ ");
        sb.append("services=");
        for (WFTNPServiceDefinition service : mServices) {
            sb.append(service.getUuidString());
            sb.append(", ");
        }
        sb.append(" ]");
        return sb.toString();
    }

    @Override
    public byte getIdentifier() {
        return DISCOVER_SERVICES;
    }

    @Override
    public void unpackFromNetworkData(byte[] networkData) {
        // A length not divisible by 16 is logged and leaves the list empty without setting an
        // error code. A zero-length payload passes the check and also yields no services.
        if (!(networkData.length % UUID_LENGTH == 0)) {
            Log.e(TAG, "unpackFromNetworkData invalid data length, UUIDs are " + UUID_LENGTH + " bytes");
            return;
        }

        // Each step copies one 16-byte slice into its own buffer, so every definition owns a
        // separate array. A 48-byte payload yields three services in payload order.
        for (int i = 0; i <networkData.length ; i+=UUID_LENGTH) {
            ByteBuffer buffer = ByteBuffer.allocate(UUID_LENGTH);
            buffer.put(networkData, i, UUID_LENGTH);
            byte[] uuidBytes = buffer.array();
            String uuid = encodedHexStringFromByteArray(uuidBytes, false);
            WFTNPServiceDefinition serviceDefinition = new WFTNPServiceDefinition(uuidBytes, formatUuid(uuid));
            mServices.add(serviceDefinition);
        }
    }

    @Override
    public byte[] packToNetworkData() {
        return null;
    }
}
