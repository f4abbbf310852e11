/*
 * Wraps a native location record held as a long handle. Static natives take the handle explicitly,
 * and instance methods forward the stored handle to them. Factories either create the native
 * record and mark it owned, or adopt an existing handle as owned or borrowed. destroy, which
 * finalize also runs, calls the native destroy only for an owned, nonzero handle and then zeroes
 * it, so repeated calls do nothing and a borrowed handle is never destroyed here. Forwarding
 * methods pass whatever handle is stored, including 0 after destroy, so use them only while the
 * handle is live.
 */
package com.ralrevio.cruxjni.crux.location;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxLocation implements CruxJniObject {

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static native long create(double latitude_deg, double longitude_deg);

    public static native long create_from_buffer(byte[] buffer, int offset);

    public static native long create_from_decoder(long decoder);

    /**
     * Returns a long that clone_ passes back unwrapped. Wrap it with
     * createWrapperFromOwnedInstance or createWrapperFromBorrowedInstance to choose whether a
     * wrapper will destroy it.
     */
    public static native long clone(long borrowed_instance);

    public static native boolean decode(long borrowed_instance, long decoder);

    public static native boolean decode_from_buffer(long borrowed_instance, byte[] buffer, int offset);

    public static native void destroy(long borrowed_instance);

    public static native boolean encode(long borrowed_instance, long encoder);

    public static native long get_abs_time_sec(long borrowed_instance);

    public static native long get_abs_time_sec_def(long borrowed_instance, long def);

    public static native float get_altitude_m(long borrowed_instance);

    public static native float get_altitude_m_def(long borrowed_instance, float def);

    public static native int get_encode_len(long borrowed_instance);

    public static native float get_horizontal_accuracy_m(long borrowed_instance);

    public static native float get_horizontal_accuracy_m_def(long borrowed_instance, float def);

    public static native double get_latitude_deg(long borrowed_instance);

    public static native double get_longitude_deg(long borrowed_instance);

    /**
     * Takes no handle and has no instance wrapper, so it is only reachable as a static call.
     */
    public static native long get_size();

    public static native float get_vertical_accuracy_m(long borrowed_instance);

    public static native float get_vertical_accuracy_m_def(long borrowed_instance, float def);

    public static native boolean has_abs_time_sec(long borrowed_instance);

    public static native boolean has_altitude_m(long borrowed_instance);

    public static native boolean has_horizontal_accuracy_m(long borrowed_instance);

    public static native boolean has_horizontal_accuracy_m_lower_than(long borrowed_instance, float needed_min);

    public static native boolean has_vertical_accuracy_m(long borrowed_instance);

    public static native boolean has_vertical_accuracy_m_lower_than(long borrowed_instance, float needed_min);

    /**
     * time_sec_now and max_ms reach native code exactly as given; the Java side does no conversion
     * between seconds and milliseconds.
     */
    public static native boolean is_older_than_max_ms(long borrowed_instance, long time_sec_now, long max_ms);

    public static native boolean is_within_distance_range_m(long borrowed_instance, float dist_m, double lat_deg, double lon_deg);

    public static native void set_abs_time_sec(long borrowed_instance, long abs_time_sec);

    public static native void set_altitude_m(long borrowed_instance, float altitude_m);

    public static native void set_horizontal_accuracy_m(long borrowed_instance, float horizontal_accuracy_m);

    public static native void set_latitude_deg(long borrowed_instance, double latitude_deg);

    public static native void set_vertical_accuracy_m(long borrowed_instance, float vertical_accuracy_m);

    //////////////////////////////////////////////////////////////////////////////////////
    // The Magic
    //////////////////////////////////////////////////////////////////////////////////////

    private long instance;

    /**
     * When true, destroy and finalize call the native destroy on instance; when false, the handle
     * belongs to someone else.
     */
    private boolean instance_is_owned;

    /**
     * Adopts a handle that this wrapper will destroy. That handle must not also be destroyed
     * elsewhere or adopted as owned by a second wrapper.
     */
    public static CruxLocation createWrapperFromOwnedInstance(long instance) {
        CruxLocation wrapper = new CruxLocation();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Wraps a handle without taking it over: destroy leaves it alone, so its owner must keep it
     * alive for as long as this wrapper is used.
     */
    public static CruxLocation createWrapperFromBorrowedInstance(long instance) {
        CruxLocation wrapper = new CruxLocation();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Private so that every wrapper comes from a factory that sets instance and instance_is_owned
     * together.
     */
    private CruxLocation() {
    }

    /**
     * Creates the native record from the two coordinates through create and owns the result.
     */
    public static CruxLocation createWrapper(double latitude_deg, double longitude_deg) {
        CruxLocation wrapper = new CruxLocation();
        wrapper.instance = CruxLocation.create(latitude_deg, longitude_deg);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Builds the record from buffer starting at offset. If the native call returns 0, destroy
     * later skips it because of the nonzero check.
     */
    public static CruxLocation createWrapperFromBuffer(byte[] buffer, int offset) {
        CruxLocation wrapper = new CruxLocation();
        wrapper.instance = CruxLocation.create_from_buffer(buffer, offset);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxLocation createWrapperFromDecoder(long decoder_instance) {
        CruxLocation wrapper = new CruxLocation();
        wrapper.instance = CruxLocation.create_from_decoder(decoder_instance);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Zeroing instance after the native destroy turns a second call, or the later finalize, into a
     * no-op instead of a second destroy of the same handle.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            CruxLocation.destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Has a trailing underscore because a no-argument clone returning long would clash with
     * Object.clone, which returns Object.
     */
    public long clone_() {
        return CruxLocation.clone(instance);
    }

    /**
     * Decodes into this wrapper's existing native record rather than creating a new one; the
     * native boolean is returned unchanged.
     */
    public boolean decode(long decoder) {
        return CruxLocation.decode(instance, decoder);
    }

    public boolean decodeFromBuffer(byte[] buffer, int offset) {
        return CruxLocation.decode_from_buffer(instance, buffer, offset);
    }

    public boolean encode(long encoder) {
        return CruxLocation.encode(instance, encoder);
    }

    public long getAbsTimeSec() {
        return CruxLocation.get_abs_time_sec(instance);
    }

    public long getAbsTimeSecDef(long def) {
        return CruxLocation.get_abs_time_sec_def(instance, def);
    }

    public float getAltitudeM() {
        return CruxLocation.get_altitude_m(instance);
    }

    public float getAltitudeMDef(float def) {
        return CruxLocation.get_altitude_m_def(instance, def);
    }

    public int getEncodeLen() {
        return CruxLocation.get_encode_len(instance);
    }

    public float getHorizontalAccuracyM() {
        return CruxLocation.get_horizontal_accuracy_m(instance);
    }

    public float getHorizontalAccuracyMDef(float def) {
        return CruxLocation.get_horizontal_accuracy_m_def(instance, def);
    }

    public double getLatitudeDeg() {
        return CruxLocation.get_latitude_deg(instance);
    }

    public double getLongitudeDeg() {
        return CruxLocation.get_longitude_deg(instance);
    }

    public float getVerticalAccuracyM() {
        return CruxLocation.get_vertical_accuracy_m(instance);
    }

    public float getVerticalAccuracyMDef(float def) {
        return CruxLocation.get_vertical_accuracy_m_def(instance, def);
    }

    public boolean hasAbsTimeSec() {
        return CruxLocation.has_abs_time_sec(instance);
    }

    public boolean hasAltitudeM() {
        return CruxLocation.has_altitude_m(instance);
    }

    public boolean hasHorizontalAccuracyM() {
        return CruxLocation.has_horizontal_accuracy_m(instance);
    }

    /**
     * needed_min is forwarded as is, and the comparison happens in native code.
     */
    public boolean hasHorizontalAccuracyMLowerThan(float needed_min) {
        return CruxLocation.has_horizontal_accuracy_m_lower_than(instance, needed_min);
    }

    public boolean hasVerticalAccuracyM() {
        return CruxLocation.has_vertical_accuracy_m(instance);
    }

    public boolean hasVerticalAccuracyMLowerThan(float needed_min) {
        return CruxLocation.has_vertical_accuracy_m_lower_than(instance, needed_min);
    }

    public boolean isOlderThanMaxMs(long time_sec_now, long max_ms) {
        return CruxLocation.is_older_than_max_ms(instance, time_sec_now, max_ms);
    }

    /**
     * dist_m comes first, then the point to compare against; the order must match the native
     * signature.
     */
    public boolean isWithinDistanceRangeM(float dist_m, double lat_deg, double lon_deg) {
        return CruxLocation.is_within_distance_range_m(instance, dist_m, lat_deg, lon_deg);
    }

    public void setAbsTimeSec(long abs_time_sec) {
        CruxLocation.set_abs_time_sec(instance, abs_time_sec);
    }

    public void setAltitudeM(float altitude_m) {
        CruxLocation.set_altitude_m(instance, altitude_m);
    }

    public void setHorizontalAccuracyM(float horizontal_accuracy_m) {
        CruxLocation.set_horizontal_accuracy_m(instance, horizontal_accuracy_m);
    }

    public void setLatitudeDeg(double latitude_deg) {
        CruxLocation.set_latitude_deg(instance, latitude_deg);
    }

    public void setVerticalAccuracyM(float vertical_accuracy_m) {
        CruxLocation.set_vertical_accuracy_m(instance, vertical_accuracy_m);
    }

    /**
     * Formats through CruxToString using the raw handle, so it behaves the same for owned and
     * borrowed wrappers.
     */
    @Override
    public String toString() {
        return CruxToString.cruxLocation(instance);
    }

    //////////////////////////////////////////////////////////////////////////////////////
}
