package com.ralrevio.common.datatypes;

/**
 * Immutable representation of an area.
 */
public class Area {

    private final double squareMeters;

    private Area(double squareMeters) {
        this.squareMeters = squareMeters;
    }

    public static Area fromSquareMeters(double squareMeters) {
        return new Area(squareMeters);
    }

    public double asSquareMeters() {
        return squareMeters;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !getClass().equals(obj.getClass())) return false;
        return Double.doubleToLongBits(squareMeters) == Double.doubleToLongBits(((Area) obj).squareMeters);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(squareMeters);
    }

    @Override
    public String toString() {
        return squareMeters + "m2";
    }
}
