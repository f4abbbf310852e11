package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;

/**
 * A read only Circle data type.
 */
public class Circle {
    
    private static final String TAG = "Circle";
    
    /**
     * Must stay declared above ZERO, because constructing ZERO increments this counter during
     * static initialisation.
     */
    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);
    
    private static final DecimalFormat DF2 = new DecimalFormat("#.00");

    /**
     * Convert circumference to radius.
     */
    public static Circle fromCircumference(Distance circumference) {
        return fromCircumferenceM(circumference.asM());
    }

    /**
     * Convert circumference in M to radius.
     */
    public static Circle fromCircumferenceM(double circumferenceM) {
        // radius = circumference / (2 pi). Example: 2.096 m -> about 0.3336 m.
        return new Circle(circumferenceM / (Math.PI * 2));
    }
    
    /**
     * Convert Diameter Distance to radius.
     */
    public static Circle fromDiameter(Distance diameter) {
        return new Circle(diameter.asM() / 2);
    }
    
    /**
     * Convert Diameter in Meters to radius.
     */
    public static Circle fromDiameterM(double diameterM) {
        return new Circle(diameterM / 2);
    }
    
    /**
     * Create a Circle from a radius Distance.
     * @param radius
     * @return the Circle
     */
    public static Circle fromRadius(Distance radius) {
        return new Circle(radius.asM());
    }
    
    /**
     * Create a Circle from a radius in meters.
     * @param radiusM
     * @return the Circle
     */
    public static Circle fromRadius(double radiusM) {
        return new Circle(radiusM);
    }
    
    /**
     * Circle representing no circle.
     */
    public static final Circle ZERO = fromRadius(0.0);
    
    private Circle(double radiusM) {
        sAllocCounter.increment();
        this.radiusMeters = radiusM;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!getClass().equals(obj.getClass())) return false;
        Circle other = (Circle) obj;
        // Bit-pattern comparison: -0.0 and 0.0 differ and NaN equals NaN, matching hashCode.
        if (Double.doubleToLongBits(radiusMeters) != Double.doubleToLongBits(other.radiusMeters)) return false;
        return true;
    }
    
    /**
     * @return the circular Area
     */
    public Area getArea() {
        return Area.fromSquareMeters(Math.PI * radiusMeters * radiusMeters);
    }
    
    /**
     * @return the circular Area as Square Meters
     */
    public double getAreaM2() {
        return Math.PI * radiusMeters * radiusMeters;
    }
    
    /**
     * @return the circular Circumference Distance
     */
    public Distance getCircumference() {
        double circumferenceM = getCircumferenceM();
        // This rounds to 4 decimal places (0.1 mm), removing float drift from the circumference ->
        // radius -> circumference round trip. getCircumferenceM is not rounded. Example:
        // 2.0960000000000003 -> 2.096.
        circumferenceM = Math.round(circumferenceM * 10000) / 10000.0;
        return Distance.fromMeters(circumferenceM);
    }
    
    /**
     * @return the circular Circumference in Meters
     */
    public double getCircumferenceM() {
        return Math.PI * 2 * radiusMeters;
    }
    
    /**
     * @return the circular Diameter as Distance
     */
    public Distance getDiameter() {
        return Distance.fromMeters(2 * radiusMeters);
    }
    
    /**
     * @return the circular Diameter in Meters
     */
    public double getDiameterM() {
        return 2 * radiusMeters;
    }
    
    /**
     * @return the circular Radius as Distance
     */
    public Distance getRadius() {
        return Distance.fromMeters(radiusMeters);
    }

    /**
     * @return the circular Radius in Meters
     */
    public double getRadiusM() {
        return radiusMeters;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(radiusMeters);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
    
    @Override
    public String toString() {
        // The shared DecimalFormat is not thread-safe, so access is serialised on it.
        synchronized(DF2) {
            return DF2.format(radiusMeters) + " meters (radius)";
        }
    }

    private final double radiusMeters;
}
