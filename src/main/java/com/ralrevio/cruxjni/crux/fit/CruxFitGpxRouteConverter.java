/*
 * Wraps a native converter handle with the same ownership scheme as the other wrappers: owned
 * handles are freed once by destroy or the finalizer, and borrowed ones are never freed.
 * createWrapper builds the native object without arguments, so input arrives later through load or
 * convert. getRoute and takeRoute pass back a second native handle as a bare long. The Java side
 * neither wraps that handle nor tracks who must free it.
 */
package com.ralrevio.cruxjni.crux.fit;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxFitGpxRouteConverter implements CruxJniObject {

    //--------------------------------------------------------------
    // Member Variables
    //--------------------------------------------------------------

    private long instance = 0;
    /**
     * Controls whether destroy releases the native object; factories set it for owned and borrowed
     * handles.
     */
    private boolean instance_is_owned;

    //--------------------------------------------------------------
    // Method - Construction
    //--------------------------------------------------------------

    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxFitGpxRouteConverter createWrapperFromOwnedInstance(long instance) {
        CruxFitGpxRouteConverter wrapped = new CruxFitGpxRouteConverter();
        wrapped.instance = instance;
        wrapped.instance_is_owned = true;
        return wrapped;
    }

    public static CruxFitGpxRouteConverter createWrapperFromBorrowedInstance(long instance) {
        CruxFitGpxRouteConverter wrapped = new CruxFitGpxRouteConverter();
        wrapped.instance = instance;
        wrapped.instance_is_owned = false;
        return wrapped;
    }

    private CruxFitGpxRouteConverter() {
    }

    public static CruxFitGpxRouteConverter createWrapper() {
        CruxFitGpxRouteConverter wrapped = new CruxFitGpxRouteConverter();
        wrapped.instance = create();
        wrapped.instance_is_owned = true;
        return wrapped;
    }

    public void destroy() {
        // Frees only a non-zero owned handle, then zeroes it so the finalizer does not free it
        // again.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //--------------------------------------------------------------
    // Method - Building
    //--------------------------------------------------------------

    public void convert(String gpx_path, String fit_path) {
        convert(instance, gpx_path, fit_path);
    }

    /**
     * Both route getters return a long produced natively; this class does not record which one was
     * called or whether the result must later be freed.
     */
    public long getRoute() {
        return get_route(instance);
    }

    public void load(String gpx_path) {
        load(instance, gpx_path);
    }

    public long takeRoute() {
        return take_route(instance);
    }

    //--------------------------------------------------------------
    // Method - JNI
    //--------------------------------------------------------------

    public static native long create();
    public static native void destroy(long instance);
    public static native long get_route(long instance);
    public static native void load(long instance, String path);
    public static native long take_route(long instance);

    /**
     * The instance method convert forwards its own handle into this static overload, reading the
     * GPX path and writing to the FIT path in one call.
     */
    public static native void convert(long instance, String gpx_path, String fit_path);
}
