/*
 * Lists the shifting configuration codes, names them for logging, and checks whether a
 * configuration accepts a given front chainring count. supportsFrontCogCount uses toString only to
 * build its log message.
 */
package com.ralrevio.crux.product_specific.kickr_bike;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The shifting configuration type.
 */
public class CruxKickrBikeShiftingCfgType {

    @NonNull
    private static final String TAG = "CruxKickrBikeShiftingCfgType";

    public static final int SHIMANO = 0;
    public static final int SHIMANO_DI2_SYNCHRO = 1;
    public static final int SRAM_ETAP = 2;
    public static final int SRAM_MECHANICAL = 3;
    public static final int CAMPAGNOLO = 4;
    public static final int UNKNOWN = 255;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxKickrBikeShiftingCfgTypeEnum {}

    @NonNull
    public static String toString(final @CruxKickrBikeShiftingCfgTypeEnum int shiftingCfgType) {
        switch (shiftingCfgType) {
            case SHIMANO: return "SHIMANO";
            case SHIMANO_DI2_SYNCHRO: return "SHIMANO_DI2_SYNCHRO";
            case SRAM_ETAP: return "SRAM_ETAP";
            case SRAM_MECHANICAL: return "SRAM_MECHANICAL";
            case CAMPAGNOLO: return "CAMPAGNOLO";
            case UNKNOWN: return "UNKNOWN";
        }
        // Reached only when no case matched, since every case returns. Unknown codes are logged
        // and named UNKNOWN_ plus the number, while 255 itself returns plain UNKNOWN.
        Logger2.logUnexpected(shiftingCfgType);
        return "UNKNOWN_" + shiftingCfgType;
    }

    /**
     * Allowed counts per type are 0 to 3 for SHIMANO and CAMPAGNOLO, exactly 2 for
     * SHIMANO_DI2_SYNCHRO, and 0 to 2 for both SRAM types. For example, SRAM_ETAP with 3 returns
     * false and SHIMANO with 3 returns true. UNKNOWN and any unlisted code fall to the default
     * branch, which logs and returns false.
     */
    public static boolean supportsFrontCogCount(@CruxKickrBikeShiftingCfgType.CruxKickrBikeShiftingCfgTypeEnum int shiftingCfgType, int frontCogCount) {
        switch (shiftingCfgType) {
            case CruxKickrBikeShiftingCfgType.SHIMANO:
            case CruxKickrBikeShiftingCfgType.CAMPAGNOLO:
                return frontCogCount >= 0 && frontCogCount <= 3;
            case CruxKickrBikeShiftingCfgType.SHIMANO_DI2_SYNCHRO:
                return frontCogCount == 2;
            case CruxKickrBikeShiftingCfgType.SRAM_ETAP:
            case CruxKickrBikeShiftingCfgType.SRAM_MECHANICAL:
                return frontCogCount >= 0 && frontCogCount <= 2;
            default:
                Log.d(TAG, "unsupported shifting cfg type " + CruxKickrBikeShiftingCfgType.toString(shiftingCfgType) + "for cogCount: " + frontCogCount);
                return false;
        }
    }
}
