/*
 * Integer codes for shifting configuration types; 0 to 4 run in sequence and UNKNOWN sits apart at
 * 255.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxKickrBikeShiftingCfgType
{
    public static final int SHIMANO = 0;
    public static final int SHIMANO_DI2_SYNCHRO = 1;
    public static final int SRAM_ETAP = 2;
    public static final int SRAM_MECHANICAL = 3;
    public static final int CAMPAGNOLO = 4;
    public static final int UNKNOWN = 255;
    /**
     * Source-only marker for int parameters meant to hold these codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxKickrBikeShiftingCfgTypeEnum{}
}
