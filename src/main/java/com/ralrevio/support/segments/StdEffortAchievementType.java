package com.ralrevio.support.segments;

import android.content.Context;

import com.garmin.fit.SegmentLeaderboardType;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgUser;

/**
 * Defines a achievement/record type for an effort.
 *
 */
public enum StdEffortAchievementType {

    /**
     * An user's personal record (PR) for a effort.
     */
    PR,

    /**
     * King/Queen of the mountain (KOM/QOM) for a effort.
     */
    KOM, // QOM for women;

    /**
     * Placeholder to mark end of list.
     */
    LAST;


    /**
     * Cached once so callers don't build a new array on each loop. It includes the LAST
     * placeholder.
     */
    public static final StdEffortAchievementType VALUES[] = values();

    public String getString(Context context) {
        return context.getString(getStringId());
    }

    public int getStringId() {
        switch (this) {
        case PR:
            return R.string.segments_target_pr;
        case KOM:
            // Read on every call, so the KOM/QOM label follows the current user setting instead of
            // being fixed per constant.
            final int genderType = StdCfgUser.getGenderType();
            if (genderType == 1) { // female
                return R.string.segments_target_qom;
            } else {
                return R.string.segments_target_kom;
            }
        default:
            // LAST has no label. 0 is not a usable string resource, so only PR and KOM should
            // reach getString.
            return 0;
        }
    }

    public static StdEffortAchievementType fromSegmentLeaderboardType(
            int segmentLeaderboardType) {
        // Maps raw FIT leaderboard numbers. Any other leaderboard kind gives null.
        switch (segmentLeaderboardType) {
        case 7: // SegmentLeaderboardType.PR
            return PR;
        case 5: // SegmentLeaderboardType.KOM
            return KOM;
        default:
            return null;
        }
    }

    public SegmentLeaderboardType getSegmentLeaderboardType() {
        switch (this) {
        case PR:
            return SegmentLeaderboardType.PR;
        case KOM:
            return SegmentLeaderboardType.KOM;
        case LAST:
            return SegmentLeaderboardType.INVALID;
        }
        // Reached only if a constant is added without a case above.
        Log.assert_(name());
        return SegmentLeaderboardType.INVALID;
    }
}
