/*
 * Read-only view of a segment leaderboard entry: name, group key, activity ID as number and
 * string, segment UUID, time in seconds and message index, all nullable, plus an int leaderboard
 * type.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitWahooSegmentLeaderboardEntryMesg extends ICruxFitMesg {

    @Nullable
    String getName();

    @Nullable
    Long getGroupPrimaryKey();

    @Nullable
    Long getActivityId();

    @Nullable
    String getSegmentUuid();

    /**
     * In seconds.
     */
    @Nullable
    Float getSegmentTime();

    /**
     * @see com.ralrevio.fit.parser.macros.CPSegmentLeaderboardEntryMesg.SegmentLeaderboardTypes
     */
    int getSegmentLeaderboardType();

    @Nullable
    String getActivityIdString();

    @Nullable
    Integer getMessageIndex();
}
