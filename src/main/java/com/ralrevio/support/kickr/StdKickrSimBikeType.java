/*
 * Lists the simulation bike types by numeric code, each with a display string, an aerodynamic drag
 * coefficient and a rolling resistance coefficient. fromCode turns a code back into a type and
 * returns null for an unknown code; its two-argument form returns a caller-supplied default
 * instead.
 */
package com.ralrevio.support.kickr;

import com.ralrevio.support.R;

/**
 * Bike Type (Index to set a drag coefficient)
 * 
 * <pre>
 * *      3: Mountain Bike
 * *      2: Road Bike
 * *      1: Road Bike in Drops
 * *      0: Tri Bike
 * </pre>
 */
public enum StdKickrSimBikeType {
    MOUNTAIN_BIKE(3, R.string.Mountain_bike, 0.7f, 0.0046f),
    ROAD_BIKE(2, R.string.Road_bike, 0.6f, 0.0033f),
    ROAD_BIKE_DROPS(1, R.string.Road_bike_in_drops, 0.416f, 0.0033f),
    TRI_BIKE(0, R.string.Tri_bike, 0.3457f, 0.0033f);

    /**
     * Built once from values(), so lookups do not copy the array on each call.
     */
    public static final StdKickrSimBikeType[] VALUES = values();

    private final int mCode;

    private final int nameResource;

    /**
     * Drag runs from 0.7 for MOUNTAIN_BIKE down to 0.3457 for TRI_BIKE; rolling resistance is
     * 0.0046 for MOUNTAIN_BIKE and 0.0033 for the rest.
     */
    private final float mDragCoef;

    private final float mRollingResistanceCoef;

    StdKickrSimBikeType(int code, int nameResource, float dragCoef, float rollingResistanceCoef) {
        mCode = code;
        this.nameResource = nameResource;
        mDragCoef = dragCoef;
        mRollingResistanceCoef = rollingResistanceCoef;
    }

    public int getCode() {
        return mCode;
    }

    public float getDragCoefficient() {
        return mDragCoef;
    }

    public int getNameId() {
        return nameResource;
    }

    public float getRollingResistanceCoefficient() {
        return mRollingResistanceCoef;
    }

    /**
     * E.g. fromCode(7, ROAD_BIKE) finds no type with code 7 and returns ROAD_BIKE; def may itself
     * be null.
     */
    public static StdKickrSimBikeType fromCode(int bikeTypeCode, StdKickrSimBikeType def) {
        StdKickrSimBikeType bt = fromCode(bikeTypeCode);
        if (bt != null)
            return bt;
        return def;
    }

    /**
     * Returns null instead of throwing for any code other than 0 to 3.
     */
    public static StdKickrSimBikeType fromCode(int bikeTypeCode) {
        for (StdKickrSimBikeType bt : VALUES) {
            if (bt.mCode == bikeTypeCode)
                return bt;
        }
        return null;
    }
}
