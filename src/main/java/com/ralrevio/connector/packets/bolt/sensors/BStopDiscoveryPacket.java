/*
 * Encodes the stop discovery response as the single op code byte 1.
 */
package com.ralrevio.connector.packets.bolt.sensors;

/**
 * Stop discovery response
 */
public abstract class BStopDiscoveryPacket {

    public static byte[] encodeRsp() {
        return new byte[] { 1 };
    }
}
