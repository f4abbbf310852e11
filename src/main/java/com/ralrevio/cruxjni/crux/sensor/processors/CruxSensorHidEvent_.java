/*
 * Groups the integer codes that tag HID events: which control fired, whether it is on or off, and
 * the kind of press. Each nested class holds only int constants plus a source-only marker
 * annotation, so nothing here checks that a value is in range.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorHidEvent_ {

	/**
	 * Represents the different Ids that an HID event can be tagged with.
	 */
	public static class CruxSensorHidId {

	    public static final int INVALID                            =  0;
	    public static final int KICKR_RUN_LEFT_BUTTON              =  1;
	    public static final int KICKR_RUN_CENTER_BUTTON            =  2;
	    public static final int KICKR_RUN_RIGHT_BUTTON             =  3;
	    public static final int KICKR_RUN_STOP_BUTTON              =  4;
	    public static final int KICKR_RUN_RUN_FREE_BUTTON          =  5;
	    /**
	     * Ids 6 to 13 cover two paddles: left is 6 to 9 and right is 10 to 13, each ordered
	     * forward first detent, forward second, backward first, backward second.
	     */
	    public static final int KICKR_RUN_LEFT_PADDLE_FORWARD_FIRST_DETENT   =  6;
	    public static final int KICKR_RUN_LEFT_PADDLE_FORWARD_SECOND_DETENT  =  7;
	    public static final int KICKR_RUN_LEFT_PADDLE_BACKWARD_FIRST_DETENT  =  8;
	    public static final int KICKR_RUN_LEFT_PADDLE_BACKWARD_SECOND_DETENT =  9;
	    public static final int KICKR_RUN_RIGHT_PADDLE_FORWARD_FIRST_DETENT  = 10;
	    public static final int KICKR_RUN_RIGHT_PADDLE_FORWARD_SECOND_DETENT = 11;
	    public static final int KICKR_RUN_RIGHT_PADDLE_BACKWARD_FIRST_DETENT = 12;
	    public static final int KICKR_RUN_RIGHT_PADDLE_BACKWARD_SECOND_DETENT= 13;

	    @Retention(RetentionPolicy.SOURCE)
	    public @interface CruxSensorHidIdEnum {}
	}

	/**
	 * Represents the different HID states that an HID event can be tagged with.
	 */
	public static class CruxSensorHidState {

	    /**
	     * These state values differ from the event codes below: here ACTIVE is 1 and INACTIVE is
	     * 0, while in the event set ACTIVE is 1 and INACTIVE is 2, so a value must not be read
	     * against the wrong set.
	     */
	    public static final int INACTIVE = 0;
	    public static final int ACTIVE   = 1;

	    @Retention(RetentionPolicy.SOURCE)
	    public @interface CruxSensorHidStateEnum {}
	}
	
	/**
	 * Represents the different HID events that can be sent from an HID controller.
	 */
	public static class CruxSensorHidEvent {

	    public static final int INVALID           = 0;
	    public static final int ACTIVE            = 1;
	    public static final int INACTIVE          = 2;
	    public static final int SHORT_PRESS       = 3;
	    public static final int LONG_PRESS        = 4;
	    public static final int DOUBLE_PRESS      = 5;
	    public static final int TRIPLE_PRESS      = 6;

	    @Retention(RetentionPolicy.SOURCE)
	    public @interface CruxSensorHidEventEnum {}
	}
}
