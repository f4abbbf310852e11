/*
 * Wraps a native alert object held as a long handle, which can be created empty, from a decoder
 * handle or from a JSON string, and is owned by the wrapper in each case. String results cross the
 * boundary as UTF-8 byte arrays and are turned into Java strings here; null or a conversion
 * failure gives an empty string. The setters and updateFrom return the native boolean unchanged,
 * and destroy() or finalize() frees only an owned, non-zero handle.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltAlert implements CruxJniObject {
    
    @Override
    public long getBorrowedInstance() { return instance; }
    
    /**
     * This is a wrapper to a native Android object.
     * <p>
     * The wrapper owns the native instance.
     * It will assume destroy duties when the wrapper is destroyed.
     */
     
    public static CruxBoltAlert createWrapperFromOwnedInstance(long ownedInstance) {
        CruxBoltAlert wrapper = new CruxBoltAlert();
        wrapper.instance = ownedInstance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * This is a wrapper to a native Android object.
     * <p>
     * The wrapped instance is owned by another party.
     * It will NOT assume destroy duties when the wrapper is destroyed.
     */
    public static CruxBoltAlert createWrapperFromBorrowedInstance(long borrowedInstance) {
        CruxBoltAlert wrapper = new CruxBoltAlert();
        wrapper.instance = borrowedInstance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }
    
    private long instance;

    private boolean instance_is_owned;
    
    private CruxBoltAlert() {}
    
    public static CruxBoltAlert  createWrapper() {
        CruxBoltAlert wrapper = new CruxBoltAlert();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    
    
    /**
     * The decoder handle is only passed to native code; this wrapper owns the new alert, not the
     * decoder.
     */
    public static CruxBoltAlert  createWrapperFromDecoder(long decoder) {
        CruxBoltAlert wrapper = new CruxBoltAlert();
        wrapper.instance = create_from_decoder(decoder);
        wrapper.instance_is_owned = true; 
        return wrapper;   
    }
         
     
    public static CruxBoltAlert  createWrapperFromJson(String boltAlertJson) {
        CruxBoltAlert wrapper = new CruxBoltAlert();
        // The JSON text goes to native code as a Java string; a zero handle returned from there is
        // kept as is and makes destroy() a no-op.
        wrapper.instance = create_from_json(boltAlertJson);
        wrapper.instance_is_owned = true; 
        return wrapper;   
    }
    
    
    public void destroy() {
         if (instance != 0) {
             if (instance_is_owned) {
                 destroy(instance);
                 // Cleared so that the later finalize() does not free the same handle a second
                 // time.
                 instance = 0;
             }
         }
     }
     
     @Override
     protected void finalize() throws Throwable {
         super.finalize();
         destroy();
     }
     
	 
	public long clone_() { return clone(instance); }

	public String cloneJson() { return clone_json(instance); }
	/**
	 * Static, so it can serve a bare handle too. An empty string comes back both when native code
	 * gives null and when decoding fails, so callers cannot tell the two cases apart.
	 */
	public static String clone_json(long instance) {
		try {
			byte[] as_bytes = clone_json_as_bytes(instance);
			if (as_bytes == null) return "";
			// Decoded by charset name; the checked exception this can throw is caught by the
			// handler below, along with any other exception.
			return new String(as_bytes, "UTF-8");
		} catch (Exception e) { e.printStackTrace(); }
		return "";
	}
	
	
	/**
	 * Resolves to the static two-argument native encode. It returns nothing, and getEncodeLen and
	 * getCrc are read by separate calls.
	 */
	public void encode(long userId) { encode(instance, userId); }
	public long getCloudUserId() { return get_cloud_user_id(instance); }
	public long getCrc() { return get_crc(instance); }
	public int getEncodeLen() { return get_encode_len(instance); }
	
	public String getToken() { return get_token(instance); }
	/**
	 * Same conversion as clone_json: null bytes give an empty string silently, and a caught
	 * exception gives an empty string after its stack trace is printed.
	 */
	public static String get_token(long instance) { 
		try {
			byte[] as_bytes = get_token_as_bytes(instance);
			if (as_bytes == null) return "";
			return new String(as_bytes, "UTF-8");
		} catch (Exception e) { e.printStackTrace(); }
		return "";
	}

	public long getUpdateAbsTimeMs() { return get_update_abs_time_ms(instance); }
	public boolean isDeleted() { return is_deleted(instance); }
	public boolean setDeleted(boolean deleted) { return set_deleted(instance, deleted); }
	public boolean setUpdateAbsTimeMs(long updated_abs_time_ms) { return set_update_abs_time_ms(instance, updated_abs_time_ms); }
	/**
	 * Takes the other alert as a bare handle, which a wrapper's getBorrowedInstance() can supply;
	 * the boolean comes straight from native code.
	 */
	public boolean updateFrom(long boltAlert) { return update_from(instance, boltAlert); }


	@Override
	public String toString() {
		// Hands formatting to CruxToString with the raw handle, which is 0 after an owned wrapper
		// has been destroyed.
		return CruxToString.cruxBoltAlert(instance);
	}


	public static native long create();

    public static native long create_from_decoder(long decoder);
    
    public static native long create_from_json(String boltAlertJson);
    
    public static native void destroy(long instance);
	
    public static native long clone(long instance);
   	
	public static native byte[] clone_json_as_bytes(long instance);
	public static native void encode(long instance, long userId);
	public static native long get_cloud_user_id(long instance);
	public static native long get_crc(long instance);
	public static native int get_encode_len(long instance);
	public static native byte[] get_token_as_bytes(long instance);
	public static native long get_update_abs_time_ms(long instance);
	public static native boolean is_deleted(long instance);
	public static native boolean set_deleted(long instance, boolean deleted);
	public static native boolean set_update_abs_time_ms(long instance, long updated_abs_time_ms);
	public static native boolean update_from(long instance, long boltAlert);
	
	/**
	 * Trigger codes run from 0x00 to 0x06, with 0xff set apart for unknown.
	 */
	public static class CruxBoltAlertTriggerType {
		public static final int DURATION = 0x00;
		public static final int DISTANCE = 0x01;
		public static final int STARTED = 0x02;
		public static final int LAP = 0x03;
		public static final int PAUSED = 0x04;
		public static final int RESUMED = 0x05;
		public static final int CALORIES_BURNED = 0x06;
		public static final int UNKNOWN = 0xff;
	
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxBoltAlertTriggerTypeEnum {}
	}
    
	/**
	 * Unit-type codes run from 0x00 to 0x03, again reserving 0xff for unknown.
	 */
	public static class CruxBoltAlertIntervalUnitType {
		public static final int KM_MI = 0x00;
		public static final int M_YD = 0x01;
		public static final int SEC = 0x02;
		public static final int MIN = 0x03;
		public static final int UNKNOWN = 0xff;
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxBoltAlertIntervalUnitTypeEnum {}
	}

	/**
	 * Unit-system codes run from 0 to 2, plus 0xff; DYNAMIC is written 0x0 but equals 0, like the
	 * other zero codes.
	 */
	public static class CruxBoltAlertIntervalUnit {
		public static final int DYNAMIC = 0x0;
		public static final int METRIC = 0x01;
		public static final int IMPERIAL = 0x02;
		public static final int UNKNOWN = 0xff;
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxBoltAlertIntervalUnitEnum {}
	}
}
