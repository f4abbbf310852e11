/*
 * Declares a capability for working with activities stored on a device. Callers can list activity
 * summaries, transfer all of them or one chosen summary, erase all activities, stop the current
 * one and request the current summary. Transfer start, failure, state changes and success reach
 * registered listeners. Callers can poll isTransferInProgress and getTransferAllProgress, and can
 * check isTransferAllowed with an overwrite flag before starting a transfer.
 */
package com.ralrevio.connector.capabilities.tickrx;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Capability;

import java.util.List;

public interface TickrxActivities extends Capability{

    interface Listener{
        void onTransferStarted();

        void onTransferFailed();

        void onTransferStateChange(int state);

        void onActivityTransferSuccess(long activityCptr);

        void onTransferSuccess();
    }

    interface ActivitySummary {
        TimeInstant getStartTime();

        TimePeriod getDuration();

        long getCPtr();

        ActivityType getActivityType();

        Rate getAvgHeartrate();

        int getMotionCount();
    }

    List<ActivitySummary> getSummaries();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    boolean sendEraseAllActivities();

    boolean sendStopCurrentActivity();

    int startTransferAll();

    int startTransferSpecific(ActivitySummary activitySummary);

    boolean isTransferInProgress();

    int getTransferAllProgress();

    boolean sendGetCurrentSummary();

    boolean isTransferAllowed(ActivitySummary activitySummary, boolean overwrite);
}
