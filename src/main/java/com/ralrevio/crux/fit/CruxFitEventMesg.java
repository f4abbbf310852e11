/*
 * Reads a native event message: event and event-type codes, timer trigger, gear positions and
 * counts, and timestamp. Codes are returned as raw ints. Gear values pass through
 * CruxFitValid.uint8z and the timestamp through validTimestampToTimeMs. The handle is freed with
 * crux_free on destroy.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitEventMesg extends CruxObject implements ICruxFitEventMesg {
	@SuppressWarnings("unused")
	private static final String TAG = "CruxFitEventMesg";
	
	public CruxFitEventMesg(long cruxFitMesgField) {
		initCppObj(cruxFitMesgField);
	}
	
	@Override
	public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
		return null;
	}

	@Override
	public int getEventCode() {
		return get_event_code(mCppObj);
	}

	@Override
	public int getEventTypeCode() {
		return get_event_type_code(mCppObj);
	}

	@Override
	public Short getFrontGear() {
		// All four gear getters use CruxFitValid.uint8z and return a boxed Short.
		return CruxFitValid.uint8z(get_front_gear(mCppObj));
	}

	@Override
	public Short getFrontGearNum() {
		return CruxFitValid.uint8z(get_front_gear_num(mCppObj));
	}
	
	@Override
	public Short getRearGearNum() {
		return CruxFitValid.uint8z(get_rear_gear_num(mCppObj));
	}

	@Override
	public Short getRearGear() {
		return CruxFitValid.uint8z(get_rear_gear(mCppObj));
	}

	@Override
	public Long getTimeMs() {
		// Here the native timestamp is an int, unlike the long read by the device info message,
		// before it goes to validTimestampToTimeMs.
		return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
	}

	@Override
	public int getTimerTriggerCode() {
		// The timer trigger is returned as a raw int code, with no validity check.
		return get_timer_trigger(mCppObj);
	}

	/*
	 * CruxObject
	 */
	
	@Override
	protected String TAG() {
		return TAG;
	}

	/*
	 * onDestroyCppObj
	 */

	@Override
	protected void onDestroyCppObj(long cppObj) {
		crux_free(mCppObj);
	}
	
	/*
	 * CruxFitEventMesg
	 */

	private static native int get_event_code(long cppObj);

	private static native int get_event_type_code(long cppObj);

	private static native int get_front_gear(long cppObj);

	private static native int get_front_gear_num(long cppObj);

	private static native int get_rear_gear(long cppObj);

	private static native int get_rear_gear_num(long cppObj);

	private static native int get_time_stamp(long cppObj);

	private static native int get_timer_trigger(long cppObj);
}
