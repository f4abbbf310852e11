/*
 * Wraps a native route converter behind an object holding its long handle. A wrapper comes from
 * createWrapper, which creates and owns a new native object, or adopts an existing handle as owned
 * or borrowed. convert forwards a routes JSON path, a language code and an imperial flag to native
 * code, and the path getters, getRoute and getSummary read through the same handle.
 */
package com.ralrevio.cruxjni.crux_cloud.komoot;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxKomootCloudRouteConverter implements CruxJniObject {

    /**
     * Handle passed first to every native call; reset to 0 once an owned object is destroyed.
     */
    private long instance;
    /**
     * Decides whether destroy frees the handle; false for borrowed handles, which this wrapper
     * leaves alone.
     */
    private boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Takes over freeing the handle; two owned wrappers of one handle would each pass it to the
     * native destroy.
     */
    public static CruxKomootCloudRouteConverter createWrapperFromOwnedInstance(long instance) {
        CruxKomootCloudRouteConverter wrapper = new CruxKomootCloudRouteConverter();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxKomootCloudRouteConverter createWrapperFromBorrowedInstance(long instance) {
        CruxKomootCloudRouteConverter wrapper = new CruxKomootCloudRouteConverter();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxKomootCloudRouteConverter() {
    }

    public static CruxKomootCloudRouteConverter createWrapper() {
        CruxKomootCloudRouteConverter wrapper = new CruxKomootCloudRouteConverter();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees only owned, non-zero handles and zeroes the field, so later calls, including the one
     * from finalize, do nothing.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public void convert(String path_to_komoot_routes_json, String langisocode, boolean generate_imperial_names) {
        convert(instance, path_to_komoot_routes_json, langisocode, generate_imperial_names);
    }

    public static native byte[] get_cloud_route_json_path_as_bytes(long instance);

    public String getCloudRouteJsonPath() {
        return get_cloud_route_json_path(instance);
    }
    /**
     * Decodes the native bytes as UTF-8, returning an empty string on null or on an exception,
     * which is printed.
     */
    public static String get_cloud_route_json_path(long instance) {
        try {
            byte[] rv = get_cloud_route_json_path_as_bytes(instance);
            if (rv == null) return "";
            return new String(rv, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static native byte[] get_fit_path_as_bytes(long instance);

    public String getFitPath() {
        return get_fit_path(instance);
    }
    public static String get_fit_path(long instance) {
        try {
            byte[] rv = get_fit_path_as_bytes(instance);
            if (rv == null) return "";
            return new String(rv, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * deleteWhenDone and the long result pass through unchanged.
     */
    public long getRoute(boolean deleteWhenDone) {
        return get_route(instance, deleteWhenDone);
    }

    public long getSummary() {
        return get_summary(instance);
    }

    // Static methods.

    public static native long create();

    public static native void destroy(long instance);

    public static native void convert(long instance, String path_to_komoot_routes_json, String langisocode, boolean generate_imperial_names);

    public static native long get_route(long instance, boolean deleteWhenDone);

    public static native long get_summary(long instance);

}
