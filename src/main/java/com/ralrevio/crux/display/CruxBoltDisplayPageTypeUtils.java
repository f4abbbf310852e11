/*
 * Static checks that compare an integer bolt display page type against one fixed code per page
 * kind. Each method returns true only for an exact match, so a type can satisfy at most one check.
 */
package com.ralrevio.crux.display;

@SuppressWarnings("unused")
public class CruxBoltDisplayPageTypeUtils {

    public static boolean isLap(int pageType) {
        // Compares for equality only; no range or validity checks are made on pageType.
        return (pageType == 1);
    }

    public static boolean isElevation(int pageType) {
        return (pageType == 2);
    }

    public static boolean isMap(int pageType) {
        return (pageType == 3);
    }

    public static boolean isKickr(int pageType) {
        return (pageType == 4);
    }

    public static boolean isSegment(int pageType) {
        return (pageType == 8);
    }

    public static boolean isPlannedWorkout(int pageType) {
        return (pageType == 15);
    }

    public static boolean isElemntPedalMonitor(int pageType) {
        return (pageType == 25);
    }

    public static boolean isMultisport(int pageType) {
        return (pageType == 29);
    }

    public static boolean isHeadwind(int pageType) {
        return (pageType == 35);
    }

}
