/*
 * Wraps a native point-of-interest object held as a long handle. Factories create or adopt the
 * handle and record whether this wrapper owns it, instance methods forward the handle to static
 * natives, and destroy or finalize release it only when it is owned. Text fields come back as
 * UTF-8 byte arrays and are decoded here, with an empty string on null or error. A nested class
 * holds the type codes and their names.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Corresponds to C++ class: CruxBoltPoi
 */
public class CruxBoltPoi implements CruxJniObject {
    /**
     * Returns the raw handle without giving up ownership, so an owning wrapper can still release
     * it while the returned value is in use elsewhere.
     */
    public @Override long getBorrowedInstance() { return instance; }
    /**
     * The wrapper becomes responsible for freeing the handle, so the caller must not release it
     * again.
     */
    public static CruxBoltPoi createWrapperFromOwnedInstance(long instance) { CruxBoltPoi o = new CruxBoltPoi(); o.instance = instance; o.instance_is_owned = true; return o; }
    /**
     * Never released by this wrapper; its lifetime stays with whoever created the native object.
     */
    public static CruxBoltPoi createWrapperFromBorrowedInstance(long instance) { CruxBoltPoi o = new CruxBoltPoi(); o.instance = instance; o.instance_is_owned = false; return o; }

    /**
     * Private, so every instance is built by a factory that sets both fields.
     */
    private CruxBoltPoi() { }

    /**
     * Passes all eight values to the native constructor in one call, and the returned wrapper owns
     * the new object.
     */
    public static CruxBoltPoi createWrapper(int index, long update_abs_time_ms, String name, String address,
                       String token, float lat_deg, float lon_deg, boolean deleted) {
        CruxBoltPoi o = new CruxBoltPoi();
        o.instance = create(index, update_abs_time_ms, name, address, token, lat_deg, lon_deg, deleted);
        o.instance_is_owned = true;
        return o;
    }

    /**
     * Native handle. Zero after an owned destroy, which makes later destroy calls do nothing.
     */
    private long instance;
    /**
     * Set only by the factories; when true, destroy may release the handle.
     */
    private boolean instance_is_owned;

    /**
     * Reads a point of interest from the decoder handle the caller passes, which is not released
     * here. The result is owned.
     */
    public static CruxBoltPoi createWrapperFromDecoder(long decoder) { CruxBoltPoi o = new CruxBoltPoi(); o.instance = create_from_decoder(decoder); o.instance_is_owned = true; return o; }

    /**
     * Frees only an owned, still-live handle, then zeroes it. For a borrowed wrapper, the handle
     * is left as it was.
     */
    public void destroy() { if (instance != 0 && instance_is_owned) { destroy(instance); instance = 0; } }

    /**
     * Acts as a fallback when destroy was never called; the garbage collector decides when it
     * runs.
     */
    @Override
    protected void finalize() throws Throwable { super.finalize(); destroy(); }

    public String cloneAddress() { return clone_address(instance); }
    /**
     * The clone_ and get_ variants call separate native functions, but the Java side decodes both
     * the same way and returns an empty string on null or error.
     */
    public static String clone_address(long instance_) { try { byte[] utf_8 = clone_address_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] clone_address_as_bytes(long instance);

    public String cloneName() { return clone_name(instance); }
    public static String clone_name(long instance_) { try { byte[] utf_8 = clone_name_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] clone_name_as_bytes(long instance);

    public String cloneToken() { return clone_token(instance); }
    public static String clone_token(long instance_) { try { byte[] utf_8 = clone_token_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] clone_token_as_bytes(long instance);

    /**
     * Writes into an encoder handle the caller passes, without taking ownership of it.
     */
    public void encode(long encoder) { encode(instance, encoder); }

    public String getAddress() { return get_address(instance); }
    public static String get_address(long instance_) { try { byte[] utf_8 = get_address_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] get_address_as_bytes(long instance);

    public float getLatDeg() { return get_lat_deg(instance); }

    public float getLonDeg() { return get_lon_deg(instance); }

    public String getName() { return get_name(instance); }
    public static String get_name(long instance_) { try { byte[] utf_8 = get_name_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] get_name_as_bytes(long instance);

    public String getToken() { return get_token(instance); }
    public static String get_token(long instance_) { try { byte[] utf_8 = get_token_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] get_token_as_bytes(long instance);

    /**
     * Returns the raw int code, which CruxBoltPoiType.toString can turn into a name.
     */
    public int getType() { return get_type(instance); }

    public long getUpdateAbsTimeMs() { return get_update_abs_time_ms(instance); }

    public boolean isDeleted() { return is_deleted(instance); }

    /**
     * Returns the native call's boolean result, with no check made in Java.
     */
    public boolean setDeleted(boolean deleted) { return set_deleted(instance, deleted); }

    /**
     * Passes the index and name to native code unchanged; no result is returned.
     */
    public void setName(long index, String name_utf_8) { set_name(instance, index, name_utf_8); }

    /**
     * The other handle is passed by value and is neither owned nor released by this wrapper.
     */
    public boolean updateFrom(long other_to_id) { return update_from(instance, other_to_id); }

    /**
     * Delegates to CruxToString with only the raw handle.
     */
    public @Override String toString() { return CruxToString.cruxBoltPoi(instance); }

    public static native void destroy(long instance);
    /**
     * Returns a new native handle that no method here wraps. createWrapperFromOwnedInstance can
     * adopt it so it gets freed.
     */
    public static native long clone(long instance);
    public static native void encode(long instance, long encoder);
    public static native long create(int index, long update_abs_time_ms, String name,
                                      String address, String token, float lat_deg, float lon_deg,
                                      boolean deleted);
    public static native long create_from_decoder(long decoder);
    public static native long get_update_abs_time_ms(long instance);
    public static native float get_lat_deg(long instance);
    public static native float get_lon_deg(long instance);
    public static native int get_type(long instance);
    public static native boolean is_deleted(long instance);
    public static native boolean set_deleted(long instance, boolean deleted);
    public static native void set_name(long instance, long index, String name_utf_8);
    public static native boolean update_from(long instance, long other_to_id);


    /**
     * Point of interest type values.
     */
    public static class CruxBoltPoiType {
        public final static int SAVED_LOCATION = 0;
        public final static int PREVIOUS_SEARCH = 1;

        /**
         * Maps 0 and 1 to their names; any other value, for example 5, gives UNKNOWN_5.
         */
        @SuppressWarnings("SpellCheckingInspection")
        public static String toString(@CruxBoltPoiTypeEnum int t) {
            switch(t) {
                case SAVED_LOCATION : return "SAVED_LOCATION";
                case PREVIOUS_SEARCH: return "PREVIOUS_SEARCH";
                default: return "UNKNOWN_" + t;
            }
        }

        /**
         * Source-only marker, so nothing checks the int range at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPoiTypeEnum {}
    }
}
