package com.ralrevio.connector.packets.dwe;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Environment data of a device: a flags byte, then the fields its bits announce, in bit order.
 * Bit 0: temperature, sint16 in 0.01 degC. Bit 1: pressure, uint32 in 0.1 Pa. The units are those
 * of the Environmental Sensing service.
 */
public class DWE_Packet extends Packet {

    private final Double temperatureDegC;
    private final Double pressureNpM2;

    public DWE_Packet(Decoder decoder) {
        super(PacketType.DWE_Packet);
        int flags = decoder.uint8();
        temperatureDegC = (flags & 0x1) != 0 ? decoder.sint16() / 100.0 : null;
        pressureNpM2 = (flags & 0x2) != 0 ? decoder.uint32() / 10.0 : null;
    }

    /** @return the temperature, or null if the packet has none */
    public Double getTemperatureDegC() {
        return temperatureDegC;
    }

    /** @return the pressure in N/m2 (Pa), or null if the packet has none */
    public Double getPressureNpM2() {
        return pressureNpM2;
    }

    @Override
    public String toString() {
        return "DWE_Packet [temperatureDegC=" + temperatureDegC + ", pressureNpM2=" + pressureNpM2 + "]";
    }
}
