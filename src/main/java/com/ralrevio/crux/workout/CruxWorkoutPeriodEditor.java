package com.ralrevio.crux.workout;

import com.ralrevio.crux.CruxObject;

import java.io.File;

/**
 * Backed by a CruxWorkoutPeriodEditor cpp object.
 */
public class CruxWorkoutPeriodEditor extends CruxObject {
	private final static String TAG = "CruxWorkoutPeriodEditor";

	/**
	 * Call buildFromFit(File) to init the editor.
	 */
	public CruxWorkoutPeriodEditor() {
		// The native editor is created right away but holds no periods until buildFromFit
		// succeeds.
		long cppObj = create_c_obj();
		initCppObj(cppObj);
	}
	
	/**
	 * @param file ride FIT file 
	 * @return true if the editor is initialised successfully
	 */
	public boolean buildFromFit(File file) {
		// Only the path crosses to native code, so the native side opens the file itself.
		String fitPath = file.getPath();
		return build_from_fit(getCObj(), fitPath);
	}

	/**
	 * @param type a CruxWorkoutPeriodEditorPeriodType
	 * @param index index of the period
	 * @return true if successful
	 */
	public boolean deleteRhsBoundary(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type, int index) {
		// Returns false when the native edit fails. No exception is thrown.
		return delete_rhs_boundary(getCObj(), type, index);
	}

	/**
	 * The handle stays owned by this editor and is released in onDestroyCppObj. Callers must not
	 * free it.
	 */
	public long getCObj() {
		return mCppObj;
	}
	
	/**
	 * @return the no. of interval periods
	 */
	public int getIntervalCount() {
		// Counts go through the same native call, keyed by the type code.
		return getPeriodCount(CruxWorkoutPeriodEditorPeriodType.INTERVAL);
	}

	/**
	 * @return the no. of lap periods
	 */
	public int getLapCount() {
		return getPeriodCount(CruxWorkoutPeriodEditorPeriodType.LAP);
	}

	/**
	 * @return the no. of length periods
	 */
	public int getLengthCount() {
		return getPeriodCount(CruxWorkoutPeriodEditorPeriodType.LENGTH);
	}

	/**
	 * @param type a CruxWorkoutPeriodEditorPeriodType
	 * @return the no. of periods of the specified type
	 */
	public int getPeriodCount(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type) {
		return get_period_count(getCObj(), type);
	}

	/**
	 * @param type a CruxWorkoutPeriodEditorPeriodType or WORKOUT
	 * @param index the zero based index of the period or 0 for WORKOUT
	 * @return the duration in seconds of the period
	 */
	public int getPeriodDurationSec(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type, int index) {
		// For WORKOUT there is a single period, so the index is 0.
		return get_period_duration_sec(getCObj(), type, index);
	}
	
	/**
	 * @param type a CruxWorkoutPeriodEditorPeriodType or WORKOUT
	 * @param index the zero based index of the period or 0 for WORKOUT
	 * @return absolute end time in seconds of the period
	 */
	public int getPeriodEndAbsTimeSec(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type, int index) {
		return get_period_end_abs_time_sec(getCObj(), type, index);
	}

	/**
	 * @param type a CruxWorkoutPeriodEditorPeriodType or WORKOUT
	 * @param index the zero based index of the period or 0 for WORKOUT
	 * @return absolute start time in seconds of the period
	 */
	public int getPeriodStartAbsTimeSec(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type, int index) {
		return get_period_start_abs_time_sec(getCObj(), type, index);
	}

	/**
	 * @return the no. of session periods
	 */
	public int getSessionCount() {
		return getPeriodCount(CruxWorkoutPeriodEditorPeriodType.SESSION);
	}
	
	/**
	 * @param index index of the session
	 * @return absolute start time in seconds of a session period
	 */
	public int getSessionStartAbsTimeSec(int index) {
		// Uses the generic period lookup with the SESSION type.
		return getPeriodStartAbsTimeSec(CruxWorkoutPeriodEditorPeriodType.SESSION, index);
	}

