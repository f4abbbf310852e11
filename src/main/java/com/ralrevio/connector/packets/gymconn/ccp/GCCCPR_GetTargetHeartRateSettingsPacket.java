package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.fitequip.FEControl;

/**
 * The range of the target heart rate in bpm the equipment accepts: minimum, maximum and smallest step, each a uint8
 * in units of 1.0. A failed response carries none.
 */
public class GCCCPR_GetTargetHeartRateSettingsPacket extends GCCCPR_Packet implements FEControl.FEControlValueSettings {

    private final double minimum;
    private final double maximum;
    private final double minimumIncrement;

    public GCCCPR_GetTargetHeartRateSettingsPacket(int rspCode, Decoder decoder) {
        super(PacketType.GCCCPR_GetTargetHeartRateSettingsPacket, rspCode);
        boolean hasData = GCCCP_RspCode.success(rspCode);
        minimum = hasData ? decoder.uint8() * 1.0 : 0;
        maximum = hasData ? decoder.uint8() * 1.0 : 0;
        minimumIncrement = hasData ? decoder.uint8() * 1.0 : 0;
    }

    @Override
    public FEControl.FEControlValueType getFEControlValueType() {
        return FEControl.FEControlValueType.TARGET_HEART_RATE;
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
        return "GCCCPR_GetTargetHeartRateSettingsPacket [" + minimum + ".." + maximum + " step " + minimumIncrement + "]";
    }
}
