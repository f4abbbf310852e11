/*
 * Decodes a get-speed-settings response into a minimum, a maximum and a step speed, and reports
 * them as SPEED values through the FEControlValueSettings getters. When the response code is not a
 * success, the decoder is not read and all three stay 0.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.fitequip.FEControl;

/**
 * The range of the speed in km/h the equipment accepts: minimum, maximum and smallest step, each a uint16
 * in units of 0.01. A failed response carries none.
 */
public class GCCCPR_GetSpeedSettingsPacket extends GCCCPR_Packet implements FEControl.FEControlValueSettings {

    private final double minimum;
    private final double maximum;
    private final double minimumIncrement;

    public GCCCPR_GetSpeedSettingsPacket(int rspCode, Decoder decoder) {
        super(PacketType.GCCCPR_GetSpeedSettingsPacket, rspCode);
        boolean hasData = GCCCP_RspCode.success(rspCode);
        // The values are unsigned, so the readable range is 0 to 655.35 km/h and never negative.
        // The three reads must keep this order; a raw 1850 gives 18.5 km/h.
        minimum = hasData ? decoder.uint16() * 0.01 : 0;
        maximum = hasData ? decoder.uint16() * 0.01 : 0;
        minimumIncrement = hasData ? decoder.uint16() * 0.01 : 0;
    }

    @Override
    public FEControl.FEControlValueType getFEControlValueType() {
        return FEControl.FEControlValueType.SPEED;
    }

    @Override
    public double getMinimum() {
        return minimum;
    }

    @Override
    public double getMaximum() {
        return maximum;
    }

    @Override
    public Double getMinimumIncrement() {
        return minimumIncrement;
    }

    @Override
    public String toString() {
        return "GCCCPR_GetSpeedSettingsPacket [" + minimum + ".." + maximum + " step " + minimumIncrement + "]";
    }
}
