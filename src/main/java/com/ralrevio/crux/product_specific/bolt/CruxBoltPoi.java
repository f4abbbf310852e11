/*
 * Wraps a native point-of-interest record, a saved location or a previous search, in a Java
 * object. Each constructor builds the native side through a native factory and hands the returned
 * handle to initCppObj from CruxObject. Every getter then reads one field from that handle through
 * mCppObj, and onDestroyCppObj frees it through destroy_cpp_obj. The class keeps no instance
 * fields of its own, so every read comes from the native object.
 */
package com.ralrevio.crux.product_specific.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltPoi  extends CruxObject {

    @NonNull
    private static final String TAG = "CruxBoltPoi";

    /**
     * Integer codes for the kind of entry. toString turns a code into its constant name, and any
     * other value into a fixed prefix followed by the decimal number.
     */
    public static class CruxBoltPoiType {

        public static final int SAVED_LOCATION = 0;
        public static final int PREVIOUS_SEARCH = 1;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPoiTypeEnum {
        }

        @NonNull
        public static String toString(@CruxBoltPoiTypeEnum int type) {
            switch (type) {
                case SAVED_LOCATION:
                    return "SAVED_LOCATION";
                case PREVIOUS_SEARCH:
                    return "PREVIOUS_SEARCH";
                default:
                    return "UNNOWN_" + type;
            }
        }
    }

    /**
     * Latitude and longitude arrive as double but are cast to float for the native call, so the
     * getters return them only at float precision. The token may be null, while name and address
     * are marked non-null.
     */
    public CruxBoltPoi(@CruxBoltPoiType.CruxBoltPoiTypeEnum int poi_type,
                       long update_abs_time_ms,
                       @NonNull String name,
                       @NonNull String address,
                       @Nullable String token,
                       double lat_deg,
                       double lon_deg,
                       boolean deleted) {
        initCppObj(create_cpp_obj(poi_type,
                update_abs_time_ms,
                name,
                address,
                token,
                (float) lat_deg,
                (float) lon_deg,
                deleted));
    }

    /**
     * Builds the wrapper from an existing native record pointer, with the deleted flag supplied by
     * the caller.
     */
    public CruxBoltPoi(long cpp_bolt_poi_offline_ptr, boolean deleted) {
        initCppObj(create_cpp_obj_from_c_obj(cpp_bolt_poi_offline_ptr, deleted));
    }
    @Override
    @NonNull
    protected String  TAG() {
        return TAG; }


    private native long create_cpp_obj(@CruxBoltPoiType.CruxBoltPoiTypeEnum int poi_type,
                                       long update_abs_time_ms,
                                       @NonNull String name,
                                       @NonNull String address,
                                       @Nullable String token,
                                       float lat_deg,
                                       float lon_deg,
                                       boolean deleted);

    private native long create_cpp_obj_from_c_obj(long cpp_bolt_poi_offline_ptr, boolean deleted);

    private native void destroy_cpp_obj(long cpp_obj_ptr);

    private native void encode(long mCppObj);

    private native long get_cobj(long cpp_obj_ptr);

    private native @CruxBoltPoiType.CruxBoltPoiTypeEnum int get_poi_type(long cpp_obj_ptr);

    private native long get_update_abs_time_ms(long cpp_obj_ptr);

    private native @Nullable String get_name(long cpp_obj_ptr);

    private native @Nullable String get_address(long cpp_obj_ptr);

    private native @Nullable String get_token(long cpp_obj_ptr);

    private native double get_lat_deg(long cpp_obj_ptr);

    private native double get_lon_deg(long cpp_obj_ptr);

    private native boolean is_deleted(long cpp_obj_ptr);


    public long getCObj() {
    	return get_cobj(mCppObj);                 
    }

    public @CruxBoltPoiType.CruxBoltPoiTypeEnum int getPoiType() {
        return get_poi_type(mCppObj);
    }

    public long getUpdateTimeMs() {
        return get_update_abs_time_ms(mCppObj);
    }

    /**
     * A null name from native code becomes an empty string, so callers and toString never see
     * null. getAddress, by contrast, passes null through.
     */
    public @NonNull
    String getName() {
        final String name = get_name(mCppObj);
        return name != null ? name : "";
    }

    public @Nullable
    String getAddress() {
        return get_address(mCppObj);
    }

    public @NonNull String getToken() {
        final String token = get_token(mCppObj);
        return token != null ? token : "";
    }

    public double getLatDeg() {
        return get_lat_deg(mCppObj);
    }

    public double getLonDeg() {
        return get_lon_deg(mCppObj);
    }

    public boolean isDeleted() {
        return is_deleted(mCppObj);
    }

    /**
     * The base class calls this with the stored handle. It releases the native object that either
     * constructor created.
     */
    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
	}

    @Override
    @NonNull
    public String toString() {
        return CruxBoltPoi.class.getSimpleName() + " [" + getName() + "]";
    }
}
