/*
 * Describes where the rider is relative to a route: one of three int states (none, near, on), the
 * road, and the distance into it. NO_ROAD is a shared instance with no road and a distance of -1.
 * The annotation marks int parameters and fields that take these state constants.
 */
package com.ralrevio.support.segments;

import com.ralrevio.cruxjni.crux_route.CruxRoute;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdEffortRoadInfo {

    public static class StdEffortRoadState {
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdEffortRoadStateEnum {}
        public static final int NONE = 0;
        public static final int NEAR = 1;
        public static final int ON   = 2;

        /**
         * Returns the name of a state constant; any other int gives "UNKNOWN".
         */
        public static String toString(@StdEffortRoadStateEnum int routeState) {
            switch (routeState) {
                case NONE: return "NONE";
                case NEAR: return "NEAR";
                case ON:   return "ON";
            }
            return "UNKNOWN";
        }
    }

    public final static StdEffortRoadInfo NO_ROAD = new StdEffortRoadInfo(StdEffortRoadState.NONE, null, -1);

    public final CruxRoute road;
    public final           float     distanceIntoRouteM;
    public final @StdEffortRoadState.StdEffortRoadStateEnum int state;

    StdEffortRoadInfo(@StdEffortRoadState.StdEffortRoadStateEnum int routeState, CruxRoute route, float distanceM) {
        road = route;
        distanceIntoRouteM = distanceM;
        state = routeState;
    }

    //----------------------------------------------------------------------

    public boolean isOnRoad() {
        return state == StdEffortRoadState.ON;
    }

    @Override
    public String toString() {
        return "StdEffortRoadInfo[ " + StdEffortRoadState.toString(state) + " " + road + " distIntoRouteM=" + (int)distanceIntoRouteM + "]";
    }
}
