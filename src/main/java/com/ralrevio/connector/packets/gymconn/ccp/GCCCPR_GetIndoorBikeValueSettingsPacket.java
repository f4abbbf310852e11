/*
 * Decodes a get-indoor-bike-settings response into ranges for wind speed, grade, rolling
 * resistance and wind resistance, exposed through plain getters. Unlike the single-value settings
 * packets, this one does not implement FEControlValueSettings, so callers read each field by its
 * own getter. On a failed response code nothing is read and every field stays 0.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;

/**
 * The ranges of the indoor bike simulation settings, in the units of
 * {@link GCCCPR_SetValuePacket}: wind speed (minimum, maximum, step; sint16 in 0.001 m/s), grade
 * (minimum, maximum, step; sint16 in 0.01 %), rolling resistance (minimum, maximum; uint8 in
 * 0.0001) and wind resistance (minimum, maximum; uint8 in 0.01 kg/m). A failed response carries
 * none.
 */
public class GCCCPR_GetIndoorBikeValueSettingsPacket extends GCCCPR_Packet {

    private final double minWindSpeed, maxWindSpeed, windSpeedIncrement;
    private final double minGrade, maxGrade, gradeIncrement;
    private final double minCoeffRollRes, maxCoeffRollRes;
    private final double minCoeffWind, maxCoeffWind;

    public GCCCPR_GetIndoorBikeValueSettingsPacket(int rspCode, Decoder decoder) {
        super(PacketType.GCCCPR_GetIndoorBikeValueSettingsPacket, rspCode);
        boolean hasData = GCCCP_RspCode.success(rspCode);
        // The ten reads follow the wire order: six sint16 values, then four uint8 values, 16 bytes
        // in all. For example, a raw wind speed of -2500 becomes -2.5 m/s, and a raw grade of 150
        // becomes 1.5 %.
        minWindSpeed = hasData ? decoder.sint16() * 0.001 : 0;
        maxWindSpeed = hasData ? decoder.sint16() * 0.001 : 0;
        windSpeedIncrement = hasData ? decoder.sint16() * 0.001 : 0;
        minGrade = hasData ? decoder.sint16() * 0.01 : 0;
        maxGrade = hasData ? decoder.sint16() * 0.01 : 0;
        gradeIncrement = hasData ? decoder.sint16() * 0.01 : 0;
        // The coefficients are unsigned bytes, so rolling resistance can only span 0 to 0.0255,
        // and wind resistance 0 to 2.55 kg/m. A raw 40 gives a rolling resistance of 0.004.
        minCoeffRollRes = hasData ? decoder.uint8() * 0.0001 : 0;
        maxCoeffRollRes = hasData ? decoder.uint8() * 0.0001 : 0;
        minCoeffWind = hasData ? decoder.uint8() * 0.01 : 0;
        maxCoeffWind = hasData ? decoder.uint8() * 0.01 : 0;
    }

    public double getMinimumWindSpeedSetting() {
        return minWindSpeed;
    }

    public double getMaximumWindSpeedSetting() {
        return maxWindSpeed;
    }

    public double getMinimumWindSpeedIncrement() {
        return windSpeedIncrement;
    }

    public double getMinimumGradeSetting() {
        return minGrade;
    }

    public double getMaximumGradeSetting() {
        return maxGrade;
    }

    public double getMinimumGradeIncrement() {
        return gradeIncrement;
    }

    public double getMinimumCoeffRollResSetting() {
        return minCoeffRollRes;
    }

    public double getMaximumCoeffRollResSetting() {
        return maxCoeffRollRes;
    }

    public double getMinimumCoeffWindSetting() {
        return minCoeffWind;
    }

    public double getMaximumCoeffWindSetting() {
        return maxCoeffWind;
    }

    @Override
    public String toString() {
        // Only the wind and grade bounds are printed; the steps and both coefficient ranges are
        // left out.
        return "GCCCPR_GetIndoorBikeValueSettingsPacket [wind=" + minWindSpeed + ".." + maxWindSpeed
                + " grade=" + minGrade + ".." + maxGrade + "]";
    }
}