	/**
	 * @param index the zero based index of the session period
	 * @return the workout type of the specified session
	 */
	public int getSessionWorkoutType(int index) {
		// Sessions have their own native call instead of the type-and-index lookup.
		return get_workout_type_session(getCObj(), index);
	}

	/**
	 * @return the duration in seconds of the whole workout
	 */
	public int getWorkoutDurationSec() {
		// The whole workout is the WORKOUT period at index 0.
		return getPeriodDurationSec(CruxWorkoutPeriodEditorPeriodType.WORKOUT, 0);
	}
	
	/**
	 * @return end time in seconds of the whole workout
	 */
	public int getWorkoutEndAbsTimeSec() {
		return getPeriodEndAbsTimeSec(CruxWorkoutPeriodEditorPeriodType.WORKOUT, 0);
	}

	/**
	 * @return start time in seconds of the whole workout
	 */
	public int getWorkoutStartAbsTimeSec() {
		return getPeriodStartAbsTimeSec(CruxWorkoutPeriodEditorPeriodType.WORKOUT, 0);
	}

	/**
	 * @return the workout type of the whole workout
	 */
	public int getWorkoutWorkoutType() {
		return get_workout_type_workout(getCObj());
	}

	/**
	 * Adds a boundary to an existing period.
	 * @param type a CruxWorkoutPeriodEditorPeriodType
	 * @param index of the period
	 */
	public void insertBoundaryAt(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type, int index) {
		// The native success flag is dropped, so the caller cannot tell whether the insert took
		// effect.
		insert_boundary_at(getCObj(), type, index);
	}
	
	/**
	 * Adds a LAP boundary to an existing lap and scales the distances of both portions.
	 * 
	 * @param index of the lap
	 * @param firstDistanceM first portion distance in meters
	 * @param firstAvgspeedMps first portion speed in meters per second
	 * @param secondDistanceM second portion distance in meters
	 * @param secondAvgspeedMps second portion speed in meters per second
	 * @return true if successful
	 */
	public boolean insertLapBoundaryAndScaleDistances(int index, float firstDistanceM, float firstAvgspeedMps, float secondDistanceM, float secondAvgspeedMps) {
		// Splits lap index into two portions, each with its own distance and average speed.
		// Returns false when the native side rejects it.
		return insert_lap_boundary_and_scale_distances(getCObj(), index, firstDistanceM, firstAvgspeedMps, secondDistanceM, secondAvgspeedMps);
	}
	
	/**
	 * This deletes the specified period boundary.
	 * @param type a CruxWorkoutPeriodEditorPeriodType
	 * @param index of the period
	 */
	public void deleteBoundaryAt(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type, int index) {
		// As with insertBoundaryAt, the native success flag is not passed on.
		delete_boundary_at(getCObj(), type, index);
	}
	
	/**
	 * This deletes the specified LAP boundary and scales the combined distance.
	 * 
	 * @param index of the lap
	 * @param combinedDistanceM combined distance in meters
	 * @param firstAvgSpeedMps first portion avg speed in meters per second
	 * @param secondAvgSpeedMps second portion avg speed in meters per second
	 * @return true if successful
	 */
	public boolean deleteLapBoundaryAndScaleDistance(int index, float combinedDistanceM, float firstAvgSpeedMps, float secondAvgSpeedMps) {
		// Merges the lap at index with its neighbour, using combinedDistanceM for the merged lap.
		return delete_lap_boundary_and_scale_distance(getCObj(), index, combinedDistanceM, firstAvgSpeedMps, secondAvgSpeedMps);
	}

	/**
	 * @param index an index
	 * @return true if the specified interval period has active=true
	 */
	public boolean isIntervalActive(int index) {
		return is_interval_active(getCObj(), index);
	}

	/**
	 * @param index an index
	 * @return true if the specified length has active=true
	 */
	public boolean isLengthActive(int index) {
		return is_length_active(getCObj(), index);
	}

