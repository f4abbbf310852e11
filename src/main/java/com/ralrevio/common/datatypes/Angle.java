package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;

/**
 * A read only Angle data type.
 */
public class Angle {

    private static final String TAG = "Angle";

    /**
     * Must stay declared above ZERO. Static fields initialise in source order, and the constructor
     * increments this counter while ZERO is being built.
     */
    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    /**
     * DecimalFormat is not thread-safe, so every use of this shared instance locks on it. "#.00"
     * drops the leading zero, so 0.5 prints as ".50".
     */
    private static final DecimalFormat DF2 = new DecimalFormat("#.00");

    /** 
     * Conversion factor to/from degrees to/from semicircles (used in gps coordinates). 
     */
    private static final double DEGREES_TO_FIT_SEMICIRCLES = Math.pow(2.0, 31.0) / 180.0;

    /**
     * Convert a 32-bit signed Integer semicircles value to degrees.
     * <p>
     * Invalid values are mapped to 0.
     * 
     * @param semicircles a 32-bit signed Integer semicircles
     * @return degrees value or 0.0 iff semicircles are invalid.
     */
    public static double semi_to_deg(int semicircles) {
        // Integer.MAX_VALUE is the invalid marker. Its result is the same as a real 0 semicircles,
        // so callers cannot tell the two apart. Example: 1073741824 (2^30) / (2^31 / 180) = 90.0
        // degrees.
        if (semicircles == Integer.MAX_VALUE) return 0.0;
        return semicircles / DEGREES_TO_FIT_SEMICIRCLES;
    }

    /**
     * Convert degrees value to a 32-bit signed Integer semicircles value.
     * <p>
     * Degrees value are <b>not</b> limited to +- 90 degrees and so can be wrapped.
     * 
     * @param degrees a degrees value.
     * @return a 32-bit signed Integer semicircles value.
     * @see Angle#fix180
     */
    public static int deg_to_semi(double degrees) {
        // fix180 runs first because 180 degrees would give 2^31, one past Integer.MAX_VALUE. -180
        // maps to Integer.MIN_VALUE. Math.round returns a long, and the cast narrows it to int.
        return (int) Math.round(fix180(degrees) * DEGREES_TO_FIT_SEMICIRCLES);
    }

    /**
     * 
     * @param degrees a degree
     * @return the degree fixed to +-180
     */
    public static double fix180(double degrees) {
        // The range is half-open [-180, 180), so 180 becomes -180. Example: 540 -> 180 -> -180.
        // Each pass removes one full turn, so the loop count grows with the magnitude of the
        // input.
        while (degrees < -180) {
            degrees += 360;
        }
        while (degrees >= 180) {
            degrees -= 360;
        }
        return degrees;
    }

    /**
     * 
     * @param degrees a degree
     * @return the degree fixed to 0-360
     */
    public static double fix360(double degrees) {
        // The range is half-open [0, 360). Examples: 360 -> 0 and -90 -> 270.
        while (degrees < 0) {
            degrees += 360;
        }
        while (degrees >= 360) {
            degrees -= 360;
        }
        return degrees;
    }

    /**
     * Angle representing no angle.
     */
    public static final Angle ZERO = fromDegrees(0);

    /**
     * Percent values are stored as an integer (value / 100). A value of 0x7fff means the field is invalid.
     * 
     * @param percent e.g. 50 for 50%
     * @return percent as float where e.g. 50% returns 0.50
     */
    public static float fit_grade_to_perc(int percent) {
        // 32767 (0x7fff) is the invalid marker. It maps to 0, the same as a flat grade. Example:
        // 250 -> 2.5f.
        if (percent == 32767) return 0;
        return percent / 100.0f;
    }

    /**
     * Returns the degrees as a double.
     */
    public double asDegrees() {
        return degrees;
    }

    /**
     * Returns the percent uphill.
     * <p>
     * Note that only pitch angles up to +-45.0 degrees can return +- 100 percent. 
     * 
     * @return the percent uphill as a 0-100 percent.
     * @see Angle#asPercentFraction
     */
    public double asPercent() {
        // tan is unbounded. 45 degrees gives 100 and steeper angles give more than 100. Negative
        // angles give negative percents.
        return convertDegreesToPercent(degrees);
    }

    /**
     * Returns the percent uphill as a number between 0.0 and 1.0.
     * <p>
     * Note that only pitch angles up to +-45.0 degrees can return +- 1.0. 
     * 
     * @return the percent uphill as a 0-1 float percent fraction.
     * @see Angle#asPercent
     */
    public double asPercentFraction() {
        return convertDegreesToPercentFraction(degrees);
    }

