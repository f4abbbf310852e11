package com.ralrevio.support.segments;

import com.ralrevio.common.io.JsonWriter;

import java.util.List;

/**
 * Each effort is identified by its StdEffortId and writes itself as JSON. Achievement durations
 * are whole seconds, with 0 meaning not available.
 */
public interface StdEffort extends JsonWriter.IJsonWriter {

    StdEffortId getStdEffortId();

    String getName();

    double getAscentM();

    double getDistanceM();

    float getGradePerc();

    float getMaxElevationM();

    List<StdEffortAchievementType> getAvailableAchievementTypes();

    /**
     *
     * @return the next type of achievement that can be beat, based on the current activity.
     */
    StdEffortAchievementType getAchievementTypeToBeat();

    /**
     * This takes milliseconds, while getAchievementDurationSec returns seconds.
     */
    StdEffortAchievementType getAchievement(double durationMs);

    /**
     * @param achievementType the type of achievement
     * @return the duration of the achievement in seconds,0 if N/A or unknown
     */
    int getAchievementDurationSec(StdEffortAchievementType achievementType);

    /**
     * This is an expensive operation.
     *
     * @return a StdEffortProgressTracker or null
     */
    StdEffortProgressTracker loadStdEffortProgressTracker();

}
