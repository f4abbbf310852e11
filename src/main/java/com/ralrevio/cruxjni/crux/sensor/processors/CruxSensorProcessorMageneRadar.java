/*
 * Wraps a native radar processor behind a long handle kept in instance, and forwards each Java
 * method to a static native function with that handle as its first argument. There are three ways
 * to make a wrapper. createWrapper asks the native create for a new handle and owns it.
 * createWrapperFromOwnedInstance takes ownership of an existing handle.
 * createWrapperFromBorrowedInstance only refers to a handle that something else owns. destroy,
 * whether called directly or from finalize, releases the handle only when it is owned and nonzero.
 * The nested classes hold the int codes for data types and events.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorMageneRadar implements com.ralrevio.cruxjni.CruxJniObject
{
	
	// ========================================================================
	// Enums
	// ========================================================================
	
	public static class CruxSensorMageneRadarDataType {
		
		/**
		 * SOURCE retention means the compiler drops this marker annotation, so it only documents
		 * int parameters and has no run-time effect.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorMageneRadarDataTypeEnum {}

		public static final int LIGHT_MODE = 0x0;
	}
	
	public static class CruxSensorMageneRadarEventType {

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorMageneRadarEventTypeEnum {}

		public static final int CFG_VALUE_CHANGED = 0x0;
	}

	// ========================================================================
	// CruxJniObject
	// ========================================================================

	private long instance;
	/**
	 * True only when this wrapper must free the native object; destroy leaves borrowed handles
	 * alone.
	 */
	private boolean instance_is_owned;

	@Override
	public long getBorrowedInstance() {
		return instance;
	}

	public static CruxSensorProcessorMageneRadar createWrapperFromBorrowedInstance(long instance_ptr_in) {
		CruxSensorProcessorMageneRadar new_obj = new CruxSensorProcessorMageneRadar();
		new_obj.instance = instance_ptr_in;
		new_obj.instance_is_owned = false;
		return new_obj;
	}

	public static CruxSensorProcessorMageneRadar createWrapperFromOwnedInstance(long instance_ptr_in) {
		CruxSensorProcessorMageneRadar new_obj = new CruxSensorProcessorMageneRadar();
		new_obj.instance = instance_ptr_in;
		new_obj.instance_is_owned = true;
		return new_obj;
	}

	private CruxSensorProcessorMageneRadar() {
	}

	public static CruxSensorProcessorMageneRadar createWrapper(long cfg) {
		CruxSensorProcessorMageneRadar new_obj = new CruxSensorProcessorMageneRadar();
		// Takes ownership of whatever create returns; if that is 0, destroy later skips the native
		// release.
		new_obj.instance = create(cfg);
		new_obj.instance_is_owned = true;
		return new_obj;
	}

	public void destroy() {
		if ((this.instance != 0) && this.instance_is_owned) {
			// The long argument makes this resolve to the static native destroy(long), not to this
			// method.
			destroy(this.instance);
			// Zeroing the handle makes any later destroy, such as the one finalize makes after an
			// explicit call, skip the native release.
			this.instance = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.destroy();
	}
	// ========================================================================
	// Methods
	// ========================================================================

    public boolean applyValues(long values) {
        return apply_values(this.instance, values);
    }    
    
    /**
     * data_type takes a CruxSensorMageneRadarDataType code, for example LIGHT_MODE (0x0); the
     * float comes straight from native.
     */
    public float getValue(int data_type) {
    	return get_value(this.instance, data_type);
    }
    
    public void poll(long tm_us) {
    	// The extra handle argument selects the static native poll(long, long) overload instead of
    	// recursing into this method.
    	poll(this.instance, tm_us);
    }
    
    public void processPacket(int packet_type,int packet_length,long packet,int flags) {
    	process_packet(this.instance, packet_type, packet_length, packet,flags);
    }

    public boolean setValue(int data_type, float value) {
    	return set_value(this.instance, data_type, value);
    }

	
    // ========================================================================
	// Native Methods
	// ========================================================================

    public static native boolean apply_values(long instance_ptr, long values);
	public static native long create(long cfg);
	public static native void destroy(long instance_ptr);
	public static native float get_value(long instance_ptr, int data_type);
	public static native void poll(long instance_ptr,long tm_us);
	public static native void process_packet(long instance_ptr,int packet_type,int packet_length,long ptr,int flags);
	public static native boolean set_value(long instance_ptr, int data_type, float value);
}
