/*
 * Decodes the reply to the control features request and builds that request, op code 1 as a single
 * byte. The two feature words are read in wire order, machine then target, and exposed through the
 * FEControlFeatures interface.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.fitequip.FEControl;

/**
 * The response to op code 1: the fitness machine features and the target setting features, each
 * a uint32 of bit flags. A failed response carries neither.
 */
public class GCCCPR_GetControlFeaturesPacket extends GCCCPR_Packet implements FEControl.FEControlFeatures {

    private final long fitnessMachineFeatures;
    private final long targetSettingFeatures;

    public GCCCPR_GetControlFeaturesPacket(int rspCode, Decoder decoder) {
        super(PacketType.GCCCPR_GetControlFeaturesPacket, rspCode);
        // Both words need success and at least 8 bytes left; with 6 bytes, say, nothing is read
        // and both features stay 0.
        boolean hasData = GCCCP_RspCode.success(rspCode) && decoder.remaining() >= 8;
        // Runs before the next line, so the first uint32 read is the machine word.
        fitnessMachineFeatures = hasData ? decoder.uint32() : 0;
        targetSettingFeatures = hasData ? decoder.uint32() : 0;
    }

    public static byte[] encode() {
        return new byte[]{1};
    }

    @Override
    public long getFitnessMachineFeatures() {
        return fitnessMachineFeatures;
    }

    @Override
    public long getTargetSettingFeatures() {
        return targetSettingFeatures;
    }

    @Override
    public String toString() {
        return "GCCCPR_GetControlFeaturesPacket [machine=0x" + Long.toHexString(fitnessMachineFeatures)
                + " target=0x" + Long.toHexString(targetSettingFeatures) + "]";
    }
}