	/**
	 * @param index the zero based index of the session period
	 * @param workoutType a CruxWorkoutType type of the Session
	 * @return true if successful
	 */
	public boolean setSessionWorkoutType(int index, int workoutType) {
		return set_workout_type_session(getCObj(), index, workoutType);
	}

	/**
	 * @param type a CruxWorkoutPeriodEditorPeriodType or WORKOUT
	 * @param index the zero based index of the period
	 * @param offset in seconds
	 * @return true if successful
	 */
	public boolean shiftLhsBoundary(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type, int index, int offset) {
		// Moves the start boundary of the period by offset seconds.
		return shift_lhs_boundary(getCObj(), type, index, offset);
	}

	/**
	 * @param type a CruxWorkoutPeriodEditorPeriodType or WORKOUT
	 * @param index the zero based index of the period
	 * @param offset in seconds
	 * @return true if successful
	 */
	public boolean shiftRhsBoundary(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type, int index, int offset) {
		// Moves the end boundary of the period by offset seconds.
		return shift_rhs_boundary(getCObj(), type, index, offset);
	}

	/**
	 * @param offset in seconds
	 */
	public void shiftWorkoutLhsBoundary(int offset) {
		// The success result of the shift is discarded here.
		shiftLhsBoundary(CruxWorkoutPeriodEditorPeriodType.WORKOUT, 0, offset);
	}

	/**
	 * @param offset in seconds
	 */
	public void shiftWorkoutRhsBoundary(int offset) {
		// The success result of the shift is discarded here.
		shiftRhsBoundary(CruxWorkoutPeriodEditorPeriodType.WORKOUT, 0, offset);
	}

	/**
	 * @param startTime start time of the length
	 * @param active true if 'active'
	 */
	public void setLengthActiveForStartTime(long startTime, boolean active) {
		// The length is found by its start time, not by index. The native result is ignored.
		set_length_active(getCObj(), startTime, active);
	}

	/**
	 * @param startTime start time of the interval
	 * @param active true if 'active'
	 */
	public void setIntervalActiveForStartTime(long startTime, boolean active) {
		// The interval is found by its start time, not by index. The native result is ignored.
		set_interval_active(getCObj(), startTime, active);
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void onDestroyCppObj(long cppObj) {
		// Always freed, because this editor created the native object itself.
		destroy_c_obj(cppObj);
	}

	/**
	 * Every native call except create_c_obj takes the editor handle first.
	 */
	private static native long create_c_obj();
	private static native void destroy_c_obj(long c_obj);
	private static native boolean build_from_fit(long c_obj, String fit_file);
	private static native boolean delete_rhs_boundary(long c_obj, int type, int index);
	private static native int get_period_count(long c_obj, int type);
	private static native int get_period_duration_sec(long c_obj, int type, int index);
	private static native int get_period_end_abs_time_sec(long c_obj, int type, int index);
	private static native int get_period_start_abs_time_sec(long c_obj, int type, int index);
	private static native int get_workout_type_session(long c_obj, int index);
	private static native int get_workout_type_workout(long c_obj);
	private static native boolean insert_boundary_at(long c_obj, int type, int index);
	private static native boolean insert_lap_boundary_and_scale_distances(long c_obj, int index, float first_distance_m, float first_avgspeed_mps, float second_distance_m, float second_avgspeed_mps);
	private static native boolean delete_boundary_at(long c_obj, int type, int index);
	private static native boolean delete_lap_boundary_and_scale_distance(long c_obj, int index, float combined_distance_m, float first_avgspeed_mps, float second_avgspeed_mps);
	private static native boolean is_interval_active(long c_obj, int index);
	private static native boolean is_length_active(long c_obj, int index);
	private static native boolean set_workout_type_session(long c_obj, int index, int type);
	private static native boolean shift_lhs_boundary(long c_obj, int type, int index, int offset);
	private static native boolean shift_rhs_boundary(long c_obj, int type, int index, int offset);
	private static native boolean set_length_active(long c_obj, long start_time, boolean active);
	private static native boolean set_interval_active(long c_obj, long start_time, boolean active);

}
