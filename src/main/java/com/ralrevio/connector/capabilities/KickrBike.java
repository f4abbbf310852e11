/*
 * Configures a bike's brake location, shifting type and front and rear gear layouts, and reads
 * health and drive-unit diagnostic data. The request methods return void, so outcomes reach
 * callers only through Listener callbacks. Those callbacks carry KickrBikeEventType codes, and the
 * getters read the values back.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeMduDiagData;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeMduDiagDataShift;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface KickrBike {
    
    public static class KickrBikeEventType {
        
        @Retention(RetentionPolicy.SOURCE)
        public @interface KickrBikeEventTypeEnum  {}
        
        public static final int EVENT        = 0;
        public static final int SET_SUCCESS  = 1;
        public static final int SET_FAILED   = 2;
        public static final int GET_SUCCESS  = 3;
        public static final int GET_FAILED   = 4;       

        /**
         * Known codes map to their names. Any other value, such as 8, is passed to Log.assert_ and
         * returned as "UNKNOWN_8".
         */
        public static String toString(@KickrBikeEventTypeEnum int eventType) {
            switch (eventType) {
                case EVENT:         return "EVENT";
                case SET_SUCCESS:   return "SET_SUCCESS";
                case SET_FAILED:    return "SET_FAILED";
                case GET_SUCCESS:   return "GET_SUCCESS";
                case GET_FAILED:    return "GET_FAILED";
                default:
                    Log.assert_(eventType);
                    return "UNKNOWN_" + eventType;
            }
        }
    }

    /**
     * An abstract class with empty bodies, so a subclass overrides only the callbacks it needs.
     */
    public abstract static class Listener {

        public void onGetMduDiagnosticData(CruxKickrBikeMduDiagData mddData) {
            // ignore.
        }

        public void onGetMduDiagnosticDataShift(CruxKickrBikeMduDiagDataShift mddData) {
            // ignore.
        }

        /**
         * Delivers the brake location and both gear layouts in one call, tagged with a request
         * code and an event type.
         */
        public void onBikeConfigResponse(
                int requestCode,
                int eventType,
                int brakeLocation,
                CruxBikeGearCfg frontGearCfg,
                CruxBikeGearCfg rearGearCfg) {
            // ignore.
        }

        public void onGetHealthData(int eventType, HealthData healthData) {
            // ignore.
        }
    }
    
    public interface HealthData {
        /**
         * Keyed by the shifting configuration type, the same kind of value that
         * sendSetShiftingCfgType takes along with its variant.
         */
        public int getShifterVariant(int bikeShiftingCfgType);
    }
    
    public void addListener(Listener listener);
    
    public void removeListener(Listener listener);
    
    
    public int getBrakeLocation();
    
    public int getShiftingCfgType();
    
    public CruxBikeGearCfg getGearCfgFront();
    
    public CruxBikeGearCfg getGearCfgRear();

    public CruxKickrBikeMduDiagData getMduDiagnosticData();

    public CruxKickrBikeMduDiagDataShift getMduDiagnosticDataShift();

    public HealthData getHealthData();
    
    
    public void sendSetBrakeLocation(int brakeLocation);
    
    public void sendSetShiftingCfgType(int bikeShiftingCfgType, int cfgVariant);
    
    /**
     * A shifting error code travels with each gear layout, and the front and rear layouts are sent
     * by separate calls.
     */
    public void sendSetGearCfgFront(CruxBikeGearCfg bikeGearCfg, int shiftingErrorCode);
    
    public void sendSetGearCfgRear(CruxBikeGearCfg bikeGearCfg, int shiftingErrorCode);
    
    public void sendSetFrontProfileData(CruxBikeGearCfg bikeGearCfg, int shiftingErrorCode, int requestKey);

    public void sendGetHealthData();

    public void sendGetGearCfgFront();
    public void sendGetGearCfgRear();
    public void sendGetBrakeLocation();
    public void sendGetShiftingCfgType();
}
