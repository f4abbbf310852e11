package com.ralrevio.common.datatypes;

/**
 * Immutable representation of a weight (a mass), kept in kilograms.
 */
public class Weight {

    private static final double LBS_PER_KG = 2.20462262185;

    private final double kg;

    private Weight(double kg) {
        this.kg = kg;
    }

    public static Weight fromKg(double kg) {
        return new Weight(kg);
    }

    /** From hectograms (tenths of a kilogram). */
    public static Weight fromHg(double hg) {
        return new Weight(hg_to_kg(hg));
    }

    public double asKg() {
        return kg;
    }

    public double asHg() {
        return kg_to_hg(kg);
    }

    public static double hg_to_kg(double hg) {
        return hg / 10.0;
    }

    public static double kg_to_hg(double kg) {
        return kg * 10.0;
    }

    public static double kg_to_lbs(double kg) {
        return kg * LBS_PER_KG;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !getClass().equals(obj.getClass())) return false;
        return Double.doubleToLongBits(kg) == Double.doubleToLongBits(((Weight) obj).kg);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(kg);
    }

    @Override
    public String toString() {
        return kg + "kg";
    }
}
