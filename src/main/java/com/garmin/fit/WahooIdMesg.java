package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitWahooIdMesg;

/**
 * Message 65281: the app's id of a workout (device id, workout number, workout type). The field
 * numbers are this file's own.
 */
public class WahooIdMesg extends Mesg implements ICruxFitWahooIdMesg {
	public static final int NUM = 65281;

	public static final int DeviceIdFieldNum = 0;
	public static final int WorkoutIdFieldNum = 1;
	public static final int StdWorkoutTypeFieldNum = 2;

	public WahooIdMesg() {
		super("wahoo_id", NUM);
		addField(new Field("device_id", DeviceIdFieldNum, 7, 1.0d, 0.0d, "", false, Profile.Type.STRING));
		addField(new Field("workout_id", WorkoutIdFieldNum, 134, 1.0d, 0.0d, "", false, Profile.Type.UINT32));
		addField(new Field("std_workout_type", StdWorkoutTypeFieldNum, 2, 1.0d, 0.0d, "", false, Profile.Type.UINT8));
	}

	public WahooIdMesg(Mesg mesg) {
		super(mesg);
	}

	@Override
	public String getDeviceId() {
		return getFieldStringValue(DeviceIdFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setDeviceId(String deviceId) {
		setFieldValue(DeviceIdFieldNum, 0, deviceId, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Integer getWorkoutId() {
		Long workoutId = getFieldLongValue(WorkoutIdFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
		return workoutId != null ? Integer.valueOf(workoutId.intValue()) : null;
	}

	public void setWorkoutId(int workoutId) {
		setFieldValue(WorkoutIdFieldNum, 0, (long) workoutId, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Integer getStdWorkoutType() {
		return getFieldIntegerValue(StdWorkoutTypeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setStdWorkoutType(int stdWorkoutType) {
		setFieldValue(StdWorkoutTypeFieldNum, 0, stdWorkoutType, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}
}
