/*
 * Names eight power bands as consecutive int codes 0 to 7, in increasing order of the ranges their
 * names spell out.
 */
package com.ralrevio.cruxjni.crux.product_specific.advanced_trainer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAdvancedTrainerDiagnosticPowerLevel { 
    public static final int _001_TO_100 = 0;
	public static final int _101_TO_200 = 1;
	public static final int _201_TO_300 = 2;
	public static final int _301_TO_400 = 3;
	public static final int _401_TO_500 = 4;
	public static final int _501_TO_1000 = 5;
	public static final int _1001_TO_1500 = 6;
	public static final int _1501_PLUS = 7;

    /**
     * A source-retention marker that is dropped at compile time; it does not restrict values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAdvancedTrainerDiagnosticPowerLevelEnum {}
    
}
