/*
 * Gives each kind of sensor processor an int code, from TRAINER at 0 to MAGENE_RADAR at 32 with no
 * gaps. That makes 33 distinct values, which can serve as switch labels or array indexes. The
 * SOURCE-retention marker annotation only documents int parameters that take these codes, and the
 * compiler drops it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorType 
{
	/**
	 * Annotating an int parameter with this marker shows readers which codes are expected, with no
	 * run-time check.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorProcessorTypeEnum {}

	public static final int TRAINER				= 0;
	public static final int SPINDOWN			= 1;
	public static final int MANUAL_ZERO			= 2;
	public static final int DEVICE_INFO		 	= 3;
	public static final int BATTERY				= 4;
	public static final int CRANK_LENGTH		= 5;
	public static final int RADAR				= 6;
	public static final int LEV					= 7;
	public static final int MOXY				= 8;
	public static final int SHIFTING_DI2		= 9;
	public static final int TICKRX				= 10;
	public static final int HEADWIND			= 11;
	public static final int TREADMILL			= 12;
	public static final int KICKR_BIKE			= 13;
	public static final int POWER_PEDALS		= 14;
	public static final int ADVANCED_TRAINER	= 15;
	public static final int KICKR_CONFIG		= 16;
	public static final int FWU					= 17;
	public static final int BOLT_SENSOR			= 18;
	public static final int BOLT_NOTIF			= 19;
	public static final int BOLT_WIFI			= 20;
	public static final int LIGHT				= 21;
	public static final int BOLT_FILE			= 22;
	public static final int TICKRX_ACTIVITIES	= 23;
	public static final int FACTORY_SPINDOWN	= 24;
	public static final int GOPRO				= 25;
	public static final int HID				    = 26;
	public static final int BOLT_CFG			= 27;
	public static final int ANTPLUS_SHIFTING	= 28;
	public static final int SENSOR_MANAGED_FWU	= 29;
	public static final int BOLT_SYNC			= 30;
	public static final int BOLT_WORKOUT		= 31;
	/**
	 * This is the largest code, so a table indexed by these values needs 33 entries.
	 */
	public static final int MAGENE_RADAR		= 32;
}
