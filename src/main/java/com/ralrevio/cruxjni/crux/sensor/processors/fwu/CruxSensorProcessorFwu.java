/*
 * Drives a sensor firmware update through a native processor held behind a long handle, with
 * instance methods that forward that handle to static native calls. A processor is built from
 * sensor and comm handles plus a firmware type; create_v2 also takes a client type and the current
 * and recommended version strings. Checks start with startCheck or startCheckV2, and upgrades
 * start from a local file or a URL. The handleFetch methods pass the outcome of version and
 * firmware fetches back to the native processor. Progress getters and poll read state from it, and
 * the nested class lists the event type codes as int constants.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorFwu implements CruxJniObject {

	/**
	 * Native processor handle; it is cleared to zero only when an owned processor is destroyed.
	 */
	private long instance;
	/**
	 * Decides whether destroy may free the processor; borrowed handles are left to their owner.
	 */
	private boolean instance_is_owned;
	@Override
	public long getBorrowedInstance() {
		return instance;
	}

	public static CruxSensorProcessorFwu createWrapperFromOwnedInstance (long instance_in) {
		CruxSensorProcessorFwu result = new CruxSensorProcessorFwu();
		result.instance = instance_in;
		result.instance_is_owned = true;
		return result;
	}

	public static CruxSensorProcessorFwu createWrapperFromBorrowedInstance (long instance_in) {
		CruxSensorProcessorFwu result = new CruxSensorProcessorFwu();
		result.instance = instance_in;
		result.instance_is_owned = false;
		return result;
	}

	private CruxSensorProcessorFwu () {
	}

	/**
	 * destroy releases only the processor handle, never the sensor or comm handles passed in here.
	 */
	static public CruxSensorProcessorFwu createWrapper(long sensor, int firmware_type, long comm) {
		CruxSensorProcessorFwu result = new CruxSensorProcessorFwu();
		result.instance = create(sensor, firmware_type, comm);
		result.instance_is_owned = true;
		return result;
	}

	/**
	 * Also hands a client type and the known current and recommended version strings to native
	 * code at construction time.
	 */
	static public CruxSensorProcessorFwu createWrapperV2(long sensor, int firmware_type, int client_type, long comm, String current_version, String recommended_version) {
		CruxSensorProcessorFwu result = new CruxSensorProcessorFwu();
		result.instance = create_v2(sensor, firmware_type, client_type, comm, current_version, recommended_version);
		result.instance_is_owned = true;
		return result;
	}

	/**
	 * Only an owned, non-zero handle is freed, and then cleared, so repeat calls and finalize do
	 * nothing.
	 */
	public void destroy() {
		if (instance != 0) {
			if (instance_is_owned) {
				destroy(instance);
				instance = 0;
			}
		}
	}

	protected void finalize() throws Throwable
	{
		super.finalize();
		destroy();
	}

	public void cancelUpgrade () {cancel_upgrade(instance);}
	public void exitDfu () {exit_dfu(instance);}
	public int getDownloadProgress () {return get_download_progress(instance);}
	/**
	 * Returns a raw handle with no wrapper and no ownership flag, so nothing in this class frees
	 * it.
	 */
	public long getFirmwareChecker () {return get_firmware_checker(instance);}
	public int getTransferProgress () {return get_transfer_progress(instance);}

	public void handleFetchFirmwareComplete (String firmware) {handle_fetch_firmware_complete(instance, firmware);}
	public void handleFetchFirmwareFailed () {handle_fetch_firmware_failed(instance);}
	public void handleFetchFirmwareProgressChanged (int firmware_length) {handle_fetch_firmware_progress_changed(instance, firmware_length);}
	/**
	 * Both variants take the fetched versions as a raw native handle rather than as Java objects.
	 */
	public void handleFetchVersionsCompleteV2 (long versions) {handle_fetch_versions_complete_v2(instance, versions);}
	public void handleFetchVersionsCompleteV3 (long versions) {handle_fetch_versions_complete_v3(instance, versions);}
	public void handleFetchVersionsFailed () {handle_fetch_versions_failed(instance);}
	public boolean isUpgradeInProgress () {return is_upgrade_in_progress(instance);}

	/**
	 * Forwards to the static native poll, which is chosen by overload resolution because it takes
	 * two longs.
	 */
	public boolean poll (long max_ms) {return poll(instance, max_ms);}

	public int startCheck () {return start_check(instance);}

	/**
	 * Returns the native int result unchanged; fake_upgrade is only forwarded.
	 */
	public int startCheckV2 (boolean fake_upgrade) {return start_check_v2(instance, fake_upgrade);}
	/**
	 * packet_factories and custom are raw native handles; startUpgradeFromUrl takes a version and
	 * URL in place of a local file name.
	 */
	public int startUpgrade (long packet_factories, long custom, String local_filename_in) {return start_upgrade(instance, packet_factories, custom, local_filename_in);}
	public int startUpgradeFromUrl (long packet_factories, String firmware_version, String firmware_url) {return start_upgrade_from_url(instance, packet_factories, firmware_version, firmware_url);}

	static public native void cancel_upgrade (long instance);

	static public native long create (long sensor, int firmware_type, long comm);
	static public native long create_v2 (long sensor, int firmware_type, int client_type, long comm, String current_version, String recommended_version);
	static public native void destroy (long instance);

	static public native void exit_dfu (long instance);

	static public native int get_download_progress (long instance);

	static public native long get_firmware_checker (long instance);

	static public native int get_transfer_progress (long instance);

	static public native void handle_fetch_firmware_complete (long instance, String firmware);
	static public native void handle_fetch_firmware_failed (long instance);
	static public native void handle_fetch_firmware_progress_changed (long instance, int firmware_length);
	static public native void handle_fetch_versions_complete_v2 (long instance, long versions);
	static public native void handle_fetch_versions_complete_v3 (long instance, long versions);
	static public native void handle_fetch_versions_failed (long instance);
	static public native boolean is_upgrade_in_progress (long instance);

	static public native boolean poll (long instance, long max_ms);

	static public native int start_check (long instance);
	static public native int start_check_v2 (long instance, boolean fake_upgrade);
	static public native int start_upgrade (long instance, long packet_factories, long custom, String local_filename_in);
	static public native int start_upgrade_from_url (long instance, long packet_factories, String firmware_version, String firmware_url);

	/**
	 * Event codes run from 0 to 10 as plain ints; the nested annotation is kept only in source, so
	 * it can tag int parameters for tools but is discarded at compile time.
	 */
	static public class CruxSensorFwuEventType {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorFwuEventTypeEnum {}
		public static final int FETCH_VERSIONS_REQUEST = 0;
		public static final int FIRMWARE_UP_TO_DATE = 1;
		public static final int FIRMWARE_UPGRADE_REQUIRED = 2;
		public static final int FETCH_FIRMWARE_REQUEST = 3;
		public static final int FETCH_FIRMWARE_PROGRESS_CHANGED = 4;
		public static final int TRANSFER_FIRMWARE_PROGRESS_CHANGED = 5;
		public static final int CHARACTERISTICS_CHANGE_IMMINENT = 6;
		public static final int UPGRADE_COMPLETE = 7;
		public static final int START_FAST_TRANSFER_POLLING = 8;
		public static final int STOP_FAST_TRANSFER_POLLING = 9;
		public static final int FETCH_VERSIONS_REQUEST_V2 = 10;
	}

}
