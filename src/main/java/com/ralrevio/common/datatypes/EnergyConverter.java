/*
 * Converts between mechanical and metabolic energy or power, and between joules and food Calories.
 * BODY_EFFICIENCY is the only link between the mechanical and metabolic sides, and 4184 J per
 * Calorie is the only link to Calories. Each composite method chains the primitive ones, so
 * changing either constant changes every result. For example, mechWatts_to_CalPerHr(100) gives 100
 * / 0.239005736 ≈ 418.4 metabolic W, then ×3600 ≈ 1,506,240 J per hour, then /4184 ≈ 360 Cal per
 * hour.
 */
package com.ralrevio.common.datatypes;

/**
 * Convenience class for converting energy between mechanical and metabolic values.
 */
public class EnergyConverter {

    /** Ratio of mechanical work output to metabolic energy spent. */
    public static final double BODY_EFFICIENCY = 0.239005736137667;

    ///////////////////////////////////////////////////////////////////////
    // 
    // J/hr = J/s * s/hr                  (Joules/sec * 60sec * 60min)
    // kJ/hr = W * 3.6                  
    // 
    ///////////////////////////////////////////////////////////////////////
    
    public static double watts_to_joulesPerHr(double watts) {
        return watts * 3600.0;
    }
    
    /**
     * This treats the input as food Calories (kilocalories), at 4184 J each, and returns metabolic
     * joules that have not been reduced by body efficiency.
     */
    public static double Cal_to_metabolicJoules(double Cal) {
        return Cal * 4184.0;
    }

    public static double metabolicWatts_to_CalPerHr(double WAT) {
        return metabolicJoules_to_Cal(watts_to_joulesPerHr(WAT));
    }
    
    /**
     * The input is first scaled up to what the body spends, then converted to Calories per hour.
     * With a zero input the result is zero.
     */
    public static double mechWatts_to_CalPerHr(double WAT) {
        return metabolicWatts_to_CalPerHr(mechWatts_to_metabolicWatts(WAT));
    }
    
    public static double mechWatts_to_metabolicKjoulesPerHr(double WAT) {
        return Power.watts_to_kjPerHr(mechWatts_to_metabolicWatts(WAT));
    }
    
    /**
     * Calories are converted to metabolic joules and then scaled down by BODY_EFFICIENCY.
     * mechJoules_to_Cal below applies the exact inverse chain.
     */
    public static double Cal_to_mechJoules(double calories) {
        return metabolicJoules_to_mechJoules(Cal_to_metabolicJoules(calories));
    }
    
    public static double mechJoules_to_Cal(double joules) {
        return metabolicJoules_to_Cal(mechJoules_to_metabolicJoules(joules));
    }

    /**
     * Mechanical energy divided by an efficiency below 1 is always larger than the input for a
     * positive value.
     */
    public static double mechJoules_to_metabolicJoules(double joules) {
        return joules / BODY_EFFICIENCY;
    }

    public static double metabolicJoules_to_mechJoules(double joules) {
        return joules * BODY_EFFICIENCY;
    }

    public static double metabolicJoules_to_Cal(double joules) {
        return joules / 4184.0;
    }
    
    public static double mechWatts_to_metabolicWatts(double watts) {
        return watts / BODY_EFFICIENCY;
    }
    
    public static double metabolicWatts_to_mechWatts(double watts) {
        return watts * BODY_EFFICIENCY;
    }

}