    /**
     * Returns the radians as a double.
     */
    public double asRadians() {
        return convertDegreesToRadians(degrees);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!getClass().equals(obj.getClass())) return false;
        Angle other = (Angle) obj;
        // Comparing bit patterns makes -0.0 unequal to 0.0 and NaN equal to NaN. This keeps equals
        // consistent with hashCode.
        if (Double.doubleToLongBits(degrees) != Double.doubleToLongBits(other.degrees)) return false;
        return true;
    }

    /**
     * @return a new or the identical Angle that has been fixed to be +-180
     */
    public Angle fix180() {
        // An angle already in range is returned as is, with no new allocation. The bounds match
        // the half-open range of the static fix180.
        if (degrees >= -180.0 && degrees < 180) return this;
        return fromDegrees(fix180(degrees));
    }

    /**
     * @return a new or the identical Angle that has been fixed to be 0-360
     */
    public Angle fix360() {
        if (degrees >= 0 && degrees < 360) return this;
        return fromDegrees(fix360(degrees));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(degrees);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * @return true iff the Angle is zero
     */
    public boolean isZero() {
        // This uses ==, so an Angle of -0.0 is zero here but still not equal to ZERO.
        return degrees == 0.0;
    }

    @Override
    public String toString() {
        synchronized (DF2) {
            return DF2.format(degrees) + " deg";
        }
    }

    // ====================================================================================================
    // Conversions
    // ====================================================================================================

    /**
     * Convert a degrees value into a percent value between 0-100.
     * 
     * @param degrees a degrees value in +- 90 or greater
     * @return a 0-100 percent value
     */
    public static double convertDegreesToPercent(double degrees) {
        return Math.tan(convertDegreesToRadians(degrees)) * 100;
    }

    /**
     * Convert a degrees value into a percent fraction value between 0-1.
     * 
     * @param degrees a degrees value in +- 90 or greater
     * @return a 0-1 percent value
     */
    public static double convertDegreesToPercentFraction(double degrees) {
        return convertDegreesToPercent(degrees) / 100.0;
    }

    /**
     * Convert a delta distance & elevation into a percent value.
     * 
     * @param deltaDistanceM the distance change in meters
     * @param deltaElevationM the elevation change in meters
     * @return a -100 to 100 percent value
     */
    public static double convertDeltaDistanceAndElevationToPercent(double deltaDistanceM, double deltaElevationM) {
        // A zero or negative distance returns 0 instead of dividing. The ratio is clamped to +-1,
        // which is +-100 percent. Example: 5 m climb over 50 m = 10.0.
        if (deltaDistanceM <= 0) return 0.0;
        double pct = deltaElevationM / deltaDistanceM;
        pct = Math.max(-1.0, pct);
        pct = Math.min(1.0, pct);
        return pct * 100.0;
    }

    public static double convertPercentToDegrees(double percent) {
        // This is the inverse of convertDegreesToPercent. Example: 100 percent -> atan(1) -> 45
        // degrees.
        return convertRadiansToDegrees(Math.atan(percent / 100));
    }

    /**
     * Create an Angle from the opposite and the hypotenuse.
     * 
     * @return the angle, or ZERO if the hypotenuse is 0
     */
    public static Angle fromSin(double opposite, double hypotenuse) {
        // A ratio outside -1..1 gives NaN from Math.asin, so the Angle holds NaN degrees.
        return hypotenuse == 0.0 ? ZERO : Angle.fromRadians(Math.asin(opposite / hypotenuse));
    }

    /**
     * Create an Angle from the adjacent and the hypotenuse.
     * 
     * @return the angle, or ZERO if the hypotenuse is 0
     */
    public static Angle fromCos(double adjacent, double hypotenuse) {
        // A ratio outside -1..1 gives NaN from Math.acos. Valid results lie in 0..180 degrees.
        return hypotenuse == 0.0 ? ZERO : Angle.fromRadians(Math.acos(adjacent / hypotenuse));
    }

    /**
     * Create an Angle from the opposite and the adjacent.
     * 
     * @return the angle, or ZERO if the adjacent is 0
     */
    public static Angle fromTan(double opposite, double adjacent) {
        // atan sees only the ratio, so the result always lies within -90..90. Example: (-1, -1)
        // gives 45 degrees, the same as (1, 1).
        return (adjacent == 0.0) ? ZERO : Angle.fromRadians(Math.atan(opposite / adjacent));
    }

    /**
     * @param degrees in degrees
     * @return an angle in radians
     */
    public static double deg_to_rad(double degrees) {
        return convertDegreesToRadians(degrees);
    }

    /**
     * @param radians in radians
     * @return an angle in degrees.
     */
    public static double rad_to_deg(double radians) {
        return convertRadiansToDegrees(radians);
    }

    /**
     * @param degrees to convert to radians
     * @return radians from degrees
     */
    public static double convertDegreesToRadians(double degrees) {
        return degrees * 2 * Math.PI / 360;
    }

    /**
     * @param radians to convert to degrees
     * @return degrees from radians
     */
    public static double convertRadiansToDegrees(double radians) {
        return radians * 360 / (Math.PI * 2);
    }

    /**
     * Give the pitch angle create an Angle.
     * 
     * @param degrees to convert
     * @return an Angle
     */
    public static Angle fromDegrees(double degrees) {
        return new Angle(degrees);
    }

    /**
     * Give the pitch percent (0-100) create an Angle.
     * 
     * @return an Angle
     */
    public static Angle fromPercent(double percent) {
        return new Angle(convertPercentToDegrees(percent));
    }

    /**
     * Give the pitch percent fraction (0-1) create an Angle.
     * 
     * @return an Angle
     */
    public static Angle fromPercentFraction(double percentFraction) {
        return fromPercent(percentFraction * 100.0);
    }

    /**
     * @param radians to convert
     * @return an Angle 
     */
    public static Angle fromRadians(double radians) {
        return new Angle(convertRadiansToDegrees(radians));
    }

    private Angle(double degrees) {
        sAllocCounter.increment();
        this.degrees = degrees;
    }

    private final double degrees;

}
