package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used when posting shifting events using the EventCreator. The event value and the string arg
 * is used as the ModuleEvent (see EventCreator_ModuleEvent).
 */
public class CruxSensorShiftingEvent 
{
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorShiftingEventEnum {}

	/**
	 * Values 0 to 3 are the four DI2 buttons, alternating right and left. FUNCTION_SET follows at
	 * 4.
	 */
	public static final int DI2_BUTTON_RIGHT_1		= 0;
	public static final int DI2_BUTTON_LEFT_1		= 1;
	public static final int DI2_BUTTON_RIGHT_2		= 2;
	public static final int DI2_BUTTON_LEFT_2		= 3;
	public static final int FUNCTION_SET			= 4;
}
