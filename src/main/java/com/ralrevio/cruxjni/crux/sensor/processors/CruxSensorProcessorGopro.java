/*
 * Wraps a native processor behind a long handle, with the owned or borrowed lifecycle shared by
 * the other processor wrappers. Time, incoming values and connection changes go in through poll(),
 * processPacket() and setConnectionState(); commands such as sendSetShutter() and setValue()
 * return native booleans, and getters read the model type, per-field float values and preset ids.
 * Fields are addressed by the int data-type codes in the nested class, and event-type codes are
 * listed alongside.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorGopro implements CruxJniObject {
    
    /**
     * Handle passed to every native call below.
     */
    private long     instance;
    /**
     * Decides whether destroy() frees the handle.
     */
    private boolean  instance_is_owned;
    
    @Override
    public  long     getBorrowedInstance()                  { return instance; }
    
    public  static CruxSensorProcessorGopro createWrapperFromOwnedInstance(long instance)
    {
        CruxSensorProcessorGopro result = new CruxSensorProcessorGopro();
        result.instance          = instance;
        result.instance_is_owned = true;
        return result;
    }
    
    /**
     * Borrowed wrappers never free their handle, even in finalize().
     */
    public  static CruxSensorProcessorGopro createWrapperFromBorrowedInstance(long instance)
    {
        CruxSensorProcessorGopro result = new CruxSensorProcessorGopro();
        result.instance          = instance;
        result.instance_is_owned = false;
        return result;
    }
    
    private CruxSensorProcessorGopro() {}
    
    /**
     * The only factory here that allocates; the result is owned.
     */
    public static CruxSensorProcessorGopro createWrapper(long venue) {
        CruxSensorProcessorGopro o = new CruxSensorProcessorGopro();
        o.instance = create(venue);
        o.instance_is_owned = true;
        return o;
    }
    
    public void destroy() {
        // Continues past the empty statement only for a nonzero owned handle.
        if  (  (this.instance              != 0)
            && (this.instance_is_owned     == true)
            ) ;
        else return;
            destroy(this.instance);	
        // Zeroing here keeps finalize() from freeing the same handle again after an explicit
        // destroy().
        this.instance = 0;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.destroy();
    }

    
    
    public static native long 		create(long venue);
    public static native void 		destroy(long handle);
    /**
     * Static natives mirror the instance methods, each taking the handle first; calling them
     * directly skips the wrapper's ownership tracking.
     */
    public static native void 		poll(long handle, long millis);
    public static native void 		process_packet(long handle, int origin, int display_int_type, long millis, int value);
    public static native void 		set_connection_state(long handle, long device_handle, int state);
    public static native boolean 	send_set_shutter(long handle);
    public static native boolean 	send_set_sleep(long handle);
    public static native boolean 	apply_values(long handle, long values_obj);
    public static native int 		get_model_type(long handle);
    public static native float 		get_value(long handle, int data_type);
    public static native long 		get_current_preset(long handle);
    public static native int 		get_preset_count_for_active_preset_group(long handle);
    public static native long 		get_next_preset_id(long handle);
    public static native long 		get_prev_preset_id(long handle);
    public static native boolean 	is_preset_group_supported(long handle, int preset_group_id);
    public static native boolean 	set_value(long handle, int data_type, float val);
    
    /**
     * tms is passed through as the native millis argument.
     */
    public void poll(long tms) {
        poll(instance, tms);
    }
    public void processPacket(int origin, int display_int_type, long millis, int value) {
        process_packet(instance, origin, display_int_type, millis, value);
    }
    public void setConnectionState(long _device_handle, int state) {
        set_connection_state(instance, _device_handle, state);
    }
    public boolean sendSetShutter() {
        return send_set_shutter(instance);
    }
    public boolean sendSetSleep() {
        return send_set_sleep(instance);
    }
    /**
     * values is passed as a raw long; this wrapper neither wraps nor frees it.
     */
    public boolean applyValues(long values) {
        return apply_values(instance, values);
    }
    public int getModelType() {
        return get_model_type(instance);
    }
    /**
     * Every data type comes back as a float, so a caller wanting an int must convert it, for
     * example by casting the result of getValue(14).
     */
    public float getValue(int data_type) {
        return get_value(instance, data_type);
    }
    /**
     * Preset ids come back as longs, unlike the int data-type codes.
     */
    public long getCurrentPreset() {
        return get_current_preset(instance);
    }
    public int getPresetCountForActivePresetGroup() {
        return get_preset_count_for_active_preset_group(instance);
    }
    public long getNextPresetId() {
        return get_next_preset_id(instance);
    }
    public long getPrevPresetId() {
        return get_prev_preset_id(instance);
    }
    public boolean isPresetGroupSupported(int preset_group_id) {
        return is_preset_group_supported(instance, preset_group_id);
    }
    /**
     * Writes one data type as a float and returns the native boolean unchanged.
     */
    public boolean setValue(int data_type, float val) {
        return set_value(instance, data_type, val);
    }
    
    /**
     * Codes 0 to 18 select a field for getValue() and setValue(); LENGTH is 19, the count of codes
     * before it.
     */
    public static class CruxSensorGoproDataType {

        public static final int RESOLUTION             	=  0;
        public static final int FRAMES_PER_SECOND      	=  1;
        public static final int AUTO_OFF               	=  2;
        public static final int VIDEO_LENS            	=  3;
        public static final int PHOTO_LENS            	=  4;
        public static final int MULTI_SHOT_LENS       	=  5;
        public static final int MAX_LENS_MOD_ENABLED  	=  6;
        public static final int ENCODING_ACTIVE       	=  7;
        public static final int VIDEO_PROGRESS_COUNTER 	=  8;
        public static final int SD_STATUS 				=  9;
        public static final int REMAINING_PHOTOS 		= 10;
        public static final int REMAINING_VIDEO_TIME 	= 11;
        public static final int NUM_TOTAL_PHOTOS 		= 12;
        public static final int NUM_TOTAL_VIDEOS 		= 13;
        public static final int BATTERY_PERCENTAGE 		= 14;
        public static final int ACTUAL_ORIENTATION 		= 15;
        public static final int ACTIVE_PRESETS_GROUP_ID = 16;
        public static final int ACTIVE_PRESET_ID 		= 17;
        public static final int IS_BATTERY_CHARGING 	= 18;
        public static final int LENGTH              	= 19;

        /**
         * Marker kept only in source, so it cannot enforce the 0 to 18 range.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorGoproDataTypeEnum {}

    }

    /**
     * Codes 0 to 2 for event kinds; unlike the spindown wrapper's event types, this class has no
     * toString() helper.
     */
    public static class CruxSensorGoproEventType {

        public static final int CFG_VALUE_CHANGED = 0;
        public static final int MODEL_TYPE_RECEIVED = 1;
        public static final int ACTIVE_PRESET_CHANGED = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorGoproEventTypeEnum {}
    }
}
