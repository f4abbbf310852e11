package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;

/**
 * Start discovery response
 */
public abstract class BStartDiscoveryPacket {

    /**
     * Encodes the op code followed by the BTLE and ANT discovery result codes
     */
    public static byte[] encodeRsp(DiscoveryResult discoverResult) {
        Encoder encoder = new Encoder();
        // Op code 0 comes first, then the BTLE result byte before the ANT result byte.
        encoder.uint8(0);

        encoder.uint8(discoverResult.getResult(HardwareConnectorTypes.NetworkType.BTLE).getCode());
        encoder.uint8(discoverResult.getResult(HardwareConnectorTypes.NetworkType.ANT).getCode());

        return encoder.toByteArray();
    }
}
