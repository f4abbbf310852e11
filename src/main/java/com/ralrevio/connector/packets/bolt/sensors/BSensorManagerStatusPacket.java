/*
 * Builds the status response for the sensor and connection managers. It writes op code 5, a scan
 * bit field, both manager state codes, and a byte that joins the pairing flag with the heart-rate
 * threshold.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.HardwareConnectorEnums;

/**
 * Encodes the sensorManager and connectionManager status
 */
public class BSensorManagerStatusPacket {

    public static byte[] encodeRsp(HardwareConnectorEnums.HardwareConnectorState connectionManagerState, boolean connectionManagerScan, HardwareConnectorEnums.HardwareConnectorState sensorManagerState,
            boolean sensorManagerScan, int percentHeartrateComparisonThreshold, boolean isCanPair) {

        // Bit 0 is connection-manager scanning and bit 1 is sensor-manager scanning, so both
        // scanning gives 3.
        int scanState = (connectionManagerScan ? 1 : 0) + (sensorManagerScan ? 2 : 0);

        Encoder encoder = new Encoder();
        encoder.uint8(5);
        encoder.uint8(scanState);
        encoder.uint8(connectionManagerState.getCode());
        encoder.uint8(sensorManagerState.getCode());
        // A negative threshold is sent as 127; with pairing supported, that byte becomes 0xFF.
        if (percentHeartrateComparisonThreshold < 0) {
            percentHeartrateComparisonThreshold = 127;
        }
        // bit 7 flags pairing support
        int percentHeartrate = isCanPair ? 0x80 : 0x00;
        percentHeartrate |= percentHeartrateComparisonThreshold;
        encoder.uint8(percentHeartrate);

        byte[] encoded = encoder.toByteArray(); 
        return encoded;
    }
}
