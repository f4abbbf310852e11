/*
 * Wraps a native sensor processor in a Java object that holds the native handle as a long. The
 * query, send and handle methods each pass that handle, with their own arguments, to a static
 * native method. A wrapper either owns its native object or borrows it. It owns the object when
 * built by createWrapperV2 or createWrapperFromOwnedInstance, and borrows it when built by
 * createWrapperFromBorrowedInstance. destroy and finalize free only owned objects. The nested
 * classes hold int codes for event types, battery charging states, enabled states and the data
 * keys that getValue reads.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorBoltSensor implements CruxJniObject {
	/**
	 * Event codes for the sensor processor, numbered 0 through 12 with no gaps.
	 */
	public static class CruxSensorBoltSensorEventType {
		public static final int PAIR_SENSOR      = 0;
		public static final int FORGET_SENSOR    = 1;
		public static final int SENSOR_MANAGER_STATUS = 2;
		public static final int SENSOR_STATUS    = 3;
		public static final int SENSOR_STATUS_REMOVED    = 4;
		public static final int START_DISCOVERY  = 5;
		public static final int STOP_DISCOVERY   = 6;
		public static final int BROADCAST_REQUEST   = 7;
		public static final int REMOTE_SENSOR_FETCH_VERSIONS_REQUEST = 8;
		public static final int REMOTE_SENSOR_FWU_REQUIRED = 9;
		public static final int REMOTE_SENSOR_FETCH_VERSIONS_REQUEST_V2 = 10;
		public static final int REMOTE_SENSOR_FWU_UP_TO_DATE = 11;
		public static final int RSP_EVENT_RECEIVED  = 12;

		/**
		 * Marker annotation with SOURCE retention: the compiler discards it, so it adds no
		 * run-time check on the ints it labels.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltSensorEventTypeEnum { }
	}

	/**
	 * Charging state codes; 0 means the state is not known.
	 */
	public static class CruxSensorBoltSensorBatteryChargingState {
		public static final int UNKNOWN         = 0;
		public static final int CHARGING        = 1;
		public static final int NOT_CHARGING    = 2;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltSensorBatteryChargingStateEnum { }
	}

	/**
	 * Laid out like the charging states: 0 unknown, 1 enabled, 2 not enabled.
	 */
	public static class CruxSensorBoltSensorEnabledState {
		public static final int UNKNOWN         = 0;
		public static final int ENABLED         = 1;
		public static final int NOT_ENABLED     = 2;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltSensorEnabledStateEnum { }
	}

	/**
	 * Keys passed to getValue as data_type, numbered 0 through 10.
	 */
	public static class CruxSensorBoltSensorDataType {
		public static final int DISCOVERY_STATE             =  0;
		public static final int SENSOR_STATUS_COUNT         =  1;
		public static final int REMOTE_SENSOR_COUNT         =  2;
		public static final int MGR_BTLE_DISCOVERY_STATE    =  3;
		public static final int MGR_ANT_DISCOVERY_STATE     =  4;
		public static final int MGR_BTLE_HW_STATE           =  5;
		public static final int MGR_ANT_HW_STATE            =  6;
		public static final int MGR_BATTERY_PERCENT         =  7;
		public static final int MGR_BATTERY_CHARGING_STATE  =  8;
		public static final int BROADCAST_TYPE              =  9;
		public static final int BROADCAST_ENABLED_STATE     =  10;

		/**
		 * LENGTH is one past the last key, BROADCAST_ENABLED_STATE at 10, so it equals the number
		 * of keys, 11, and can bound a loop or size an array indexed by key; it is not itself a
		 * key.
		 */
		public static final int LENGTH                      =  11;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltSensorDataTypeEnum { }
	}
	
	/**
	 * Takes ownership of an existing native handle, so destroy, called directly or from finalize,
	 * will free it; giving the same handle to two owned wrappers would free it twice.
	 */
	public static CruxSensorProcessorBoltSensor createWrapperFromOwnedInstance(long instance) {
		CruxSensorProcessorBoltSensor s = new CruxSensorProcessorBoltSensor();
		s.instance = instance;
		s.instance_is_owned = true;
		return s;
	}

	/**
	 * Wraps a handle owned elsewhere; destroy frees nothing for this wrapper, so the owner must
	 * keep the native object alive while the wrapper is in use.
	 */
	public static CruxSensorProcessorBoltSensor createWrapperFromBorrowedInstance(long instance) {
		CruxSensorProcessorBoltSensor s = new CruxSensorProcessorBoltSensor();
		s.instance = instance;
		s.instance_is_owned = false;
		return s;
	}

	// INSTANCE

	private long instance;
	/**
	 * Set once by the factory that built the wrapper and never changed afterwards; decides whether
	 * destroy may free instance.
	 */
	private boolean instance_is_owned;

	/**
	 * Hands out the raw handle without giving up ownership; the caller must not free it, and for
	 * an owning wrapper it becomes 0 once destroy has run.
	 */
	@Override
	public  long getBorrowedInstance() {
		return  instance;
	}

	/**
	 * Lets the garbage collector free an owned native object that was never destroyed explicitly;
	 * if destroy already ran, instance is 0 and this does nothing.
	 */
	@Override
	protected  void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	/**
	 * Private so that wrappers come only from the static factories, which set both fields.
	 */
	private CruxSensorProcessorBoltSensor() {
	}

	/**
	 * Builds a new native processor through create_v2 and marks it as owned, so this wrapper is
	 * responsible for freeing it.
	 */
	public static CruxSensorProcessorBoltSensor createWrapperV2(int sensor_type, int sub_type, long ant_manufacturer_id, long ble_manufacturer_id) {
		CruxSensorProcessorBoltSensor s = new CruxSensorProcessorBoltSensor();
		s.instance = create_v2(sensor_type, sub_type, ant_manufacturer_id, ble_manufacturer_id);
		s.instance_is_owned = true;
		return s;
	}
	
	/**
	 * Frees the native object at most once: zeroing instance makes a second call, or the later
	 * finalize, skip the free. A borrowed wrapper frees nothing and keeps its handle value.
	 */
	public void destroy() {
		if (instance != 0 && instance_is_owned) {
			destroy(instance);
			instance = 0;
		}
	}

	/**
	 * Lookups return native handles as longs; what comes back when nothing matches is decided in
	 * native code.
	 */
	public  long findRemoteSensorById(int sensor_type, int sys_id) {
		return find_remote_sensor_by_id(instance, sensor_type, sys_id);
	}

	public  long findRemoteSensorByRemoteId(long remote_id) {
		return find_remote_sensor_by_remote_id(instance, remote_id);
	}

	public  long findRemoteSensorBySensorStatus(long status) {
		return find_remote_sensor_by_sensor_status(instance, status);
	}

	public  long getRemoteOnlySensorById(int sensor_type) {
		return get_remote_only_sensor_by_id(instance, sensor_type);
	}

	public  long getRemoteSensor(int  index) {
		return get_remote_sensor(instance, index);
	}

	/**
	 * index is forwarded unchecked; the native side decides which indices are valid.
	 */
	public  long getSensorStatus(int  index) {
		return get_sensor_status(instance, index);
	}

	/**
	 * Gives the status count as an int; getValue with SENSOR_STATUS_COUNT returns it as a float.
	 */
	public  int getSensorStatusCount() {
		return get_sensor_status_count(instance);
	}

	/**
	 * Every key comes back as a float, counts and states included. For example, a charging state
	 * of CHARGING arrives as 1.0f and must be cast back to int before it is compared with the
	 * constant.
	 */
	public  float getValue(int  data_type) {
		return get_value(instance, data_type);
	}

	public  void handleFetchVersionsCompleteV2(long  remote_tl_inst, long  version_info) {
		handle_fetch_versions_complete_v2(instance, remote_tl_inst, version_info);
	}

	public  void handleFetchVersionsFailed(long  remote_tl_inst) {
		handle_fetch_versions_failed(instance, remote_tl_inst);
	}

	/**
	 * No clock is read here; the caller supplies now_ms, which is passed to native code unchanged.
	 */
	public  void poll(long  now_ms) {
		poll(instance, now_ms);
	}

	/**
	 * array is a long handed to native code as is, not a Java array; len travels with it.
	 */
	public  void processPacket(int  data_type, int  ordinal, long  array, int  len) {
		process_packet(instance, data_type, ordinal, array, len);
	}

	/**
	 * The send methods each return the native boolean result unchanged.
	 */
	public  boolean sendBroadcastRequest(int  broadcast_type, boolean  on) {
		return send_broadcast_request(instance, broadcast_type, on);
	}

	public  boolean sendForgetSensor(int  row_id) {
		return send_forget_sensor(instance, row_id);
	}

	public  boolean sendGetAllSensorStatus() {
		return send_get_all_sensor_status(instance);
	}

	public  boolean sendGetSensorManagerStatus() {
		return send_get_sensor_manager_status(instance);
	}

	public  boolean sendPairSensor(int  row_id) {
		return send_pair_sensor(instance, row_id);
	}

	public  boolean sendStartDiscovery() {
		return send_start_discovery(instance);
	}

	public  boolean sendStopDiscovery() {
		return send_stop_discovery(instance);
	}

	public  void setConnectionState(long  remote_tl_inst, int  remote_tl_state) {
		set_connection_state(instance, remote_tl_inst, remote_tl_state);
	}

	public  void setMaxPacketSize(int  max_packet_size) {
		set_max_packet_size(instance, max_packet_size);
	}

	// NATIVE
	
	public native static long create_v2( int sensor_type, int sub_type, long ant_manufacturer_id, long ble_manufacturer_id);
	/**
	 * The static natives take the handle explicitly, so calling them directly bypasses the
	 * ownership check in the instance method destroy().
	 */
	public native static void destroy(long instance);

	public native static long find_remote_sensor_by_id(long instance, int sensor_type, int sys_id);
	public native static long find_remote_sensor_by_remote_id(long instance, long remote_id);
	public native static long find_remote_sensor_by_sensor_status(long instance, long status);
	public native static long get_remote_only_sensor_by_id(long instance, int sensor_type);
	public native static long get_remote_sensor(long instance, int  index);
	public native static long get_sensor_status(long instance, int  index);
	public native static int get_sensor_status_count(long instance);
	public native static float get_value(long instance, int  data_type);
	public native static void handle_fetch_versions_complete_v2(long instance, long  remote_tl_inst, long  version_info);
	public native static void handle_fetch_versions_failed(long instance, long  remote_tl_inst);
	public native static void poll(long instance, long  now_ms);
	public native static void process_packet(long instance, int  data_type, int  ordinal, long  array, int  len);
	public native static boolean send_broadcast_request(long instance, int  broadcast_type, boolean  on);
	public native static boolean send_forget_sensor(long instance, int  row_id);
	public native static boolean send_get_all_sensor_status(long instance);
	public native static boolean send_get_sensor_manager_status(long instance);
	public native static boolean send_pair_sensor(long instance, int  row_id);
	public native static boolean send_start_discovery(long instance);
	public native static boolean send_stop_discovery(long instance);
	public native static void set_connection_state(long instance, long  tl_inst, int  state);
	public native static void set_max_packet_size(long instance, int  size);
}
