/*
 * Controls a device's mode, fan speed and heart-rate and fan-speed configuration. Clients read
 * values through boxed Integer and Double getters and issue send requests that return a boolean.
 * Listener callbacks deliver mode, speed and configuration values, each tagged with a
 * HeadwindEventType code. Configuration resets report only a success flag.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.product_specific.headwind.CruxHeadwindCfg;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Headwind {


    public interface Listener {
        /**
         * eventType holds one of the HeadwindEventType codes, which separate unsolicited events
         * from get and set outcomes.
         */
        public void onMode(int eventType, Integer mode);

        public void onFanSpeedPercent(int eventType, Double percent);

        public void onConfiguration(int event_type, CruxHeadwindCfg headwindCfg);

        public void onConfigurationReset(boolean success);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    //region Mode
	public boolean sendGetMode();
	
	public Integer getMode();
    
    public boolean sendSetMode(@HeadwindMode.HeadwindModeEnum int mode);

    /**
     * Mode codes run from 0x00 to 0x05, and ERROR is code zero. sendSetMode expects one of these
     * codes.
     */
    public class HeadwindMode 	{

        @Retention(RetentionPolicy.SOURCE)
        public @interface HeadwindModeEnum  {}

		public static final int ERROR      = 0x00;
		public static final int POWER_OFF  = 0x01;
		public static final int HEARTRATE  = 0x02;
		public static final int SPEED      = 0x03;
		public static final int DIRECT     = 0x04;
		public static final int STANDBY    = 0x05;
	}
    //endregion

    //region Fan Speed Percent
	public boolean sendGetFanSpeedPercent();
	
	public Double getFanSpeedPercent();
	
	public boolean sendSetFanSpeedPercent(double percent);
    //endregion

    //region Config
    Integer getHrCeiling1();      //Hr Ceiling  Zone 1
    Integer getHrCeiling2();      //Hr Ceiling  Zone 2
    Integer getHrCeiling3();      //Hr Ceiling  Zone 3
    Integer getHrCeiling4();      //Hr Ceiling  Zone 4
    Integer getFanSpeedMax();     //Fan Speed Max
    Integer getFanSpeedMin();     //Fan Speed Min

    boolean sendGetConfiguration();
	
	/**
	 * The arguments put fanSpeedMin before fanSpeedMax, the reverse of the getter order above, so
	 * match them by name when calling.
	 */
	public boolean sendSetConfiguration(
            Integer hrCeiling1,         //Hr Ceiling  Zone 1
            Integer hrCeiling2,         //Hr Ceiling  Zone 2
            Integer hrCeiling3,         //Hr Ceiling  Zone 3
            Integer hrCeiling4,         //Hr Ceiling  Zone 4
            Integer fanSpeedMin,
            Integer fanSpeedMax
    );
    //endregion

    public boolean sendResetConfiguration();

    public class HeadwindEventType {
        
        @Retention(RetentionPolicy.SOURCE)
        public @interface HeadwindEventTypeEnum  {}
        
        public static final int EVENT        = 0;
        public static final int SET_SUCCESS  = 1;
        public static final int SET_FAILED   = 2;
        public static final int GET_SUCCESS  = 3;
        public static final int GET_FAILED   = 4;    	

    	/**
    	 * Known codes map to their names. Any other value, such as 9, is passed to Log.assert_ and
    	 * then "ERR" is returned.
    	 */
    	public static String toString(@HeadwindEventTypeEnum int eventType) {
    	    switch (eventType) {
            	case EVENT:			return "EVENT";
            	case SET_SUCCESS:	return "SET_SUCCESS";
            	case SET_FAILED:	return "SET_FAILED";
            	case GET_SUCCESS:	return "GET_SUCCESS";
            	case GET_FAILED:	return "GET_FAILED";
            	default:
            	    Log.assert_(eventType);
            		return "ERR";
    		}
    	}
    }
}
