/*
 * Models a workout data request as a workout number plus a crux definition decoded from a 32-bit
 * code. equals and hashCode both use exactly these two fields, so equal requests hash alike and
 * can serve as map or set keys.
 */
package com.ralrevio.support.elemnt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;

import java.util.Objects;

public class StdElemntWorkoutTransferUtils {

    public static class StdElemntWorkoutDataReq {

        final int mWorkoutNum;

        final CruxDefn mCruxDefn;

        public StdElemntWorkoutDataReq(int workoutNum, int cruxDefnCode) {
            mWorkoutNum = workoutNum;
            // The code is decoded once here; the data type and average type getters read from this
            // decoded definition.
            mCruxDefn = CruxDefn.decode32(cruxDefnCode);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) return true;
            // Compares exact classes, so an instance of a subclass is never equal to an instance
            // of this class.
            if (obj == null || !getClass().equals(obj.getClass())) return false;
            StdElemntWorkoutDataReq other = (StdElemntWorkoutDataReq) obj;
            return mWorkoutNum == other.mWorkoutNum && this.mCruxDefn.equals(other.mCruxDefn);
        }

        @NonNull
        public CruxAvgType getCruxAvgType() {
            return mCruxDefn.getCruxAvgType();
        }

        @NonNull
        public CruxDataType getCruxDataType() {
            return mCruxDefn.getCruxDataType();
        }

        @NonNull
        public CruxDefn getCruxDefn() {
            return mCruxDefn;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mCruxDefn, mWorkoutNum);
        }

        @Override
        @NonNull
        public String toString() {
            return "WorkoutDataReq [workoutNum=" + mWorkoutNum + " " + mCruxDefn + "]";
        }

        /**
         * True only when the data type is TIME and the average type is FIRST; any other pairing
         * returns false.
         */
        public boolean isStartTimeMs() {
            final CruxDataType cruxDataType = getCruxDataType();
            final CruxAvgType cruxAvgType = getCruxAvgType();
            return cruxDataType == CruxDataType.TIME && cruxAvgType == CruxAvgType.FIRST;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static double getDefaultValue(@NonNull StdElemntWorkoutDataReq req) {
        // The WORKOUT_TYPE case and the code after the switch both return 0, so the result is 0
        // for any request.
        switch (req.getCruxDataType()) {
            case WORKOUT_TYPE:
                return 0;
        }
        return 0;
    }

}
