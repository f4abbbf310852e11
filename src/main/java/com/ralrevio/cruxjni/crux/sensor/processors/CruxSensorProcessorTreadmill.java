/*
 * Wraps a treadmill processor whose native object is owned elsewhere. The only factory is
 * createWrapperFromBorrowedInstance, and no native destroy exists, so the wrapper never frees the
 * handle. Methods forward the handle and arguments to static natives. The nested classes give int
 * codes for the treadmill type, status bit flags, data types and events. The toString helpers turn
 * data type and event codes into text through the debug-string helpers. Those helpers decode
 * native UTF-8 bytes and fall back to an empty string.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorTreadmill implements com.ralrevio.cruxjni.CruxJniObject
{
	
	// ========================================================================
	// Enums
	// ========================================================================
	
	public static class CruxSensorProcessorTreadmillType {
		
		/**
		 * SOURCE retention keeps this marker out of class files; it only labels int parameters
		 * that take these codes.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorProcessorTreadmillTypeEnum {}

		public static final int NONE 						= 0xff;
		public static final int WAHOO						= 0x00;
	}
	
	public static class CruxSensorTreadmillStatusFlags {
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorTreadmillStatusFlagsEnum {}

		/**
		 * Each flag is a separate bit, so flags combine with OR and are tested with AND. For
		 * example, RUN_FREE | TERRAIN_MODE is 0x1 | 0x4 = 0x5, and 0x5 & EMERGENCY_STOP is 0.
		 */
		public static final int RUN_FREE 					= 0x1;
		public static final int EMERGENCY_STOP 				= 0x2;
		public static final int TERRAIN_MODE				= 0x4;
	}	

	public static class CruxSensorTreadmillDataType {
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorTreadmillDataTypeEnum {}

		public static final int SPEED 							= 0x0;
		public static final int TILT							= 0x1;
		public static final int COARSE_LATERAL_TILT				= 0x2;
		/**
		 * This is the data type code 0x3, distinct from the status bit
		 * CruxSensorTreadmillStatusFlags.TERRAIN_MODE, which is 0x4.
		 */
		public static final int TERRAIN_MODE 					= 0x3;
		public static final int PACE_UNITS_METRIC 				= 0x4;
		public static final int STATUS_FLAGS 					= 0x5;
		public static final int SHIPPING_MODE 					= 0x6;

		/**
		 * @param type a CRUX_SENSOR_TREADMILL_DATA_TYPE_*
		 * @return A string representation of type
		 */
		public static String toString(@CruxSensorTreadmillDataType.CruxSensorTreadmillDataTypeEnum int type) {
			// The outer helper returns an empty string when native gives no bytes or decoding
			// fails.
			String result = crux_sensor_treadmill_data_type_get_debug_string(type);
			// Turns a null result into the text NULL, so callers always get a non-null string.
			return (result == null) ? "NULL" : result;
		}
	}
	
	public static class CruxSensorTreadmillEvent {
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorTreadmillEventEnum {}
		
		public static final int VALUE_CHANGED							= 0x0;
		public static final int USER_SPEED_CONFIRMATION_PENDING			= 0x1;
		public static final int USER_SPEED_CONFIRMATION_ACCEPTED		= 0x2;
		public static final int USER_SPEED_CONFIRMATION_FAILED			= 0x3;
		public static final int USER_SPEED_CONFIRMATION_TIMEOUT			= 0x4;

		/**
		 * @param event a CRUX_SENSOR_TREADMILL_EVENT_*
		 * @return A string representation of event
		 */
		public static String toString(@CruxSensorTreadmillEvent.CruxSensorTreadmillEventEnum int event) {
			// Uses the same route as the data type toString, through the event debug-string
			// helper.
			String result = crux_sensor_treadmill_event_get_debug_string(event);
			return (result == null) ? "NULL" : result;
		}
	}
	
	// ========================================================================
	// CruxJniObject
	// ========================================================================

	private long instance;
	/**
	 * Only createWrapperFromBorrowedInstance sets this, and it always sets it to false.
	 */
	private boolean instance_is_owned;

	@Override
	public long getBorrowedInstance() {
		return instance;
	}

	public static CruxSensorProcessorTreadmill createWrapperFromBorrowedInstance(long instance_ptr_in) {
		CruxSensorProcessorTreadmill new_obj = new CruxSensorProcessorTreadmill();
		new_obj.instance = instance_ptr_in;
		new_obj.instance_is_owned = false;
		return new_obj;
	}

	private CruxSensorProcessorTreadmill() {
	}

	public void destroy() {
		// No native release exists for this processor, so an owned handle would only be logged
		// through Log.assert_ and dropped. With the borrowed-only factory the condition is false
		// and destroy does nothing.
		if ((this.instance != 0) && this.instance_is_owned) {
			Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
			this.instance = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.destroy();
	}
	// ========================================================================
	// Methods
	// ========================================================================

    public boolean applyValues(long payload) {
		return apply_values(this.instance, payload);
	}

	public int getType() {
    	return get_type(this.instance);
    }
    
    /**
     * @param data_type - crux_sensor_treadmill_data_type_t
     */
    public float getValue(int data_type) {
    	// data_type takes a CruxSensorTreadmillDataType code, such as SPEED (0x0) or STATUS_FLAGS
    	// (0x5).
    	return get_value(this.instance, data_type);
    }
    
    public boolean sendIncreaseDecrease(int value_id, boolean is_increase, boolean is_large_step) {
    	return send_increase_decrease(this.instance, value_id, is_increase, is_large_step);
    }
    
    public boolean sendQueueExecute() {
    	return send_queue_execute(this.instance);
    }
    
    public boolean sendQueueSetTargetSpeed(long query_id,float target_speed_mps, int rate) {
    	// query_id, target_speed_mps and rate go to native unchanged after the handle.
    	return send_queue_set_target_speed(this.instance, query_id, target_speed_mps, rate);
    }
    
    public boolean setValue(int value_id, float value) {
    	return set_value(this.instance, value_id, value);
    }
    
    /**
     * @param data_type a CRUX_SENSOR_TREADMILL_DATA_TYPE_*
     * @return A string representation of type
     */
	public static String crux_sensor_treadmill_data_type_get_debug_string(int data_type) {
		// Catching Exception also covers the checked UnsupportedEncodingException from the String
		// constructor. The error is printed and an empty string is returned, so this method never
		// returns null.
		try {
			byte[] result = crux_sensor_treadmill_data_type_get_debug_string_as_bytes(data_type);
			// A null byte array gives an empty string; otherwise the bytes are decoded as UTF-8.
			return (result == null) ? "" : new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

    /**
     * @param event a CRUX_SENSOR_TREADMILL_EVENT_*
     * @return A string representation of event
     */
	public static String crux_sensor_treadmill_event_get_debug_string(int event) {
		try {
			// Uses the same decoding and fallbacks as the data type helper, but with event codes.
			byte[] result = crux_sensor_treadmill_event_get_debug_string_as_bytes(event);
			return (result == null) ? "" : new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
    // ========================================================================
	// Native Methods
	// ========================================================================

    public static native boolean apply_values(long instance_ptr, long packets);
	/**
	 * Returns raw bytes rather than a String, and decoding happens in the Java helpers above.
	 */
	public static native byte[] crux_sensor_treadmill_data_type_get_debug_string_as_bytes(int data_type);
	public static native byte[] crux_sensor_treadmill_event_get_debug_string_as_bytes(int event);
	public static native int get_type(long instance_ptr);
    public static native float get_value(long instance_ptr, int value_id);
    public static native boolean send_increase_decrease(long instance_ptr,int value_id, boolean is_increase, boolean is_large_step);
    public static native boolean send_queue_execute(long instance_ptr);
    public static native boolean send_queue_set_target_speed(long instance_ptr,long query_id,float target_speed_mps, int rate);
    public static native boolean set_value(long instance_ptr, int value_id, float value);
}
