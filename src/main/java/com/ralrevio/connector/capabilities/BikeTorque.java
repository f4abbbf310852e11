package com.ralrevio.connector.capabilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.Cadence;
import com.ralrevio.common.datatypes.Effort;
import com.ralrevio.common.datatypes.RawValue;
import com.ralrevio.common.datatypes.TimeUtil;

public interface BikeTorque extends Capability {

    public interface TorqueData extends Capability.Data {
        @NonNull
        Cadence getCadence();

        double getAverageTorque();

        @NonNull
        TimeUtil getTorqueTime();

        long getTimestamp();

        @NonNull
        Effort getEffort();

        double getPower();

        @NonNull
        RawValue getRawValue();

        double getPeakTorque();

        @NonNull
        Cadence getMaxCadence();

        double getMinCadence();

        @NonNull
        TorqueSource getSource();
    }

    /**
     * UNKNOWN answers false to both isCrank and isWheel, so neither check alone decides the
     * source.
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

    /**
     * Nullable; callers must check for null before reading torque values.
     */
    @Nullable
    TorqueData getTorqueData();

    void removeListener(@NonNull TorqueListener torqueListener);
}
