package com.ralrevio.cruxjni.crux.sensor.processors;

import com.ralrevio.common.log.Log;

/**
 * Abstraction of the activity transfer protocol available on Tickr X
 */
public class CruxSensorProcessorTickrxActivities implements com.ralrevio.cruxjni.CruxJniObject
{
	/**
	 * The constructor is private and the only factory creates a borrowed wrapper, so
	 * instance_is_owned is always false here and this wrapper never frees the native object.
	 */
	private long instance;
	private boolean instance_is_owned;

	@Override
	public long getBorrowedInstance() {
		return instance;
	}


	/**
	 * The pointer belongs to native code and must stay valid for as long as this wrapper is used.
	 */
	public static CruxSensorProcessorTickrxActivities createWrapperFromBorrowedInstance(long instance_ptr_in) {
		CruxSensorProcessorTickrxActivities new_obj = new CruxSensorProcessorTickrxActivities();
		new_obj.instance = instance_ptr_in;
		new_obj.instance_is_owned = false;
		return new_obj;
	}

	private CruxSensorProcessorTickrxActivities() {
	}

	/**
	 * This module has no native destroy to call. Owned mode only logs an assertion and clears the
	 * pointer, and the shown factory never enables it.
	 */
	public void destroy() {
		if ((this.instance != 0) && this.instance_is_owned) {
			Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
			this.instance = 0;
		}
	}

	/**
	 * Calls destroy(), which does nothing for the borrowed pointer this class always holds.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.destroy();
	}
	// ========================================================================
	// Methods
	// ========================================================================

	/**
	 * Gets a crux_sensor_activities_summary_t pointer to a summary that has been read by user.
	 * @param index summary index (in local summary list)
	 * @return pointer to an existing summary or 0 if index is out of range
	 */
	public long getSummary(int index) {
		// Valid indices run from 0 to getSummaryCount() - 1. With a count of 3, indices 0, 1 and 2
		// return pointers and 3 returns 0.
		return get_summary(this.instance, index);
	}

	/**
	 * @return local activity summary list count
	 */
	public int getSummaryCount() {
		return get_summary_count(this.instance);
	}

	/**
	 * @return progress of current transfer in % (0-100%)
	 */
	public int getTransferAllProgress() {
		return get_transfer_all_progress(this.instance);
	}

	/**
	 * A user method that allows controlling the transfer from user within the SUMMARY_RECEIVED_EVENT
	 * @param summary pointer to a valid summary (previously received within SUMMARY_RECEIVED_EVENT)
	 * @param transfer_allowed true if the session with that matches selected summary should be downloaded
	 * @return true if summary was previously received and match the one currently being downloaded
	 */
	public boolean isTransferAllowed(long summary, boolean transfer_allowed) {
		return is_transfer_allowed(this.instance, summary, transfer_allowed);
	}

	/**
	 * @return true if any data are being transfered
	 */
	public boolean isTransferInProgress() {
		return is_transfer_in_progress(this.instance);
	}


	/**
	 * Erase all activities stored on device.
	 * @return true on successful command execution
	 */
	public boolean sendEraseAllActivities() {
		return send_erase_all_activities(this.instance);
	}

	/**
	 * Get current activity summary. This will work regardless of whether the activity is started.
	 * This method will generate following events
	 * [INTERNAL]: CRUX_SENSOR_ACTIVITY_SUMMARY_ACTIVITY parsing in case of success
	 * @return true on successful command execution
	 */
	public boolean sendGetCurrentSummary() {
		return send_get_current_summary(this.instance);
	}

	/**
	 * Sets device time epoch (seconds since 1.1.1970).
	 * @param abs_time_sec time in seconds since epoch
	 * @return true on successful command execution
	 */
	public boolean sendSetDeviceTime(long abs_time_sec) {
		// Takes seconds, not milliseconds. A millisecond clock reading of 1700000000000 becomes
		// 1700000000 here.
		return send_set_device_time(this.instance, abs_time_sec);
	}

	/**
	 * Stop currently running activity.
	 * This method will trigger CRUX_SENSOR_ACTIVITY_ACTIVITY_IS_NOT_RUNNING EventCreator_ModuleEvent
	 * which uses ModuleCallbackIntegerResult as its result
	 * @return true in case sending the request was successful
	 */
	public boolean sendStopCurrentActivity() {
		return send_stop_current_activity(this.instance);
	}


	/**
	 * User start call to begin transfer of sessions from Tickr X memory
	 * @param event EventCreator_ModuleEvent object that any server can destroy without affecting
	 *				the caller nor its callbacks.
	 * @return 0 : Downloading summary is started.
	 *		   > 0 : That many transfers are active.
	 *		   < 0 : Download cannot be initiated.
	 */
	public int startTransferAll(long event) {
		// event reaches native code as completion_observer. It is a native pointer, not a Java
		// object.
		return start_transfer_all(this.instance, event);
	}

	/**
	 * User start call to begin transfer of specific session
	 * @param summary pointer to the summary of the session to transfer
	 * @return 0 : Downloading summary is started.
	 *		   > 0 : That many transfers are active.
	 *		   < 0 : Download cannot be initiated.
	 */
	public int startTransferSpecific(long summary) {
		// The return value follows the same 0 / positive / negative scheme as startTransferAll().
		return start_transfer_specific(this.instance, summary);
	}

    // ========================================================================
	// Native Methods
	// ========================================================================

	public static native long get_summary(long instance_ptr, int index);

	public static native int get_summary_count(long instance_ptr);

	public static native int get_transfer_all_progress(long instance_ptr);

	public static native boolean is_transfer_allowed(long instance_ptr, long summary, boolean allow);

	public static native boolean is_transfer_in_progress(long instance_ptr);

	public static native boolean send_erase_all_activities(long instance_ptr);

	public static native boolean send_get_current_summary(long instance_ptr);

	public static native boolean send_set_device_time(long instance_ptr, long abs_time_sec);

	public static native boolean send_stop_current_activity(long instance_ptr);

	public static native int start_transfer_all(long instance_ptr, long completion_observer);

	public static native int start_transfer_specific(long instance_ptr, long summary);
}
