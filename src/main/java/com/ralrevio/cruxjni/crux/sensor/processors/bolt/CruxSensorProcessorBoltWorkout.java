/*
 * Wraps a native processor for workout data and file transfer in a Java object holding a long
 * handle. It has the same owned-or-borrowed lifecycle as the other wrappers here: only wrappers
 * from createWrapper or createWrapperFromOwnedInstance free the native object, and at most once,
 * through destroy or finalize. The send methods pass requests to native code, the getters read
 * transfer state and workout status, and poll, doWorkBg and processPacket let the caller supply
 * time and packets.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorBoltWorkout implements CruxJniObject {
	/**
	 * Event codes for this processor, numbered 0 through 10 with no gaps.
	 */
	public static class CruxSensorBoltWorkoutEventType {
		public static final int RSP_EVENT_RECEIVED          = 0;
		public static final int SEND_SET_SUMMARY_CLID_RSP   = 1;
		public static final int LOCATION                    = 2;
		public static final int TRANSFER_FILE_PROGRESS      = 3;
		public static final int TRANSFER_COMMIT_WORKOUT_DATA= 4;
		public static final int TRANSFER_LIVE_FIT_UPDATED   = 5;
		public static final int CALL_DO_WORK_BG             = 6;
		public static final int TRANSFER_FIT_PROCESSED      = 7;
		public static final int TRANSFER_COMPLETE           = 8;
		public static final int FIT_DELTA_CREATED           = 9;
		public static final int TRANSFER_STARTING           = 10;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltWorkoutEventTypeEnum { }
	}
	
	/**
	 * Owns the handle it is given, so destroy or finalize will free it.
	 */
	public static CruxSensorProcessorBoltWorkout createWrapperFromOwnedInstance(long instance) {
		CruxSensorProcessorBoltWorkout s = new CruxSensorProcessorBoltWorkout();
		s.instance = instance;
		s.instance_is_owned = true;
		return s;
	}

	/**
	 * Borrowed handle: destroy never frees it, so its owner must keep it alive while this wrapper
	 * is used.
	 */
	public static CruxSensorProcessorBoltWorkout createWrapperFromBorrowedInstance(long instance) {
		CruxSensorProcessorBoltWorkout s = new CruxSensorProcessorBoltWorkout();
		s.instance = instance;
		s.instance_is_owned = false;
		return s;
	}

	// INSTANCE

	private long instance;
	private boolean instance_is_owned;

	@Override
	public  long getBorrowedInstance() {
		return  instance;
	}

	/**
	 * Runs destroy on collection; after an explicit destroy the handle is 0 and this does nothing.
	 */
	@Override
	protected  void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	private CruxSensorProcessorBoltWorkout() {
	}

	/**
	 * Passes its six arguments, the activity tag as a Java String, to the native create and owns
	 * the handle that comes back.
	 */
	public static CruxSensorProcessorBoltWorkout createWrapper(int bolt_file_transfer_support, int host_transfer_support, long sensor_transfer_support, String activity_tag, int summary_clid, long bolt_wk_num) {
		CruxSensorProcessorBoltWorkout s = new CruxSensorProcessorBoltWorkout();
		s.instance = create(bolt_file_transfer_support, host_transfer_support, sensor_transfer_support, activity_tag, summary_clid, bolt_wk_num);
		s.instance_is_owned = true;
		return s;
	}
	
	/**
	 * Zeroing instance after the native free makes repeated calls and the later finalize harmless;
	 * borrowed wrappers never free.
	 */
	public void destroy() {
		if (instance != 0 && instance_is_owned) {
			destroy(instance);
			instance = 0;
		}
	}

	/**
	 * Forwards only the handle; any effect on transfer state comes from native code.
	 */
	public  void cancelStartingTransfer() {
		cancel_starting_transfer(instance);
	}

	/**
	 * Takes the caller's now_ms instead of reading a clock and returns the native boolean
	 * unchanged.
	 */
	public  boolean doWorkBg(long  now_ms) {
		return do_work_bg(instance, now_ms);
	}

	/**
	 * Returns a native handle as a long.
	 */
	public  long getLocation() {
		return get_location(instance);
	}

	public  int getNextReqId() {
		return get_next_req_id(instance);
	}

	public  int getTransferProgress() {
		return get_transfer_progress(instance);
	}

	public  int getTransferringWorkoutNum() {
		return get_transferring_workout_num(instance);
	}

	/**
	 * Returns a native handle as a long.
	 */
	public  long getWorkoutStatus() {
		return get_workout_status(instance);
	}

	public  void handleEventFromProcessor(int  instance_id, int  event_type, long  event_data) {
		handle_event_from_processor(instance, instance_id, event_type, event_data);
	}

	public  boolean isTransferring() {
		return is_transferring(instance);
	}

	public  void poll(long  now_ms) {
		poll(instance, now_ms);
	}

	public  void processPacket(int  instance_id, int  cmd, long  data, int  len) {
		process_packet(instance, instance_id, cmd, data, len);
	}

	/**
	 * num_array is a long handle, not a Java array, and the result is an int, unlike the boolean
	 * results of the plain send methods.
	 */
	public  int sendDeletedWorkoutNums(long  num_array) {
		return send_deleted_workout_nums(instance, num_array);
	}

	public  boolean sendGetWorkoutDataV1(int  workout_num, int  offset, int  length) {
		return send_get_workout_data_v1(instance, workout_num, offset, length);
	}

	/**
	 * vector is a long handed to native code unchanged; the native int result is returned as is.
	 */
	public  int sendGetWorkoutDataV2(long  vector) {
		return send_get_workout_data_v2(instance, vector);
	}

	public  boolean sendGetWorkoutStatus() {
		return send_get_workout_status(instance);
	}

	public  boolean sendReq(int  req_id, long  data) {
		return send_req(instance, req_id, data);
	}

	/**
	 * Returns an int from native code, as do sendGetWorkoutDataV2 and sendSetWorkoutDataV2.
	 */
	public  int sendSetSummaryClid(int  summary_clid, long  resp_key) {
		return send_set_summary_clid(instance, summary_clid, resp_key);
	}

	public  int sendSetWorkoutDataV2(int  workout_num, long  vector) {
		return send_set_workout_data_v2(instance, workout_num, vector);
	}

	public  boolean sendSetWorkoutStatus(int  workout_num, int  dirty) {
		return send_set_workout_status(instance, workout_num, dirty);
	}

	public  boolean sendWorkoutCmd(int  wk_cmd) {
		return send_workout_cmd(instance, wk_cmd);
	}

	/**
	 * bolt_file is a long handed to native code unchanged.
	 */
	public  void setBoltFile(long  bolt_file) {
		set_bolt_file(instance, bolt_file);
	}

	public  void setConnectionState(long  remote_tl_inst, int  remote_tl_state) {
		set_connection_state(instance, remote_tl_inst, remote_tl_state);
	}

	public  void setMaxPacketSize(int  max_packet_size) {
		set_max_packet_size(instance, max_packet_size);
	}

	/**
	 * Returns the native boolean result unchanged.
	 */
	public  boolean startTransfer() {
		return start_transfer(instance);
	}

	// NATIVE
	
	public native static long create(int  bolt_file_transfer_support, int  host_transfer_support, long  sensor_transfer_support, String  activity_tag, int  summary_clid, long  bolt_wk_num);
	/**
	 * Calling this static directly bypasses the ownership check in the instance method destroy().
	 */
	public native static void destroy(long instance);

	public native static void cancel_starting_transfer(long instance);
	public native static boolean do_work_bg(long instance, long  now_ms);
	public native static long get_location(long instance);
	public native static int get_next_req_id(long instance);
	public native static int get_transfer_progress(long instance);
	public native static int get_transferring_workout_num(long instance);
	public native static long get_workout_status(long instance);
	public native static void handle_event_from_processor(long instance, int  instance_id, int  event_type, long  event_info);
	public native static boolean is_transferring(long instance);
	public native static void poll(long instance, long  now_ms);
	public native static void process_packet(long instance, int  instance_id, int  cmd, long  data, int  len);
	public native static int send_deleted_workout_nums(long instance, long  num_array_utp);
	public native static boolean send_get_workout_data_v1(long instance, int  wk_num, int  start_off, int  len);
	public native static int send_get_workout_data_v2(long instance, long  utp_array);
	public native static boolean send_get_workout_status(long instance);
	public native static boolean send_req(long instance, int  cmd, long  len);
	public native static int send_set_summary_clid(long instance, int  wk_num, long  int_val);
	public native static int send_set_workout_data_v2(long instance, int  wk_num, long  int_array);
	public native static boolean send_set_workout_status(long instance, int  wk_num, int  dirty);
	public native static boolean send_workout_cmd(long instance, int  wk_cmd);
	public native static void set_bolt_file(long instance, long  bolt_file);
	public native static void set_connection_state(long instance, long  remote_tl_inst, int  remote_tl_state);
	public native static void set_max_packet_size(long instance, int  max_packet_size);
	public native static boolean start_transfer(long instance);
}
