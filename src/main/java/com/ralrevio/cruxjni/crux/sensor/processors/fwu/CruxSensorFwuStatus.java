/*
 * Holds a native status record behind a long handle and exposes its version strings, progress
 * value, upgrade state and in-progress flag through instance methods that forward the handle to
 * matching static native calls. Factories either allocate a new record (create or create_clone)
 * and mark it owned, or wrap an existing handle as owned or borrowed. The owned flag decides
 * whether destroy releases the native memory. String reads arrive as byte arrays and are decoded
 * here, while string writes pass Java strings straight to native setters that report success as a
 * boolean.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxSensorFwuStatus implements CruxJniObject {

	/**
	 * Native handle that every accessor passes through unchanged; it is set to zero once an owned
	 * record has been released.
	 */
	private long instance;
	/**
	 * True when this wrapper must free the native record; a borrowed handle belongs to another
	 * owner and is never destroyed here.
	 */
	private boolean instance_is_owned;
	@Override
	public long getBorrowedInstance() {
		return instance;
	}

	public static CruxSensorFwuStatus createWrapperFromOwnedInstance (long instance_in) {
		CruxSensorFwuStatus result = new CruxSensorFwuStatus();
		result.instance = instance_in;
		result.instance_is_owned = true;
		return result;
	}

	public static CruxSensorFwuStatus createWrapperFromBorrowedInstance (long instance_in) {
		CruxSensorFwuStatus result = new CruxSensorFwuStatus();
		result.instance = instance_in;
		result.instance_is_owned = false;
		return result;
	}

	private CruxSensorFwuStatus () {
	}

	static public CruxSensorFwuStatus createWrapper() {
		CruxSensorFwuStatus result = new CruxSensorFwuStatus();
		result.instance = create();
		result.instance_is_owned = true;
		return result;
	}

	/**
	 * Copies the record behind the given handle into a fresh native record owned by the new
	 * wrapper, so the source handle stays with its original owner.
	 */
	static public CruxSensorFwuStatus createWrapperClone(long instance) {
		CruxSensorFwuStatus result = new CruxSensorFwuStatus();
		result.instance = create_clone(instance);
		result.instance_is_owned = true;
		return result;
	}

	/**
	 * Frees only an owned, non-zero handle and zeroes the field afterwards, so a second call or
	 * the later finalize call does nothing; a borrowed wrapper keeps its handle.
	 */
	public void destroy() {
		if (instance != 0) {
			if (instance_is_owned) {
				destroy(instance);
				instance = 0;
			}
		}
	}

	/**
	 * Releases an owned record when the wrapper is garbage-collected without destroy having been
	 * called.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
		destroy();
	}

	public String getCurrentVersion () {return get_current_version(instance);}

	// Decodes the native UTF-8 bytes; empty string when missing or undecodable
	static public String get_current_version (long instance) {
		try {
			byte[] bytes = get_current_version_as_bytes(instance);
			if (bytes == null) {
				return "";
			}
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			// The trace goes to standard error, and the caller sees only the empty string, the
			// same as for a missing version.
			e.printStackTrace();
			return "";
		}
	}

	public int getProgressPerc () {return get_progress_perc(instance);}

	public String getRecommendedVersion () {return get_recommended_version(instance);}

	// Decodes the native UTF-8 bytes; empty string when missing or undecodable
	static public String get_recommended_version (long instance) {
		try {
			byte[] bytes = get_recommended_version_as_bytes(instance);
			if (bytes == null) {
				return "";
			}
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public int getUpgradeState () {return get_upgrade_state(instance);}

	public boolean isInProgress () {return is_in_progress(instance);}

	public boolean setCurrentVersion (String current_version) {return set_current_version(instance, current_version);}

	public boolean setProgressPerc (int progress_perc) {return set_progress_perc(instance, progress_perc);}

	public boolean setRecommendedVersion (String recommended_version) {return set_recommended_version(instance, recommended_version);}

	public boolean setUpgradeState (int upgrade_state) {return set_upgrade_state(instance, upgrade_state);}

	@Override
	public String toString() {
		// Formatting is delegated to CruxToString using the raw handle rather than the Java
		// getters.
		return CruxToString.cruxSensorFwuStatus(instance);
	}

	static public native long create ();
	static public native long create_clone (long instance);
	static public native void destroy (long instance);

	static public native byte[] get_current_version_as_bytes (long instance);

	static public native int get_progress_perc (long instance);

	static public native byte[] get_recommended_version_as_bytes (long instance);

	static public native int get_upgrade_state (long instance);

	static public native boolean is_in_progress (long instance);

	static public native boolean set_current_version (long instance, String current_version);
	static public native boolean set_progress_perc (long instance, int progress_perc);
	static public native boolean set_recommended_version (long instance, String recommended_version);
	static public native boolean set_upgrade_state (long instance, int upgrade_state);

}
