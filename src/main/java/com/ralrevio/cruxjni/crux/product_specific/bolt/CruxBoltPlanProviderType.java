/*
 * Defines the provider codes as int constants, an array holding all of them, and a lookup that
 * turns a code back into its name.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltPlanProviderType {
    /**
     * The codes are not contiguous: 4 is not used, and UNKNOWN is 255.
     */
    public final static int WAHOO_BUILT_IN = 0;
    public final static int TRAINING_PEAKS = 1;
    public final static int TODAYS_PLAN = 2;
    public final static int SD_FOLDER = 3;
    public final static int WAHOO = 5;
    public final static int TRAINER_ROAD = 6;
    public final static int TODAY_PLAN_WORLD_TOUR = 7;
    @SuppressWarnings("SpellCheckingInspection") public final static int FITNESS_APP_ID = 8;
    @SuppressWarnings("SpellCheckingInspection") public final static int NEXT = 9;
    public final static int UNKNOWN = 255;

    /**
     * Holds all ten codes in ascending order, so callers can iterate over them without depending
     * on the gaps.
     */
    public final static int[] VALUES = {WAHOO_BUILT_IN, TRAINING_PEAKS, TODAYS_PLAN, SD_FOLDER, WAHOO, TRAINER_ROAD, TODAY_PLAN_WORLD_TOUR, FITNESS_APP_ID, NEXT, UNKNOWN};

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltPlanProviderTypeEnum { }

    /**
     * Returns the constant's name. A value of 255 gives UNKNOWN, while an unlisted value such as 4
     * gives UNKNOWN_4.
     */
    public static String toString(@CruxBoltPlanProviderTypeEnum int t) {
        switch(t) {
            case WAHOO_BUILT_IN : return "WAHOO_BUILT_IN";
            case TRAINING_PEAKS: return "TRAINING_PEAKS";
            case TODAYS_PLAN: return "TODAYS_PLAN";
            case SD_FOLDER : return "SD_FOLDER";
            case WAHOO: return "WAHOO";
            case TRAINER_ROAD: return "TRAINER_ROAD";
            case TODAY_PLAN_WORLD_TOUR: return "TODAY_PLAN_WORLD_TOUR";
            case NEXT: return "NEXT";
            case FITNESS_APP_ID: return "FITNESS_APP_ID";

            case UNKNOWN : return "UNKNOWN";
            default: return "UNKNOWN_" + t;
        }
    }
}
