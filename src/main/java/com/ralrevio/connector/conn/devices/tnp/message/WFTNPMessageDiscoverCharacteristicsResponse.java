/*
 * Decodes the reply to a characteristic discovery: a 16-byte service UUID followed by one record
 * per characteristic. Each record becomes a definition tied to the decoded service, with its
 * property-flag bits turned into property indexes. A decoding error sets error code 8 and keeps
 * whatever was collected before the failure.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPServiceDefinition;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class WFTNPMessageDiscoverCharacteristicsResponse extends WFTNPMessage {
    private static final String TAG = "WFTNPMessageDiscoverCharacteristicsResponse";

    /**
     * Package-visible and never cleared, so a second unpack call appends to the characteristics
     * from the first.
     */
    List<WFTNPCharacteristicDefinition> mCharacteristics = new Array<>();
    private WFTNPServiceDefinition mService;

    public List<WFTNPCharacteristicDefinition> getCharacteristics() {
        return mCharacteristics;
    }

    public WFTNPServiceDefinition getService() {
        return mService;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("WFTNPMessageDiscoverServicesResponse [ ");

        if (mService != null) {
            sb.append("service=");
            sb.append(mService.getUuidString());
            sb.append(", ");
        }

        sb.append("characteristics=");
        for (WFTNPCharacteristicDefinition characteristic : mCharacteristics) {
            sb.append(characteristic.getUuidString());
            sb.append(", ");
        }

        sb.append(" ]");
        return sb.toString();
    }

    @Override
    public byte getIdentifier() {
        return DISCOVER_CHARACTERISTICS;
    }

    @Override
    public void unpackFromNetworkData(byte[] networkData) {
        Log.d(TAG, "unpackFromNetworkData", encodedHexStringFromByteArray(networkData, true));

        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(networkData.length);
            byteBuffer.put(networkData);

            ((Buffer) byteBuffer).clear();

            // A payload shorter than 16 bytes makes this get throw, which ends in error code 8
            // with no service set.
            byte[] serviceUuidBytes = new byte[UUID_LENGTH];
            byteBuffer.get(serviceUuidBytes);
            String serviceUuid = formatUuid(encodedHexStringFromByteArray(serviceUuidBytes, false));
            mService = new WFTNPServiceDefinition(serviceUuidBytes, serviceUuid );

            WFTNPServiceDefinition service = getService();
            if (service == null) {
                Log.e(TAG, "unpackFromNetworkData no service definition");
                setErrorCode(8);
                return;
            }

            // Each characteristic is a 16-byte UUID followed by one property-flags byte
            while (byteBuffer.remaining() > UUID_LENGTH) {
                byte[] uuidBytes = new byte[UUID_LENGTH];
                byteBuffer.get(uuidBytes);
                String uuid = formatUuid(encodedHexStringFromByteArray(uuidBytes, false));

                WFTNPCharacteristicDefinition characteristic;
                characteristic = new WFTNPCharacteristicDefinition(uuidBytes, uuid, service);
                byte properties = byteBuffer.get();

                // Only the three low bits are read. Bits 0, 1 and 2 add properties 0, 1 and 2, so
                // 0x05 gives properties 0 and 2, and higher bits are dropped.
                if ((properties & 0x01) != 0) {
                    characteristic.addProperty(0);
                }
                if ((properties & 0x02) != 0) {
                    characteristic.addProperty(1);
                }
                if ((properties & 0x04) != 0) {
                    characteristic.addProperty(2);
                }
                Log.d(TAG, "unpackNetworkData adding new characteristic for service", service, characteristic);
                mCharacteristics.add(characteristic);
            }
        } catch (Exception ex) {
            Log.e(TAG, "unpackFromNetworkData", ex);
            ex.printStackTrace();
            setErrorCode(8);
        }
    }

    @Override
    public byte[] packToNetworkData() {
        return null;
    }
}
