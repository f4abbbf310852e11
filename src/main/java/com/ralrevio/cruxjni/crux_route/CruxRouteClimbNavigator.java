/*
 * Wraps a native climb navigator handle in a Java object, and the object's ownership flag decides
 * whether the native side is freed. createWrapper creates a new native navigator that the wrapper
 * owns. The two createWrapperFrom factories adopt an existing handle, either as owned or as
 * borrowed. Each instance method passes the stored handle to a static native call: update feeds in
 * a location and a detected segment state, the getters read climb progress, and cloneStatus writes
 * the progress into a separate status record. destroy, called directly or from finalize, frees
 * only owned handles and then zeroes the field, so a second call does nothing.
 */
package com.ralrevio.cruxjni.crux_route;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wrapper around a native climb navigator that tracks the progress of a navigation session through the climbs
 * of a route (far from, near, on, off or past a climb).
 */
public class CruxRouteClimbNavigator implements CruxJniObject {

    /**
     * Native handle, set to 0 once an owned instance is destroyed. Accessors pass it on unchanged,
     * even when it is 0.
     */
    private long instance;
    /**
     * True only when this wrapper must free the handle. Borrowed handles belong to someone else
     * and are never destroyed here.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        // Hands out the raw handle without giving up ownership. For an owned wrapper it becomes 0
        // after destroy.
        return instance;
    }

    /**
     * Adopts a handle so that destroy or finalization frees it. Adopting the same handle in two
     * owning wrappers would destroy it twice.
     */
    public static CruxRouteClimbNavigator createWrapperFromOwnedInstance(long instance) {
        CruxRouteClimbNavigator instanceWrapper = new CruxRouteClimbNavigator();
        instanceWrapper.instance = instance;
        instanceWrapper.instance_is_owned = true;
        return instanceWrapper;
    }

    /**
     * Wraps a handle without taking ownership, so destroy leaves the native object alive. Its
     * owner has to keep it alive while this wrapper is in use.
     */
    public static CruxRouteClimbNavigator createWrapperFromBorrowedInstance(long instance) {
        CruxRouteClimbNavigator instanceWrapper = new CruxRouteClimbNavigator();
        instanceWrapper.instance = instance;
        instanceWrapper.instance_is_owned = false;
        return instanceWrapper;
    }

    /**
     * Private, so instances come only from the factories, which always set both fields.
     */
    private CruxRouteClimbNavigator() {
    }

    public void destroy() {
        // The zero check makes repeated calls harmless, and the ownership check keeps borrowed
        // handles alive. For example, an owned handle is freed once and set to 0, so the later
        // call from finalize skips it.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees an owned handle if the wrapper was dropped without destroy being called. The
        // garbage collector decides when finalize runs, so the native object may outlive the
        // wrapper by a long time.
        destroy();
    }

    /**
     * Creates a new CruxRouteClimbNavigator with an owned native instance
     */
    public static CruxRouteClimbNavigator createWrapper(long cruxRouteSrc, int outerLoopRouteNavOffsetM,
            long minClimbDistanceM) {
        CruxRouteClimbNavigator instanceWrapper = new CruxRouteClimbNavigator();
        {
            // The three arguments go straight to the native constructor. The result is owned, so
            // this wrapper is the one that frees it.
            instanceWrapper.instance = create(cruxRouteSrc, outerLoopRouteNavOffsetM, minClimbDistanceM);
            instanceWrapper.instance_is_owned = true;
        }
        return instanceWrapper;
    }

    /**
     * Clones the current navigator status, using the given status as destination
     */
    public long cloneStatus(long destination) {
        // destination is a status handle supplied by the caller; this wrapper neither creates nor
        // frees it. The native result is returned as is.
        return clone_status(instance, destination);
    }

    /**
     * State codes are plain int constants matching the int that getState returns. FAR through
     * BYPASSED run consecutively from 0 to 6, and UNKNOWN sits apart at 0xFF (255).
     */
    public static class CruxRouteClimbNavigatorState {
        public static final int FAR = 0;
        public static final int NEAR = 1;
        public static final int VERY_NEAR = 2;
        public static final int ON_CLIMB = 3;
        public static final int OFF_CLIMB = 4;
        /**
         * Climb is complete
         */
        public static final int COMPLETE = 5;
        public static final int BYPASSED = 6;

        public static final int UNKNOWN = 0xFF;

