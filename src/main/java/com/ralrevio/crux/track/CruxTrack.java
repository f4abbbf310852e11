/*
 * Wraps a native workout tracker that is reached through a long handle. The constructor creates
 * the tracker, the start, stop, lap, pause and resume calls pass a timestamp on to it, and
 * getValue asks it for one metric at a given time. Each Java method passes mHandle first, so all
 * calls work on the same native object for the life of this instance. getValue turns a CruxDefn
 * into integer codes, gets back a Value and maps that Value's state code to a StdValue. The native
 * object is released only in finalize, when the garbage collector reclaims this instance.
 */
package com.ralrevio.crux.track;

import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.datatypes.CruxValueState;
import com.ralrevio.support.stdworkout.StdValue;

public class CruxTrack {
    
    /**
     * Holds one native result: a state code, the time in ms the value belongs to, and the number
     * itself; getValue reads the time and number only for the KNOWN state.
     */
    private static class Value {
        final long mValueTimeMs;
        
        final int mValueStateCode;
        
        final double mValue;

        Value(int valueStateCode, long valueTimeMs, double value) {
            mValueTimeMs = valueTimeMs;
            mValueStateCode = valueStateCode;
            mValue = value;
        }
    }
    
    @NonNull private final Logger2 logger = new Logger2("CruxTrack");

    /**
     * Identifier returned by create; it is final, so an instance always addresses the same native
     * object.
     */
    private final long mHandle;
    
    // =============================================================================================
    // Native API
    // =============================================================================================
    
    static {
        // Runs once when the class is first initialised, before any native method can be called;
        // if the library can't be found, an UnsatisfiedLinkError is thrown.
        System.loadLibrary("CruxAndroid");
    }
    
    private native long create();
    
    private native void destroy(long handle);
    
    private native boolean startWorkout(long handle, long timeMs, int workoutType);
    
    private native boolean stopWorkout(long handle, long timeMs);
    
    private native boolean lapWorkout(long handle, long timeMs);
    
    private native boolean pauseWorkout(long handle, long timeMs);
    
    private native boolean resumeWorkout(long handle, long timeMs);
    
    @NonNull
    private native Value getValue(long handle, long timeMs, 
            int dataTypeCode,       // data type code
            int avgTypeCode,        // avg type code or -1
            int stdPeriodTypeCode,  // period type code or -1
            int stdPeriodIndexCode  // period index code or -1
            );

    // Creates the result object returned by the native getValue
    private static Value createValue(int valueStateCode, long valueTimeMs, double value) {
        return new Value(valueStateCode, valueTimeMs, value);
    }

    // =============================================================================================
    // Callbacks
    // =============================================================================================

    private void callbackOnWorkout() {
       // Logs only the callback name at debug level and does nothing else.
       logger.d(new Object[] { "callbackOnWorkout" });
    }
    
    private void callbackOnLap() {
       logger.d(new Object[] { "callbackOnLap" });
    }

    // =============================================================================================
    // Instance methods
    // =============================================================================================
    
    public CruxTrack() {
        mHandle = create();
    }
    
    @Override
    protected void finalize() throws Throwable {
        // No public method frees the native object, so its lifetime follows this Java object until
        // finalization.
        super.finalize();
        destroy(mHandle);
    }
    
    public boolean startWorkout(long timeMs, int workoutType) {
        // Returns the native boolean unchanged; what false means is decided on the native side.
        return startWorkout(mHandle, timeMs, workoutType);
    }
    
    public boolean stopWorkout(long timeMs) {
        return stopWorkout(mHandle, timeMs);
    }
    
    public boolean lapWorkout(long timeMs) {
        return lapWorkout(mHandle, timeMs);
    }
    
    public boolean pauseWorkout(long timeMs) {
        return pauseWorkout(mHandle, timeMs);
    }
    
    public boolean resumeWorkout(long timeMs) {
        return resumeWorkout(mHandle, timeMs);
    }
    
    @NonNull
    public StdValue getValue(long timeMs, @NonNull CruxDefn cruxDefn) {
        int dataTypeCode = cruxDefn.getCruxDataType().getCode();

        // A missing average type or period is sent as -1; for example a definition with neither
        // sends (dataTypeCode, -1, -1, -1).
        int avgTypeCode = cruxDefn.getCruxAvgType() == null ? -1 : cruxDefn.getCruxAvgType().code;

        CruxPeriodDefn cruxPeriodDefn = cruxDefn.getStdPeriodDefn();
        // The period type and index both come from the same period definition, so they are either
        // both -1 or both real codes.
        int stdPeriodTypeCode = cruxPeriodDefn == null ? -1 : cruxPeriodDefn.getStdPeriodType().getCode();
        int stdPeriodIndexCode = cruxPeriodDefn == null ? -1 : cruxPeriodDefn.getIndexCode();

        Value nativeValue = getValue(mHandle, timeMs, dataTypeCode, avgTypeCode, stdPeriodTypeCode, stdPeriodIndexCode);
        
        StdValue stdValue;

        CruxValueState cruxValueState = CruxValueState.fromCode(nativeValue.mValueStateCode);
        
        // A state code with no CruxValueState mapping gives a not-sourced value rather than an
        // exception, as StdValue.CruxDefnValue does.
        if (cruxValueState == null) {
            stdValue = StdValue.NotSourced(cruxDefn);
        } else {
            // Every state other than the four listed here, including the default branch, ends up
            // as a not-sourced value.
            switch (cruxValueState) {
                case KNOWN:
                    // Only a KNOWN state carries the native time and number into the result; the
                    // other states keep just the definition.
                    stdValue = StdValue.Known(cruxDefn, nativeValue.mValueTimeMs, nativeValue.mValue);
                    break;
                case NO_WORKOUT:
                    stdValue = StdValue.NoWorkout(cruxDefn);
                    break;
                case NONSENSE:
                    stdValue = StdValue.Nonsense(cruxDefn);
                    break;
                case NOT_SOURCED:
                    stdValue = StdValue.NotSourced(cruxDefn);
                    break;
                case WAITING:
                    stdValue = StdValue.Waiting(cruxDefn);
                    break;
                default:
                    stdValue = StdValue.NotSourced(cruxDefn);
                    break;
            }
        }
        return stdValue;
    }
}
