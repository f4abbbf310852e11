package com.ralrevio.connector.conn.characteristics;

import android.graphics.Color;

import com.ralrevio.common.log.Log;

/**
 * Holds static helpers only; being abstract, it is never instantiated directly.
 */
public abstract class RunSmoothnessCalculator {

    private static final String TAG = "RunningSmoothnessCalculator";

    // The expected jerk cost depends linearly on speed:
    // expectedJerkCost = slope * speed + intercept.
    // The deviation from the expected jerk cost, bounded by the min and max
    // normalized jerk cost, is mapped linearly onto the smoothness range (50,150).

    private static final double MOTION_ANALYSER_EXPECTED_JERKCOST_SLOPE = 7.5;
    private static final double MOTION_ANALYSER_EXPECTED_JERKCOST_INTERCEPT = 24.4;
    private static final int MOTION_ANALYSER_MIN_NORMALIZED_JERKCOST = -20;
    private static final int MOTION_ANALYSER_MAX_NORMALIZED_JERKCOST = 20;
    private static final int MOTION_ANALYSER_MIN_SMOOTHNESS_NUMBER = 50;
    private static final int MOTION_ANALYSER_MAX_SMOOTHNESS_NUMBER = 150;

    /**
     * Speeds outside 1.5 to 9 m/s, with both bounds inclusive, yield -1 instead of a smoothness.
     */
    private static final double MIN_RUNNING_SPEED_MPS = 1.5;
    private static final double MAX_RUNNING_SPEED_MPS = 9;

    private static final RGB[] SMOOTHNESS_COLOR_SPECTRUM = {
            new RGB(255, 0, 0),
            new RGB(0, 191, 243),
            new RGB(0, 140, 42) };

    private static final double[] SMOOTHNESS_COLOR_POSITIONS = {
            0,
            0.5,
            1 };

    /**
     * Inputs are already sums of squared jerk, so only the square root is taken; a negative sum
     * gives NaN.
     */
    private static double computeVectorMag(double a, double b, double c) {
        return Math.sqrt(a + b + c);
    }

    static double calculateSmoothness(double a, double b, double c, double speedMps) {
        Log.d(TAG, "calculateSmoothness x=" + a + " y=" + b, "z=", c, "spd=", speedMps);
        if (speedMps < MIN_RUNNING_SPEED_MPS || speedMps > MAX_RUNNING_SPEED_MPS) {
            Log.w(TAG, "calculateSmoothness invalid speed " + speedMps + " expect " + MIN_RUNNING_SPEED_MPS,
                    "to", MAX_RUNNING_SPEED_MPS);
            return -1;
        }

        // At 3 m/s the expected jerk cost is 7.5 * 3 + 24.4 = 46.9. A motion power of 46.9 gives a
        // normalized cost of 20, a fraction of 1 - 20/40 = 0.5 and a smoothness of 100. A motion
        // power of 26.9 or less clamps to 150, and 66.9 or more clamps to 50.
        double motionPower = computeVectorMag(a, b, c);
        double expectedJerkCost = MOTION_ANALYSER_EXPECTED_JERKCOST_SLOPE * speedMps + MOTION_ANALYSER_EXPECTED_JERKCOST_INTERCEPT;
        double jerkCostNormalized = (motionPower - expectedJerkCost) - MOTION_ANALYSER_MIN_NORMALIZED_JERKCOST;
        double jerkMagnitudeNormalizedRange = MOTION_ANALYSER_MAX_NORMALIZED_JERKCOST - MOTION_ANALYSER_MIN_NORMALIZED_JERKCOST;

        double smoothnessFraction = 1 - (jerkCostNormalized / jerkMagnitudeNormalizedRange);
        // Clamping keeps a finite result within 50..150; NaN passes both checks unchanged.
        if (smoothnessFraction < 0) {
            smoothnessFraction = 0;
        } else if (smoothnessFraction > 1) {
            smoothnessFraction = 1;
        }

        double smoothness = MOTION_ANALYSER_MIN_SMOOTHNESS_NUMBER + ((MOTION_ANALYSER_MAX_SMOOTHNESS_NUMBER - MOTION_ANALYSER_MIN_SMOOTHNESS_NUMBER) * smoothnessFraction);
        Log.d(TAG, "calculateSmoothness smoothnessFraction=", smoothnessFraction, "smoothness=", smoothness);
        return smoothness;
    }