        /**
         * Source-only marker that tags int parameters and results holding one of these state
         * codes. It does not restrict values at compile time or at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRouteClimbNavigatorStateEnum {
        }

        /**
         * Get the string representation of state
         * 
         * @param state the state
         * @return a non null String (maybe empty)
         */
        public static String toString(@CruxRouteClimbNavigatorStateEnum int state) {
            // Delegates to state_get_debug_string, which already maps a null or undecodable native
            // result to an empty string.
            String string = state_get_debug_string(state);
            return string == null ? "NULL" : string;
        }
    }

    public int getAscentFit() {
        return get_ascent_fit(instance);
    }

    public int getAscentIntoClimbFit() {
        return get_ascent_into_climb_fit(instance);
    }

    public int getAscentRemainingFit() {
        return get_ascent_remaining_fit(instance);
    }

    public int getClimbIdx() {
        return get_climb_idx(instance);
    }

    public long getDistanceFit() {
        return get_distance_fit(instance);
    }

    public long getDistanceIntoClimbFit() {
        return get_distance_into_climb_fit(instance);
    }

    public long getDistanceRemainingFit() {
        return get_distance_remaining_fit(instance);
    }

    public long getDistanceToStartFit() {
        return get_distance_to_start_fit(instance);
    }

    public long getDurationIntoClimbMs(long startTs) {
        return get_duration_into_climb_ms(instance, startTs);
    }

    public int getGradeFit() {
        return get_grade_fit(instance);
    }

    public int getMaxElevationFit() {
        return get_max_elevation_fit(instance);
    }

    /**
     * Returns the raw native int. Compare it against the CruxRouteClimbNavigatorState constants,
     * or pass it to that class's toString for readable text.
     */
    public @CruxRouteClimbNavigatorState.CruxRouteClimbNavigatorStateEnum
    int getState() {
        return get_state(instance);
    }

    public boolean isComplete() {
        return is_complete(instance);
    }

    public boolean isLive() {
        return is_live(instance);
    }

    public boolean isStarted() {
        return is_started(instance);
    }

    public void setOffsets(long timeOfStartWallMs) {
        set_offsets(instance, timeOfStartWallMs);
    }

    /**
     * To fetch the string that represents the state enum
     */
    public static String state_get_debug_string(@CruxRouteClimbNavigatorState.CruxRouteClimbNavigatorStateEnum int state) {
        try {
            // The native side returns bytes, not a String, and they are decoded as UTF-8. A null
            // array becomes an empty string.
            final byte[] _b = state_get_debug_string_as_bytes(state);
            return (_b == null) ? "" : new String(_b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void update(long location, @CruxRouteClimbNavigatorState.CruxRouteClimbNavigatorStateEnum int detectedSegmentState,
            long distanceIntoSegmentM) {
        // Passes the location handle, a state code for the detected segment and the distance into
        // that segment to the native navigator in one call.
        update(instance, location, detectedSegmentState, distanceIntoSegmentM);
    }

    /**
     * Returns the raw handle that createWrapper stores. If this is called directly, the caller is
     * responsible for calling destroy(long).
     */
    public static native long create(long cruxRouteSrc, int outerLoopRouteNavOffsetM, long minClimbDistanceM);

    public static native long clone_status(long classRef, long destination);

    /**
     * Frees a native navigator. The instance method destroy() guards this call with the zero and
     * ownership checks.
     */
    public static native void destroy(long classRef);

    public static native int get_ascent_fit(long classRef);

    public static native int get_ascent_into_climb_fit(long classRef);

    public static native int get_ascent_remaining_fit(long classRef);

    public static native int get_climb_idx(long classRef);

    public static native long get_distance_fit(long classRef);

    public static native long get_distance_into_climb_fit(long classRef);

    public static native long get_distance_remaining_fit(long classRef);

    public static native long get_distance_to_start_fit(long classRef);

    public static native long get_duration_into_climb_ms(long classRef, long startTs);

    public static native int get_grade_fit(long classRef);

    public static native int get_max_elevation_fit(long classRef);

    public static native @CruxRouteClimbNavigatorState.CruxRouteClimbNavigatorStateEnum
    int get_state(long classRef);

    public static native boolean is_complete(long classRef);

    public static native boolean is_live(long classRef);

    public static native boolean is_started(long classRef);

    public static native void set_offsets(long classRef, long timeOfStartWallMs);

    /**
     * Returns encoded text or null. state_get_debug_string decodes it as UTF-8.
     */
    public static native byte[] state_get_debug_string_as_bytes(
            @CruxRouteClimbNavigatorState.CruxRouteClimbNavigatorStateEnum int state);

    // Updaters

    public static native void update(long classRef, long location,
            @CruxRouteClimbNavigatorState.CruxRouteClimbNavigatorStateEnum int detectedSegmentState,
            long distanceIntoSegmentM);

}
