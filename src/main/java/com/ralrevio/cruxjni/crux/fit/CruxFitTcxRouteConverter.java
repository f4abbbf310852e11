package com.ralrevio.cruxjni.crux.fit;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Native TCX route converter wrapper, as CruxFitGpxRouteConverter is for GPX.
 */
public class CruxFitTcxRouteConverter implements CruxJniObject {

    private long instance = 0;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxFitTcxRouteConverter() {
    }

    /**
     * Creates a native converter owned by this wrapper. load then supplies the TCX input.
     */
    public static CruxFitTcxRouteConverter createWrapper() {
        CruxFitTcxRouteConverter wrapped = new CruxFitTcxRouteConverter();
        wrapped.instance = create();
        return wrapped;
    }

    public void destroy() {
        if (instance != 0) {
            destroy(instance);
            instance = 0;
        }
    }

    public void load(String tcx_path) {
        load(instance, tcx_path);
    }

    /**
     * The returned route handle is the caller's; destroy() never frees it.
     */
    public long takeRoute() {
        return take_route(instance);
    }

    public static native long create();
    public static native void destroy(long instance);
    public static native void load(long instance, String path);
    public static native long take_route(long instance);
}
