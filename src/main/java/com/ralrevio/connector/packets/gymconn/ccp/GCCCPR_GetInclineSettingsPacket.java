/*
 * Decodes the body of a get-incline-settings response into a minimum, a maximum and a step, and
 * reports them through the FEControlValueSettings getters as INCLINE values. When the response
 * code is not a success, the decoder is never touched and all three values are 0.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.fitequip.FEControl;

/**
 * The range of the incline in percent the equipment accepts: minimum, maximum and smallest step, each a sint16
 * in units of 0.1. A failed response carries none.
 */
public class GCCCPR_GetInclineSettingsPacket extends GCCCPR_Packet implements FEControl.FEControlValueSettings {

    private final double minimum;
    private final double maximum;
    private final double minimumIncrement;

    public GCCCPR_GetInclineSettingsPacket(int rspCode, Decoder decoder) {
        super(PacketType.GCCCPR_GetInclineSettingsPacket, rspCode);
        boolean hasData = GCCCP_RspCode.success(rspCode);
        // The three reads must stay in this order, because each one advances the shared decoder.
        // Each raw value is scaled by 0.1, so a raw -30 reads as -3 %.
        minimum = hasData ? decoder.sint16() * 0.1 : 0;
        maximum = hasData ? decoder.sint16() * 0.1 : 0;
        minimumIncrement = hasData ? decoder.sint16() * 0.1 : 0;
    }

    @Override
    public FEControl.FEControlValueType getFEControlValueType() {
        return FEControl.FEControlValueType.INCLINE;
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
        // Ranges are printed from the scaled values, not the raw wire numbers.
        return "GCCCPR_GetInclineSettingsPacket [" + minimum + ".." + maximum + " step " + minimumIncrement + "]";
    }
}
