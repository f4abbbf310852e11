package com.ralrevio.crux.data_types;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAppProfileType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAppProfileTypeEnum {
    }

    /** Standard user build */
    public static final int STD = 0;

    /** Beta user build */
    public static final int BETA = 1;

    /** Alpha user build */
    public static final int ALPHA = 2;

    /** Developer build (DEV implies ALPHA) */
    public static final int DEV = 3;

    /** Factory build */
    public static final int FACTORY = 4;

    /**
     * Returns the key name used to identify the type (e.g. "STD").
     */
    public static String getKey(int type) {
        switch (type) {
            case STD:
                return "STD";
            case BETA:
                return "BETA";
            case ALPHA:
                return "ALPHA";
            case DEV:
                return "DEV";
            case FACTORY:
                return "FACTORY";
        }

        // An unknown type is still logged as an assertion but returns a non-null name, e.g. 7
        // gives "UNKNOWN_7"; fromKey does not map such names back.
        Log.assert_(type);
        return "UNKNOWN_" + type;
    }

    /**
     * Returns the type for a key name (e.g. "STD"), or null if the key is unknown.
     */
    public static Integer fromKey(String key) {
        // A null key makes the String switch throw NullPointerException; only exact,
        // case-sensitive names give a type.
        switch (key) {
            case "STD":
                return STD;
            case "BETA":
                return BETA;
            case "ALPHA":
                return ALPHA;
            case "DEV":
                return DEV;
            case "FACTORY":
                return FACTORY;
        }
        return null;
    }

    /**
     * Returns the type as a String (e.g. "STD").
     */
    public static String toString(int type) {
        switch (type) {
            case STD:
                return "STD";
            case BETA:
                return "BETA";
            case ALPHA:
                return "ALPHA";
            case DEV:
                return "DEV";
            case FACTORY:
                return "FACTORY";
        }

        Log.assert_(type);
        return "UNKNOWN_" + type;
    }

    public static boolean isStd(int type) {
        return type == STD;
    }

    public static boolean isBetaPlus(int type) {
        // FACTORY is 4, above DEV, yet is not beta-plus, so these checks cannot be rewritten as
        // numeric comparisons like type >= BETA.
        return type == BETA || type == ALPHA || type == DEV;
    }

    public static boolean isAlphaPlus(int type) {
        return type == ALPHA || type == DEV;
    }

    public static boolean isDev(int type) {
        return type == DEV;
    }

}
