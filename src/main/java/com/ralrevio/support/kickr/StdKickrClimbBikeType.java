/*
 * Maps a KICKR Climb's reported hub height or wheelbase, or a stored id, to a bike type that
 * carries its measurements and a display string resource. Lookups scan VALUES in order and take
 * the first type within a tolerance. Unmatched measurements fall back to CUSTOM_BIKE, and a
 * missing measurement or unknown id gives UNKNOWN.
 */
package com.ralrevio.support.kickr;

import com.ralrevio.support.R;

/**
 * KICKR Climb bike types with their hub height (meters) and wheelbase (millimeters).
 * 
 * CUSTOM_BIKE is used when the measurements match no known type, UNKNOWN when no measurement is available.
 */
public enum StdKickrClimbBikeType {
    
    ROAD_700C(3, .3400f, 1005, R.string.climb_bt_road_700c),
    ROAD_24(4, .3008f, 946, R.string.climb_bt_road_24),
    ROAD_650B(5, .3510f, 1052, R.string.climb_bt_road_650b),
    ROAD_650C(6, .3107f, 952, R.string.climb_bt_road_650c),
    
    MTB_24(7, .3107f, 987, R.string.climb_bt_mtb_24),
    MTB_26(8, .3400f, 1085, R.string.climb_bt_mtb_26),
    MTB_29(9, .3702f, 1110, R.string.climb_bt_mtb_29),
    MTB_650B(10, .3510f, 1101, R.string.climb_bt_mtb_650b),
    
    KICKR_SNAP(2, .3900f, 1005, R.string.climb_bt_snap),
    
    CUSTOM_BIKE(1, 0, 0, R.string.climb_bt_custom),
    UNKNOWN(0, 0, 0, R.string.climb_bt_unknown);

    /**
     * Only these eight road and MTB types are searched, so KICKR_SNAP, CUSTOM_BIKE and UNKNOWN are
     * never returned from a match. Array order settles shared values: 0.3400 m yields ROAD_700C
     * before MTB_26, and 0.3107 m yields ROAD_650C before MTB_24.
     */
    public static final StdKickrClimbBikeType[] VALUES = {
            ROAD_700C,
            ROAD_24,
            ROAD_650B,
            ROAD_650C,
            
            MTB_24,
            MTB_26,
            MTB_29,
            MTB_650B,
    };
    
    /**
     * Numeric id matched by fromId.
     */
    private final int mID;

    private final float mHubHeightM;

    private final int mWheelbaseMM;

    private final int mNameId;

    StdKickrClimbBikeType(int id, float hubHeightM, int wheelbaseMM, int nameId) {
        mID = id;
        mHubHeightM = hubHeightM;
        mWheelbaseMM = wheelbaseMM;
        mNameId = nameId;
    }

    public int getId() {
        return mID;
    }

    /**
     * @return The Hub Height for the bike type in meters.
     */
    public float getHubHeight() {
        return mHubHeightM;
    }

    public int getNameId() {
        return mNameId;
    }

    /**
     * @return The Wheel Base for the bike type in millimeters.
     */
    public int getWheelbase() {
        return mWheelbaseMM;
    }

    /**
     * Null input gives UNKNOWN, which is kept apart from CUSTOM_BIKE for a value that matches
     * nothing.
     */
    public static StdKickrClimbBikeType fromHubHeight(Float hubHeight) {
        if (hubHeight == null) {
            return UNKNOWN;
        }
        
        for (StdKickrClimbBikeType bt : VALUES) {
            if (bt.mHubHeightM == hubHeight)
                return bt;

            // Accepts heights strictly within 0.01 m of the type's height; e.g. 0.345 matches
            // ROAD_700C because 0.335 < 0.3400 < 0.355.
            if ((hubHeight - 0.01) < bt.mHubHeightM && (hubHeight + 0.01) > bt.mHubHeightM)
                return bt;
        }
        return CUSTOM_BIKE;
    }

    public static StdKickrClimbBikeType fromWheelbase(Integer wheelBase) {
        if (wheelBase == null) {
            return UNKNOWN;
        }
        
        for (StdKickrClimbBikeType bt : VALUES) {
            if (bt.mWheelbaseMM == wheelBase)
                return bt;

            // Tolerance is strictly under 8 mm; e.g. 1000 matches ROAD_700C (992 < 1005 < 1008),
            // and 1100 skips MTB_26 (1085) and MTB_29 (1110) to match MTB_650B (1101).
            if ((wheelBase - 8) < bt.mWheelbaseMM && (wheelBase + 8) > bt.mWheelbaseMM)
                return bt;
        }
        return CUSTOM_BIKE;
    }

    /**
     * Searches only VALUES, so any id outside the eight listed types resolves to UNKNOWN.
     */
    public static StdKickrClimbBikeType fromId(int id) {
        for (StdKickrClimbBikeType bt : VALUES) {
            if (bt.mID == id)
                return bt;
        }
        return UNKNOWN;
    }
}
