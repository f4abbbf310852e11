/*
 * Drives a native spindown procedure through a long handle, with the same owned or borrowed
 * lifecycle as the other processor wrappers. The caller feeds it time through poll(), incoming
 * values through processPacket() and connection changes through setConnectionState(), then starts,
 * aborts or resets the procedure with the boolean-returning commands and reads progress with the
 * getters. Nested classes hold the int codes for event types, procedure states and error codes,
 * each with a toString() that turns a code into its constant name.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorFactorySpindown implements CruxJniObject {
    
    /**
     * Native handle; 0 after an owned instance is destroyed.
     */
    private long     instance;
    /**
     * Set by whichever factory built the wrapper; only an owned handle is freed here.
     */
    private boolean  instance_is_owned;
    
    @Override
    public  long     getBorrowedInstance()                  { return instance; }
    
    /**
     * Takes over an existing handle, which destroy() will then free.
     */
    public  static CruxSensorProcessorFactorySpindown createWrapperFromOwnedInstance(long instance)
    {
        CruxSensorProcessorFactorySpindown result = new CruxSensorProcessorFactorySpindown();
        result.instance          = instance;
        result.instance_is_owned = true;
        return result;
    }
    
    /**
     * Wraps a handle owned elsewhere; destroy() and finalize() leave it alone, so the lender must
     * keep it alive while this wrapper is in use.
     */
    public  static CruxSensorProcessorFactorySpindown createWrapperFromBorrowedInstance(long instance)
    {
        CruxSensorProcessorFactorySpindown result = new CruxSensorProcessorFactorySpindown();
        result.instance          = instance;
        result.instance_is_owned = false;
        return result;
    }
    
    private CruxSensorProcessorFactorySpindown() {}
    
    /**
     * Creates a new native processor from the venue handle, id and flags, and owns the result.
     */
    public static CruxSensorProcessorFactorySpindown createWrapper(long venue, int kf_ant_id, int flags) {
        CruxSensorProcessorFactorySpindown o = new CruxSensorProcessorFactorySpindown();
        o.instance = create(venue, kf_ant_id, flags);
        o.instance_is_owned = true;
        return o;
    }
    
    public void destroy() {
        // The true branch is an empty statement: execution continues only for a nonzero owned
        // handle, and every other case returns.
        if  (  (this.instance              != 0)
            && (this.instance_is_owned     == true)
            ) ;
        else return;
            destroy(this.instance);	
        // Resetting to 0 makes repeat calls stop at the guard above.
        this.instance = 0;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs destroy() at collection time, so an owned wrapper left undestroyed still frees its
        // handle; after an explicit destroy() this does nothing.
        this.destroy();
    }

    
    
    /**
     * Static natives take the handle first and can be used without a wrapper; a handle got
     * straight from create() is then tracked by no wrapper, so nothing in this class will destroy
     * it.
     */
    public static native long 		create(long venue, int kf_ant_id, int flags);
    public static native void 		destroy(long handle);
    public static native void 		poll(long handle, long millis);
    public static native void 		process_packet(long handle, int origin, int display_int_type, long millis, int value);
    public static native void 		set_connection_state(long handle, long device_handle, int state);
    public static native void 		set_hardware_revision(long handle, String hardware_revision);
    public static native boolean 	abort_spindown(long handle);
    public static native long 		get_last_brake_off_spindown_result(long handle);
    public static native long 		get_last_brake_on_spindown_result(long handle);
    public static native float 		get_last_brake_factor(long handle);
    public static native int 		get_spindown_state(long handle);
    public static native long 		get_warmup_time_remaining_s(long handle);
    public static native boolean 	is_spindown_in_progress(long handle);
    public static native boolean 	reset_break_strength_to_default(long handle);
    public static native boolean 	start_spindown(long handle, boolean skip_warmup);
    
    /**
     * tms is handed to the native poll as its millis argument; the wrapper keeps no timing state
     * of its own.
     */
    public void poll(long tms) {
        poll(instance, tms);
    }
    public void processPacket(int origin, int display_int_type, long millis, int value) {
        process_packet(instance, origin, display_int_type, millis, value);
    }
    public void setConnectionState(long _device_handle, int state) {
        set_connection_state(instance, _device_handle, state);
    }
    public void setHardwareRevision(String hardwareRevision) {
        set_hardware_revision(instance, hardwareRevision);
    }
    /**
     * These commands return the native boolean unchanged and do not check the handle first, so
     * they need a live handle.
     */
    public boolean abortSpindown() {
        return abort_spindown(instance);
    }
    public long getLastBrakeOffSpindownResult() {
        return get_last_brake_off_spindown_result(instance);
    }
    public long getLastBrakeOnSpindownResult() {
        return get_last_brake_on_spindown_result(instance);
    }
    public float getLastBrakeFactor() {
        return get_last_brake_factor(instance);
    }
    /**
     * Returns a raw int that the nested state class's toString() can render, for example 3 gives
     * BRAKE_OFF_SPINDOWN.
     */
    public int getSpindownState() {
        return get_spindown_state(instance);
    }
    public long getWarmupTimeRemainingS() {
        return get_warmup_time_remaining_s(instance);
    }
    public boolean isSpindownInProgress() {
        return is_spindown_in_progress(instance);
    }
    public boolean resetBreakStrengthToDefault() {
        return reset_break_strength_to_default(instance);
    }
    /**
     * should_skip_warmup is passed through unchanged as the native skip_warmup flag.
     */
    public boolean startSpindown(boolean should_skip_warmup) {
        return start_spindown(instance, should_skip_warmup);
    }

    /**
     * Codes 0 to 4 for the kinds of spindown event.
     */
    public static class CruxSensorFactorySpindownEventType {

        public static final int SPIN_DOWN_STATE_CHANGED = 0;
        public static final int BRAKE_OFF_SPINDOWN_RESULT = 1;
        public static final int BRAKE_ON_SPINDOWN_RESULT = 2;
        public static final int DETERMINED_BRAKE_FACTOR = 3;
        public static final int SPINDOWN_FAILED = 4;

        /**
         * Source-only marker annotation; it adds no range check on the int codes.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorFactorySpindownEventTypeEnum {}

        /**
         * Maps a code to its constant name; anything outside 0 to 4 becomes UNKNOWN_ followed by
         * the number, so toString(5) gives UNKNOWN_5.
         */
        public static String toString(int type) {
            switch (type) {
                case SPIN_DOWN_STATE_CHANGED: return "SPIN_DOWN_STATE_CHANGED";
                case BRAKE_OFF_SPINDOWN_RESULT: return "BRAKE_OFF_SPINDOWN_RESULT";
                case BRAKE_ON_SPINDOWN_RESULT: return "BRAKE_ON_SPINDOWN_RESULT";
                case DETERMINED_BRAKE_FACTOR: return "DETERMINED_BRAKE_FACTOR";
                case SPINDOWN_FAILED: return "SPINDOWN_FAILED";
                default: return "UNKNOWN_" + type;
            }
        }
    }

    /**
     * Seven procedure states numbered 0 to 6.
     */
    public static class CruxSensorProcessorFactorySpindownState {

        public static final int READY                  = 0;
        public static final int WARMING_UP             = 1;
        public static final int BRAKE_OFF_SPINUP       = 2;
        public static final int BRAKE_OFF_SPINDOWN     = 3;
        public static final int BRAKE_ON_SPINUP        = 4;
        public static final int BRAKE_ON_SPINDOWN      = 5;
        public static final int FINALIZING             = 6;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorProcessorFactorySpindownStateEnum {}

        /**
         * Same mapping rule as the event-type names: toString(7) gives UNKNOWN_7, and a negative
         * value such as -1 gives UNKNOWN_-1.
         */
        public static String toString(int state) {
            switch (state) {
                case READY: return "READY";
                case WARMING_UP: return "WARMING_UP";
                case BRAKE_OFF_SPINUP: return "BRAKE_OFF_SPINUP";
                case BRAKE_OFF_SPINDOWN: return "BRAKE_OFF_SPINDOWN";
                case BRAKE_ON_SPINUP: return "BRAKE_ON_SPINUP";
                case BRAKE_ON_SPINDOWN: return "BRAKE_ON_SPINDOWN";
                case FINALIZING: return "FINALIZING";
                default: return "UNKNOWN_" + state;
            }
        }
    }
    
    /**
     * Error codes 0 to 20, grouped by blank lines: 0 to 2 are general failures, 3 to 7 failed
     * requests, 8 to 11 response timeouts, 12 to 16 failed responses, 17 and 18 spin-up timeouts,
     * and 19 and 20 spindown timeouts.
     */
    public static class CruxSensorProcessorFactorySpindownErrorCode {

        public static final int KICKR_NOT_PROVIDING_DATA                 =  0;
        public static final int ABORTED                                  =  1;
        public static final int CONTINUED_SPEEDUP_DURING_SPINDOWN        =  2;

        public static final int START_WARMUP_REQUEST_FAILED              =  3;
        public static final int START_BRAKE_OFF_REQUEST_FAILED           =  4;
        public static final int START_BRAKE_ON_REQUEST_FAILED            =  5;
        public static final int SET_BRAKE_STRENGTH_REQUEST_FAILED        =  6;
        public static final int READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED =  7;

        public static final int START_WARMUP_RSP_TIMEOUT                 =  8;
        public static final int START_BRAKE_OFF_RSP_TIMEOUT              =  9;
        public static final int START_BRAKE_ON_RSP_TIMEOUT               = 10;
        public static final int SET_BRAKE_STRENGTH_RSP_TIMEOUT           = 11;

        public static final int START_WARMUP_RSP_FAILED                  = 12;
        public static final int START_BRAKE_OFF_RSP_FAILED               = 13;
        public static final int START_BRAKE_ON_RSP_FAILED                = 14;
        public static final int SET_BRAKE_STRENGTH_RSP_FAILED            = 15;
        public static final int READ_BRAKE_MODEL_STRENGTH_RSP_FAILED     = 16;

        public static final int BRAKE_OFF_SPINUP_TIMEOUT                 = 17;
        public static final int BRAKE_ON_SPINUP_TIMEOUT                  = 18;
        
        public static final int BRAKE_OFF_SPINDOWN_TIMEOUT               = 19;
        public static final int BRAKE_ON_SPINDOWN_TIMEOUT                = 20;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorProcessorFactorySpindownErrorCodeEnum {}

        /**
         * Every code from 0 to 20 has a case; 21 or above falls to the default, so 21 gives
         * UNKNOWN_21.
         */
        public static String toString(int errorCode) {
            switch (errorCode) {
                case KICKR_NOT_PROVIDING_DATA: return "KICKR_NOT_PROVIDING_DATA";
                case ABORTED: return "ABORTED";
                case CONTINUED_SPEEDUP_DURING_SPINDOWN: return "CONTINUED_SPEEDUP_DURING_SPINDOWN";
                case START_WARMUP_REQUEST_FAILED: return "START_WARMUP_REQUEST_FAILED";
                case START_BRAKE_OFF_REQUEST_FAILED: return "START_BRAKE_OFF_REQUEST_FAILED";
                case START_BRAKE_ON_REQUEST_FAILED: return "START_BRAKE_ON_REQUEST_FAILED";
                case SET_BRAKE_STRENGTH_REQUEST_FAILED: return "SET_BRAKE_STRENGTH_REQUEST_FAILED";
                case READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED: return "READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED";
                case START_WARMUP_RSP_TIMEOUT: return "START_WARMUP_RSP_TIMEOUT";
                case START_BRAKE_OFF_RSP_TIMEOUT: return "START_BRAKE_OFF_RSP_TIMEOUT";
                case START_BRAKE_ON_RSP_TIMEOUT: return "START_BRAKE_ON_RSP_TIMEOUT";
                case SET_BRAKE_STRENGTH_RSP_TIMEOUT: return "SET_BRAKE_STRENGTH_RSP_TIMEOUT";
                case START_WARMUP_RSP_FAILED: return "START_WARMUP_RSP_FAILED";
                case START_BRAKE_OFF_RSP_FAILED: return "START_BRAKE_OFF_RSP_FAILED";
                case START_BRAKE_ON_RSP_FAILED: return "START_BRAKE_ON_RSP_FAILED";
                case SET_BRAKE_STRENGTH_RSP_FAILED: return "SET_BRAKE_STRENGTH_RSP_FAILED";
                case READ_BRAKE_MODEL_STRENGTH_RSP_FAILED: return "READ_BRAKE_MODEL_STRENGTH_RSP_FAILED";
                case BRAKE_OFF_SPINUP_TIMEOUT: return "BRAKE_OFF_SPINUP_TIMEOUT";
                case BRAKE_ON_SPINUP_TIMEOUT: return "BRAKE_ON_SPINUP_TIMEOUT";
                case BRAKE_OFF_SPINDOWN_TIMEOUT: return "BRAKE_OFF_SPINDOWN_TIMEOUT";
                case BRAKE_ON_SPINDOWN_TIMEOUT: return "BRAKE_ON_SPINDOWN_TIMEOUT";
                default: return "UNKNOWN_" + errorCode;
            }
        }
    }
}
