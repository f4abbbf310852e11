/*
 * Integer codes for a trainer diagnostics data type. The nested annotation is kept only in source
 * and marks int parameters that take these codes.
 */
package com.ralrevio.crux.product_specific.advanced_trainer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAdvancedTrainerDiagnosticsDataType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAdvancedTrainerDiagnosticsDataTypeEnum {
    }

    public static final int KICKR = 0;
    public static final int KICKR_BIKE = 1;
    public static final int KICKR_BIKE_SHIFT = 2;
    /**
     * NONE is 255, apart from the 0 to 2 run of named types.
     */
    public static final int NONE = 255;

}