    /**
     * Smoothness 60..120 maps onto the three spectrum colours at stops 0, 0.5 and 1; values
     * outside clamp to the end colours. For example, 75 normalizes to 0.25, halfway between the
     * first two colours, which gives (127, 95, 121) after truncation.
     */
    public static int colorForSmoothness(double smoothness) {

        RGB color = interpolatedColorForValue(
                smoothness,
                MOTION_ANALYSER_MIN_SMOOTHNESS_COLOUR,
                MOTION_ANALYSER_MAX_SMOOTHNESS_COLOUR,
                SMOOTHNESS_COLOR_SPECTRUM,
                SMOOTHNESS_COLOR_POSITIONS);

        return color.getColorCode();
    }

    private static final int MOTION_ANALYSER_MIN_SMOOTHNESS_COLOUR = 60;
    private static final int MOTION_ANALYSER_MAX_SMOOTHNESS_COLOUR = 120;

    // Interpolate a colour spectrum for a value, using the min and max values, together with the spectrum to use
    // min and max are the lowest and highest of the ranges that the value lies in
    // spectrum is a set of colours used to define the spectrum
    // stopSets is a set of stops, 0-1, that correspond to each colour in the spectrum.
    // These stops define the points in the range that the colours lie at.
    static private RGB interpolatedColorForValue(double value, double min, double max, RGB[] spectrum, double[] stopSet) {
        // Requires max > min, and spectrum and stopSet of equal length with ascending stops.
        double normalizedValue = (value - min) / (max - min); // Is the value, normalized to (0-1) based on the range min and max. Uses a linear interpolation.
        normalizedValue = Math.max(0, normalizedValue); // Clamp the normalized value to the range (0-1)
        normalizedValue = Math.min(1, normalizedValue);

        RGB colour1 = null, colour2 = null;
        double lowerColourStop = 0;
        double upperColourStop = 0;
        double colourPositionFraction = 0;
        int index;
        // Finds the first stop at or above the value; index 0 means the value sits on the first
        // stop.
        for (index = 0; index < stopSet.length; index++) {
            upperColourStop = stopSet[index];
            if (normalizedValue <= upperColourStop) {
                // Go to the colour before this one
                break;
            }
            // Haven't found the two colours that lie at either side of the value yet, keep getting the stops corresponding to the next colour
        }

        if (index == 0) { // Value is within the first spectrum range
            return spectrum[0];
        } else if (index < stopSet.length) { // Value is outside the first spectrum range
            // Interpolate a value between the last spectrum position and it's predecessor
            colour1 = spectrum[index-1]; // Get the colour for the spectrum range to the left (colour1 is different to colour2)
            colour2 = spectrum[index]; // Get the present spectrum range colour (colour2)
            lowerColourStop = stopSet[index-1]; // The value of the nearest legend stop to the left of the present one (in the range 0-1)

            // Fraction of the way between the two surrounding stops, eg 0.75
            colourPositionFraction = (normalizedValue - lowerColourStop) / (upperColourStop - lowerColourStop);
        }
        // Reached only when the value lies above every stop. With the last stop at 1 and the clamp
        // above, the loop always breaks first.
        if (colour2 == null) { // The value is outside the last spectrum range
            return spectrum[spectrum.length - 1]; // We've been asked for a colour for values that are outside of the range of the last colour entry 
        }
        // These are the corresponding colour values that each 8-bit RGB channel needs to interpolate between
        double r1 = colour1.getR(), r2 = colour2.getR();
        double g1 = colour1.getG(), g2 = colour2.getG();
        double b1 = colour1.getB(), b2 = colour2.getB();

        // Each channel lies between its two endpoint values, so it stays within 0..255; the cast
        // truncates toward zero.
        int R = (int) (r1 + (r2 - r1) * colourPositionFraction);
        int G = (int) (g1 + (g2 - g1) * colourPositionFraction);
        int B = (int) (b1 + (b2 - b1) * colourPositionFraction);

        // Add percentage of each colour together
        return new RGB(R, G, B);
    }

    private static class RGB {

        private final int r;
        private final int g;
        private final int b;

        public RGB(int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        public int getColorCode() {
            return Color.rgb(r, g, b);
        }

        public int getB() {
            return b;
        }

        public int getG() {
            return g;
        }

        public int getR() {
            return r;
        }

    }

}
