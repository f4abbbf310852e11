/*
 * Owns or borrows a native device-info processor through a long handle and exposes it as Java
 * methods. createWrapper() asks the native side to create one and marks it owned, while the two
 * createWrapperFrom factories wrap an existing handle as owned or borrowed. Packets go in through
 * processPacket(), and the fit getters and clone methods read results back, the clone methods
 * turning native UTF-8 bytes into strings. Only an owned, nonzero handle is freed, by destroy() or
 * finalize().
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxSensorProcessorDeviceInfo implements CruxJniObject {
    
    /**
     * Native handle; 0 once destroy() has freed it.
     */
    private long     instance;
    /**
     * True when this wrapper must free the handle; borrowed handles belong to whoever lent them.
     */
    private boolean  instance_is_owned;
    
    @Override
    public  long     getBorrowedInstance()                  { return instance; }
    
    public  static CruxSensorProcessorDeviceInfo createWrapperFromOwnedInstance(long instance)
    {
        CruxSensorProcessorDeviceInfo result = new CruxSensorProcessorDeviceInfo();
        result.instance          = instance;
        result.instance_is_owned = true;
        return result;
    }
    
    public  static CruxSensorProcessorDeviceInfo createWrapperFromBorrowedInstance(long instance)
    {
        CruxSensorProcessorDeviceInfo result = new CruxSensorProcessorDeviceInfo();
        result.instance          = instance;
        result.instance_is_owned = false;
        return result;
    }
    
    private CruxSensorProcessorDeviceInfo() {}
    
    /**
     * The handle argument becomes the native create() call's venue argument, and the new handle is
     * owned.
     */
    public static CruxSensorProcessorDeviceInfo createWrapper(long 		handle, int lookup_max_size) {
        CruxSensorProcessorDeviceInfo o = new CruxSensorProcessorDeviceInfo();
        o.instance = create(handle, lookup_max_size);
        o.instance_is_owned = true;
        return o;
    }
    
    public void destroy() {
        // Falls through only when the handle is nonzero and owned; otherwise it returns, so
        // borrowed wrappers and repeat calls free nothing.
        if  (  (this.instance              != 0)
            && (this.instance_is_owned     == true)
            ) ;
        else return;
            destroy(this.instance);	
        // Zeroing the handle makes a second destroy() or the later finalize() a no-op instead of a
        // second free.
        this.instance = 0;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the native object at collection time if an owned wrapper was never destroyed
        // explicitly.
        this.destroy();
    }

    
    
    public static native long 		create(long venue, int lookup_max_size);
    public static native void 		destroy(long handle);
    public static native void 		process_packet(long handle, int origin, int display_int_type, long millis, int value);
    public static native void 		set_hardware_version(long handle, int value);
    
    public static native int 		get_components(long handle, long venue);
    
    public static native byte[] 	clone_best_type_as_bytes(long handle, int sensor_int_type);
    public static native byte[] 	clone_type_as_bytes(long handle, int fit_lookup, int device_component);
    
    public static native int        get_fit_hardware_version(long _handle);
    public static native int        get_fit_manufacturer(long _handle);
    public static native int        get_fit_model_number(long _handle);
    public static native long       get_fit_serial_number(long _handle);
    public static native int        get_fit_software_version(long _handle);
    
    /**
     * Each instance method forwards the current handle, so it has to run before destroy() sets
     * that handle to 0.
     */
    public void processPacket(int origin, int display_int_type, long millis, int value) {
        process_packet(instance, origin, display_int_type, millis, value);
    }
    public void setHardwareVersion(int firmware_version) {
        set_hardware_version(instance, firmware_version);
    }
    public int getComponents(long venue) {
        return get_components(instance, venue);
    }
    public int getFitHardwareVersion() {
        return get_fit_hardware_version(instance);
    }
    public int getFitManufacturer() {
        return get_fit_manufacturer(instance);
    }
    public int getFitModelNumber() {
        return get_fit_model_number(instance);
    }
    public long getFitSerialNumber() {
        return get_fit_serial_number(instance);
    }
    public int getFitSoftwareVersion() {
        return get_fit_software_version(instance);
    }
    public String cloneBestType(int sensor_int_type) {
        return clone_best_type(instance, sensor_int_type);
    }
    public String cloneType(int fit_lookup, int device_component) {
        return clone_type(instance, fit_lookup, device_component);
    }

    /**
     * A null byte array and any failure during the call or the decoding both give an empty string,
     * so the caller cannot tell them apart; only the printed stack trace marks a failure.
     */
    public static String clone_best_type(long _handle, int sensor_int_type) {
		try {
			byte[] arr = clone_best_type_as_bytes(_handle, sensor_int_type);
	    	if (arr == null) return ""; else return new String(arr, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	public static String clone_type(long _handle, int fit_lookup, int device_component) {
		try {
			byte[] arr = clone_type_as_bytes(_handle, fit_lookup, device_component);
	    	if (arr == null) return ""; else return new String(arr, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
