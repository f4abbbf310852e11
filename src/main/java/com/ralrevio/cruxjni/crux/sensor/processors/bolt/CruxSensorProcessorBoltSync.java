/*
 * Wraps a native sync processor handle in a Java object. It has the same owned-or-borrowed
 * lifecycle as the sensor wrapper: only wrappers from createWrapper or
 * createWrapperFromOwnedInstance free the native object, and at most once, through destroy or
 * finalize. Many methods are keyed by an int sync_req_id and forward it with the handle to a
 * static native method. The handle methods feed the results of local row queries and commits back
 * in, and the getters read sync state and times back out.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorBoltSync implements CruxJniObject {

	/**
	 * The codes present are 1, 2, 3, 4, 7 and 8; the values 0, 5 and 6 match no constant here.
	 */
	public static class CruxSensorBoltSyncEventType {
		public static final int SYNC_STARTED          = 1;
		public static final int QUERY_LOCAL_ROWS      = 2;
		public static final int QUERY_LOCAL_ROW       = 3;
		public static final int COMMIT_LOCAL_ROW      = 4;
		public static final int SYNC_ROW_COMPLETE     = 7;
		public static final int SYNC_COMPLETE         = 8;

		/**
		 * SOURCE retention means this marker is gone after compilation and checks nothing at run
		 * time.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltSyncEventTypeEnum { }
	}

	/**
	 * Owns the handle it is given, so destroy or finalize will free it.
	 */
	public static CruxSensorProcessorBoltSync createWrapperFromOwnedInstance(long instance) {
		CruxSensorProcessorBoltSync s = new CruxSensorProcessorBoltSync();
		s.instance = instance;
		s.instance_is_owned = true;
		return s;
	}

	/**
	 * Borrowed handle: destroy leaves it alone, and its owner must outlive this wrapper.
	 */
	public static CruxSensorProcessorBoltSync createWrapperFromBorrowedInstance(long instance) {
		CruxSensorProcessorBoltSync s = new CruxSensorProcessorBoltSync();
		s.instance = instance;
		s.instance_is_owned = false;
		return s;
	}

	// INSTANCE

	private long instance;
	/**
	 * Fixed by the factory; when false, destroy never frees instance.
	 */
	private boolean instance_is_owned;

	@Override
	public  long getBorrowedInstance() {
		return  instance;
	}

	/**
	 * Frees an owned native object that was never destroyed explicitly; after an explicit destroy,
	 * instance is 0 and this does nothing.
	 */
	@Override
	protected  void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	private CruxSensorProcessorBoltSync() {
	}

	/**
	 * Passes its six arguments to the native create in the order given and owns the handle that
	 * comes back.
	 */
	public static CruxSensorProcessorBoltSync createWrapper(int sync_req_id, long updated_abs_time_ms, String uuid_str, long sync_interval_ms, long sync_timeout_ms, long max_down_count) {
		CruxSensorProcessorBoltSync s = new CruxSensorProcessorBoltSync();
		s.instance = create(sync_req_id, updated_abs_time_ms, uuid_str, sync_interval_ms, sync_timeout_ms, max_down_count);
		s.instance_is_owned = true;
		return s;
	}
	
	/**
	 * Zeroing instance after the native free makes repeated calls and the later finalize harmless;
	 * borrowed wrappers skip the free entirely.
	 */
	public void destroy() {
		if (instance != 0 && instance_is_owned) {
			destroy(instance);
			instance = 0;
		}
	}

	/**
	 * Returns a native handle as a long.
	 */
	public  long cloneTableForTest(int  tbl_id) {
		return clone_table_for_test(instance, tbl_id);
	}

	public  void denyFitnessAppId(int  fitness_app_id, int  updated_abs_time_ms) {
		deny_fitness_app_id(instance, fitness_app_id, updated_abs_time_ms);
	}

	public  void denyProviderType(int  provider_type, int  updated_abs_time_ms) {
		deny_provider_type(instance, provider_type, updated_abs_time_ms);
	}

	/**
	 * The int is forwarded as is; any meaning of its individual bits lives in native code.
	 */
	public  void enableSync(int  enable_bitstring) {
		enable_sync(instance, enable_bitstring);
	}

	public  long getLastSyncAbsTimeMs(int  sync_req_id) {
		return get_last_sync_abs_time_ms(instance, sync_req_id);
	}

	public  int getSyncState(int  sync_req_id) {
		return get_sync_state(instance, sync_req_id);
	}

	/**
	 * Each handle method forwards its sync_req_id, plus a key String and or a long handle where
	 * present, so native code can match the result to its request.
	 */
	public  void handleCommitLocalRowComplete(int  sync_req_id, String  key) {
		handle_commit_local_row_complete(instance, sync_req_id, key);
	}

	public  void handleEventFromProcessor(int  instance_id, int  event_type, long  event_info) {
		handle_event_from_processor(instance, instance_id, event_type, event_info);
	}

	public  void handleLocalRowChanged(int  sync_req_id, String  key) {
		handle_local_row_changed(instance, sync_req_id, key);
	}

	public  void handleQueryLocalRowResult(int  sync_req_id, String  key, long  data) {
		handle_query_local_row_result(instance, sync_req_id, key, data);
	}

	public  void handleQueryLocalRowsComplete(int  sync_req_id) {
		handle_query_local_rows_complete(instance, sync_req_id);
	}

	public  void handleQueryLocalRowsResult(int  sync_req_id, long  data) {
		handle_query_local_rows_result(instance, sync_req_id, data);
	}

	/**
	 * The two state checks forward only sync_req_id and return the native boolean unchanged.
	 */
	public  boolean isSyncPending(int  sync_req_id) {
		return is_sync_pending(instance, sync_req_id);
	}

	public  boolean isSyncing(int  sync_req_id) {
		return is_syncing(instance, sync_req_id);
	}

	/**
	 * The caller supplies now_ms; no clock is read here.
	 */
	public  void poll(long  now_ms) {
		poll(instance, now_ms);
	}

	public  void populateSyncStatus(int  last_updated_abs_time_ms, long  sync_status) {
		populate_sync_status(instance, last_updated_abs_time_ms, sync_status);
	}

	public  void registerDelayedSync(int  instance_id) {
		register_delayed_sync(instance, instance_id);
	}

	public  void resetFilters(int  updated_abs_time_ms) {
		reset_filters(instance, updated_abs_time_ms);
	}

	public  void sendGetTableForTest(int  tbl_id) {
		send_get_table_for_test(instance, tbl_id);
	}

	/**
	 * Unlike the sensor wrapper, this takes a table id between the remote handle and the state.
	 */
	public  void setConnectionState(long  remote_tl_inst, int  tbl_id, int  remote_tl_state) {
		set_connection_state(instance, remote_tl_inst, tbl_id, remote_tl_state);
	}

	public  void setHttpSyncState(int  sync_req_id, boolean  inprogress) {
		set_http_sync_state(instance, sync_req_id, inprogress);
	}

	public  void startSync(int  updated_abs_time_ms, boolean  clear_all, boolean  full_download) {
		start_sync(instance, updated_abs_time_ms, clear_all, full_download);
	}

	// NATIVE
	
	public native static long create(int  instance_id, long  now_ms, String  sync_endpoint, long  sync_timeout_ms, long  sync_pending_timeout_ms, long  queue_depth);
	/**
	 * Calling this static directly bypasses the owned and non-zero checks in the instance method
	 * destroy().
	 */
	public native static void destroy(long instance);

	public native static long clone_table_for_test(long instance, int  tbl_id);
	public native static void deny_fitness_app_id(long instance, int  company_id, int  table_id);
	public native static void deny_provider_type(long instance, int  provider_type, int  table_id);
	public native static void enable_sync(long instance, int  tbl_id);
	public native static long get_last_sync_abs_time_ms(long instance, int  tbl_id);
	public native static int get_sync_state(long instance, int  tbl_id);
	public native static void handle_commit_local_row_complete(long instance, int  tbl_id, String  resp_data);
	public native static void handle_event_from_processor(long instance, int  instance_id, int  event_type, long  request_id);
	public native static void handle_local_row_changed(long instance, int  tbl_id, String  local_key);
	public native static void handle_query_local_row_result(long instance, int  tbl_id, String  local_key, long  resp_data);
	public native static void handle_query_local_rows_complete(long instance, int  tbl_id);
	public native static void handle_query_local_rows_result(long instance, int  tbl_id, long  row_keys);
	public native static boolean is_sync_pending(long instance, int  tbl_id);
	public native static boolean is_syncing(long instance, int  tbl_id);
	public native static void poll(long instance, long  now_ms);
	public native static void populate_sync_status(long instance, int  tbl_id, long  resp_data);
	public native static void register_delayed_sync(long instance, int  tbl_id);
	public native static void reset_filters(long instance, int  table_id);
	public native static void send_get_table_for_test(long instance, int  sync_req_id);
	public native static void set_connection_state(long instance, long  remote_tl_inst, int  tbl_id, int  remote_tl_state);
	public native static void set_http_sync_state(long instance, int  tbl_id, boolean  inprogress);
	public native static void start_sync(long instance, int  tbl_id, boolean  full_download, boolean  verbose_logging);
}
