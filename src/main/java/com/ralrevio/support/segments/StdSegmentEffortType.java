/*
 * Names the target a segment effort is compared against (goal, PR or KOM) and converts to and from
 * the FIT SDK's SegmentLeaderboardType. getDisplayName resolves through getStringResId, which for
 * KOM reads the rider's sex from StdCfgManager on every call.
 */
package com.ralrevio.support.segments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garmin.fit.SegmentLeaderboardType;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;

public enum StdSegmentEffortType {
    
    GOAL,
    PR,
    KOM;

    public static final @NonNull StdSegmentEffortType[] all = values();
    
    public @NonNull SegmentLeaderboardType toLeaderboardType() {
        switch (this) {
        case GOAL:
            return SegmentLeaderboardType.GOAL;
        case PR:
            return SegmentLeaderboardType.PR;
        case KOM:
            return SegmentLeaderboardType.KOM;
        }
        // Reached only for a constant without a case above; the value is reported and INVALID is
        // returned instead of throwing.
        Logger2.reportUnexpected(name());
        return SegmentLeaderboardType.INVALID;
    }

    public @NonNull String getDisplayName(@NonNull Context context) {
        return context.getString(getStringResId());
    }
    
    public static @Nullable StdSegmentEffortType fromLeaderboardType(@NonNull SegmentLeaderboardType type) {
        switch (type) {
        case GOAL:
            return GOAL;
        case PR:
            return PR;
        case KOM:
            return KOM;
        }
        // Leaderboard types other than GOAL, PR and KOM, such as INVALID, have no effort type and
        // give null.
        return null;
    }
    
    public int getStringResId() {
        switch (this) {
        case GOAL:
            return R.string.segments_target_goal;
        case PR:
            return R.string.segments_target_pr;
        case KOM:
            int stringResId;
            // Chosen at call time, so KOM's label switches between the KOM and QOM strings
            // whenever the configured sex changes.
            if (StdCfgManager.get().isMale()) {
                stringResId = R.string.segments_target_kom;
            }
            else {
                stringResId = R.string.segments_target_qom;    
            }
            return stringResId;
        }
        return 0;
    }
}
