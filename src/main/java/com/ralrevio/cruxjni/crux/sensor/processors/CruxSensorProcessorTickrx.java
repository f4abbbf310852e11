/*
 * Wraps a native processor behind a long handle and forwards each Java method to a static native
 * function, passing the handle first and the other arguments unchanged. createWrapper and
 * createWrapperFromOwnedInstance own the handle; createWrapperFromBorrowedInstance does not.
 * destroy frees only an owned, nonzero handle and then zeroes it. The send, query, update and
 * pending methods return the native boolean directly, while poll and processPacket return nothing.
 * Java keeps no state besides the handle and its ownership flag.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

/**
 * Tickrx sensor processor
 */
public class CruxSensorProcessorTickrx implements com.ralrevio.cruxjni.CruxJniObject
{
	private long instance;
	/**
	 * Decides whether destroy may call the native release; it is false for borrowed handles, which
	 * another owner frees.
	 */
	private boolean instance_is_owned;

	@Override
	public long getBorrowedInstance() {
		return instance;
	}

	/**
	 * The wrapper never frees a handle passed here, so the caller's owner must keep it valid while
	 * the wrapper is in use.
	 */
	public static CruxSensorProcessorTickrx createWrapperFromBorrowedInstance(long instance_ptr_in) {
		CruxSensorProcessorTickrx new_obj = new CruxSensorProcessorTickrx();
		new_obj.instance = instance_ptr_in;
		new_obj.instance_is_owned = false;
		return new_obj;
	}

	/**
	 * Hands release responsibility to this wrapper; the same handle must not be wrapped as owned
	 * twice, or it would be released twice.
	 */
	public static CruxSensorProcessorTickrx createWrapperFromOwnedInstance(long instance_ptr_in) {
		CruxSensorProcessorTickrx new_obj = new CruxSensorProcessorTickrx();
		new_obj.instance = instance_ptr_in;
		new_obj.instance_is_owned = true;
		return new_obj;
	}

	private CruxSensorProcessorTickrx() {
	}

	/**
	 * Calls the native create with cfg and owns the returned handle; a 0 result leaves destroy
	 * with nothing to release.
	 */
	public static CruxSensorProcessorTickrx createWrapper(long cfg) {
		CruxSensorProcessorTickrx new_obj = new CruxSensorProcessorTickrx();
		new_obj.instance = create(cfg);
		new_obj.instance_is_owned = true;
		return new_obj;
	}

	public void destroy() {
		// Both checks are needed: 0 means already released or never created, and a borrowed handle
		// belongs elsewhere.
		if ((this.instance != 0) && this.instance_is_owned) {
			destroy(this.instance);
			// Setting 0 here makes destroy idempotent, so the later finalize call after an
			// explicit destroy does nothing.
			this.instance = 0;
		}
	}

	/**
	 * Finalization may run late or not at all, so an explicit destroy releases the native object
	 * sooner.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.destroy();
	}
	// ========================================================================
	// Methods
	// ========================================================================

    public boolean dataTypeIsPending(int data_type) {
    	return data_type_is_pending(this.instance, data_type);
    }    
    
	public void poll(long tm_us) {
		// Resolves to the static native poll(long, long) because of the handle argument, not back
		// to this method.
		poll(this.instance, tm_us);
	}
	
	public void processPacket(int packet_type, int packet_length, long packet, int flags) {
		// The four packet values are forwarded in the same order to process_packet.
		process_packet(this.instance, packet_type, packet_length, packet, flags);
	}

	/**
	 * query_id and data_type go to native unchanged; the boolean result reports what the native
	 * call returned.
	 */
	public boolean queryDataType(long query_id, int data_type) {
		return query_data_type(this.instance, query_id, data_type);
	}

	public boolean sendAbortOperation() {
		return send_abort_operation(this.instance);
	}

	public boolean sendBeginSessionDownload(long download_id) {
		return send_begin_session_download(this.instance, download_id);
	}

	public boolean sendBeginSessionListDownload() {
		return send_begin_session_list_download(this.instance);
	}

	public boolean sendEraseAllSessions() {
		return send_erase_all_sessions(this.instance);
	}

	public boolean sendForceCloseSession() {
		return send_force_close_session(this.instance);
	}
	public boolean sendGetActivityCalibration(int activity_type, int index) {
		return send_get_activity_calibration(this.instance, activity_type, index);
	}

	public boolean sendGetActivityType() {
		return send_get_activity_type(this.instance);
	}

	public boolean sendGetCurrentSessionInfo() {
		return send_get_current_session_info(this.instance);
	}

	public boolean sendGetDeviceTime() {
		return send_get_device_time(this.instance);
	}

	public boolean sendResetActivityCalibration(int activity_type) {
		return send_reset_activity_calibration(this.instance, activity_type);
	}

	public boolean sendSetActivityCalibration(long payload) {
		return send_set_activity_calibration(this.instance, payload);
	}

	public boolean sendSetActivityType(int activity_type) {
		return send_set_activity_type(this.instance, activity_type);
	}

	public boolean sendSetDeviceTime(long payload) {
		return send_set_device_time(this.instance, payload);
	}

	/**
	 * Arguments reach update_data_type in the order transfer_id, data_type, payload, packet_index,
	 * after the handle.
	 */
	public boolean updateDataType(long transfer_id, int data_type, long payload, int packet_index) {
		return update_data_type(this.instance, transfer_id, data_type, payload, packet_index);
	}

    // ========================================================================
	// Native Methods
	// ========================================================================

	public static native long create(long cfg);

    public static native boolean data_type_is_pending(long instance_ptr, int data_type);

	public static native void destroy(long instance_ptr);

	public static native void poll(long instance_ptr, long tm_us);

	public static native void process_packet(long instance_ptr, int packet_type, int packet_length, long packet, int packet_index);

	public static native boolean query_data_type(long instance_ptr, long query_id, int data_type);

	public static native boolean send_abort_operation(long instance_ptr);

	public static native boolean send_begin_session_download(long instance_ptr, long download_id);

	public static native boolean send_begin_session_list_download(long instance_ptr);

	public static native boolean send_erase_all_sessions(long instance_ptr);

	public static native boolean send_force_close_session(long instance_ptr);

	public static native boolean send_get_activity_calibration(long instance_ptr, int activity_type, int index);

	public static native boolean send_get_activity_type(long instance_ptr);

	public static native boolean send_get_current_session_info(long instance_ptr);

	public static native boolean send_get_device_time(long instance_ptr);

	public static native boolean send_reset_activity_calibration(long instance_ptr, int activity_type);

	public static native boolean send_set_activity_calibration(long instance_ptr, long payload);

	public static native boolean send_set_activity_type(long instance_ptr, int activity_type);

	public static native boolean send_set_device_time(long instance_ptr, long payload);

	public static native boolean update_data_type(long instance_ptr, long transfer_id, int data_type, long payload, int packet_index);
}
