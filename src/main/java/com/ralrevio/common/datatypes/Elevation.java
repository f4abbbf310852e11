package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.Log;

/**
 * Utility class for coping with elevation.
 */
public class Elevation {

    private static final String TAG = "Elevation";

    /**
     * A is the reciprocal of oneOverA, TbOverLb equals Tb / Lb (293.15 / -0.0065 = -45100) and
     * LbOverTb is its reciprocal, so the two pressure formulas below invert each other.
     */
    private static final double oneOverA = 5.255849315768088;
    private static final double A = 0.19026420658596457;
    private static final double TbOverLb = -45100.0;

    public static final double DEFAULT_STD_PRESSURE_NpM2 = 101325;

    /**
     * @return elevation in meters
     */
    public static double calcElevationFromPressure(double presNpM2) {
        return calcElevationFromPressure(presNpM2, DEFAULT_STD_PRESSURE_NpM2);
    }

    public static double calcElevationFromPressure(double presNpM2, double stdPresNpM2) {
        // Returns 0 when presNpM2 equals stdPresNpM2, and a positive height for lower pressure,
        // because TbOverLb is negative.
        double answer = TbOverLb * (Math.pow(presNpM2 / stdPresNpM2, A) - 1.0);
        return answer;
    }

    /**
     * Calculates the theoretical standard pressure [N/m^2] at a given elevation [m].
     * Falls back to {@link #DEFAULT_STD_PRESSURE_NpM2} if the result is not above 1.
     *
     * @return standard pressure [N/m^2]
     */
    public static double calcStandardPressure(double presNpM2, double elevationM) {
        // This inverts calcElevationFromPressure. At elevation 0, b is 1 and the result is
        // presNpM2 itself.
        final double b = LbOverTb * elevationM + 1.0;
        final double exponent = oneOverA;
        final double c = Math.pow(b, exponent);
        final double d = (presNpM2 / c);
        // A zero, negative or NaN pressure fails this test and falls back to the default, since
        // NaN > 1 is false.
        final double answer = (d > 1) ? d : DEFAULT_STD_PRESSURE_NpM2;

        return answer;
    }

    private static final double LbOverTb = -2.2172949002217295e-05;

    public static float fit_to_m(int elevation_fit) {
        if (elevation_fit < 0 || elevation_fit > 65535) {
            Log.e(TAG, "fit_to_m invalid elevation_fit=" + elevation_fit);
            return 0;
        }

        // 65535 is treated as "no value" and returns 0, the same as out-of-range input.
        if (elevation_fit == 65535) return 0;

        // Scale 5 with offset 500 m, so 2500 gives 0 m and 0 gives -500 m.
        float elevationM = (elevation_fit / 5.0f) - 500.0f;
        return elevationM;
    }

    public static float fit_ascent_to_m(int ascent_fit) {
        if (ascent_fit < 0 || ascent_fit > 65535) {
            Log.e(TAG, "fit_ascent_to_m invalid ascent_fit=" + ascent_fit);
            return 0;
        }

        if (ascent_fit == 65535) return 0;

        // Ascent is passed through unscaled, one unit per meter.
        return ascent_fit;
    }

    private static final double R = 8.31432; // universal gas constant (N*m) / (mol * deg K)
    private static final double g0 = 9.8066; //  MSL gravitational acceleration (m / s^2)
    private static final double M = 0.0289644; //   Molar mass of dry air (kg / mol)

    private static final double Lb = -0.0065; //   Standard temperature lapse rate ( oK / m )
    private static final double Tb = 293.15; //   Standard temperature at MSL ( oK )

}
