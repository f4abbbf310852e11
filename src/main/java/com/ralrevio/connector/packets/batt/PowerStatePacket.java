/*
 * Decodes the one-byte Battery Power State value from a Decoder and keeps it as a
 * BTLEBatteryPowerState for callers.
 */
package com.ralrevio.connector.packets.batt;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.data.BTLEBatteryPowerState;
import com.ralrevio.connector.packets.Packet;

/**
 * The Battery Power State characteristic: one byte of two-bit fields, read by
 * {@link BTLEBatteryPowerState}.
 */
public class PowerStatePacket extends Packet {

    private final BTLEBatteryPowerState powerState;

    public PowerStatePacket(Decoder decoder) {
        super(PacketType.PowerStatePacket);
        // Reads one byte at the decoder's current position; the cast to byte keeps the low eight
        // bits for the BTLEBatteryPowerState constructor.
        this.powerState = new BTLEBatteryPowerState((byte) decoder.uint8());
    }

    public BTLEBatteryPowerState getPowerState() {
        return powerState;
    }

    @Override
    public String toString() {
        return "PowerStatePacket [" + powerState + "]";
    }
}
