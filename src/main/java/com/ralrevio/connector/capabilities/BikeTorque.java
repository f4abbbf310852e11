/*
 * Declares a torque-reporting capability. Listeners added with addListener receive TorqueData
 * through onTorqueUpdate, and getTorqueData returns a snapshot or null. Each snapshot mixes typed
 * quantities such as cadence, effort and raw power with plain doubles and timestamps. Its
 * TorqueSource says whether the measurement comes from the crank or the wheel.
 */
package com.ralrevio.connector.capabilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Torque;

public interface BikeTorque extends Capability {

    public interface TorqueData extends Capability.Data {
        @NonNull
        AngularSpeed getCadence();

        double getAverageTorque();

        @NonNull
        TimePeriod getTorqueTime();

        long getTimestamp();

        @NonNull
        Torque getEffort();

        double getPower();

        @NonNull
        Power getRawValue();

        double getPeakTorque();

        @NonNull
        AngularSpeed getMaxCadence();

        double getMinCadence();

        @NonNull
        TorqueSource getSource();
    }

    /**
     * UNKNOWN answers false to both isCrank and isWheel.
     */
    public static enum TorqueSource {
        CRANK,
        UNKNOWN,
        WHEEL;

        public boolean isCrank() {
            return this == CRANK;
        }

        public boolean isWheel() {
            return this == WHEEL;
        }
    }

    public interface TorqueListener {
        void onTorqueUpdate(@NonNull TorqueData torqueData);
    }

    void addListener(@NonNull TorqueListener torqueListener);

    @Nullable
    TorqueData getTorqueData();

    void removeListener(@NonNull TorqueListener torqueListener);
}
