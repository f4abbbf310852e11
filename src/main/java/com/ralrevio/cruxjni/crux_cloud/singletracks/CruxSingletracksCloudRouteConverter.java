/*
 * Wraps a native route converter behind an object holding its long handle and an ownership flag.
 * Its one operation, convert, passes an input path, an output path and an id string to native
 * code; the Java side returns nothing and checks no arguments.
 */
package com.ralrevio.cruxjni.crux_cloud.singletracks;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxSingletracksCloudRouteConverter implements CruxJniObject {

    /**
     * Handle given to every native call; 0 once an owned object is destroyed.
     */
    private long instance;
    private boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxSingletracksCloudRouteConverter createWrapperFromOwnedInstance(long instance) {
        CruxSingletracksCloudRouteConverter wrapper = new CruxSingletracksCloudRouteConverter();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Borrowed handles are never freed by this wrapper.
     */
    public static CruxSingletracksCloudRouteConverter createWrapperFromBorrowedInstance(long instance) {
        CruxSingletracksCloudRouteConverter wrapper = new CruxSingletracksCloudRouteConverter();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxSingletracksCloudRouteConverter() {
    }

    public static CruxSingletracksCloudRouteConverter createWrapper() {
        CruxSingletracksCloudRouteConverter wrapper = new CruxSingletracksCloudRouteConverter();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Runs destroy on collection; after an explicit destroy the zeroed handle makes this a no-op.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public void convert(String path_to_input_file, String path_to_output_file, String jsonApi_id) {
        convert(instance, path_to_input_file, path_to_output_file, jsonApi_id);
    }

    // Static methods.

    public static native long create();

    public static native void destroy(long instance);

    public static native void convert(long instance, String path_to_input_file, String path_to_output_file, String jsonApi_id);

}
