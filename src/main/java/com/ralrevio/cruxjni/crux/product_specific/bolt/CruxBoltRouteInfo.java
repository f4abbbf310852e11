/*
 * Static native bindings to create, destroy, and read or write the route type of a handle.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

public class CruxBoltRouteInfo {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_route_type(long instance);
    public static native void set_route_type(long instance, int routeType);

}
