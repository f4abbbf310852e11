/*
 * Wraps a native object held as a long handle, together with a flag saying whether this wrapper is
 * responsible for freeing it. A wrapper comes from one of three factories: createWrapper allocates
 * a new object through the native create, and the two createWrapperFrom methods adopt a handle the
 * caller already has, as owned or borrowed. decodeFile, getSummariesLen and getSummary forward the
 * stored handle to the static natives, so an owned wrapper hands them 0 after destroy. destroy
 * frees only owned, nonzero handles, and finalize runs it again, where the zero check stops a
 * second free.
 */
package com.ralrevio.cruxjni.crux_cloud.singletracks.endpoints;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxSingletracksCloudResponseMaps implements CruxJniObject {

    /**
     * Marks the adopted handle as owned, so destroy or finalize will pass it to the native
     * destroy.
     */
    public static CruxSingletracksCloudResponseMaps createWrapperFromOwnedInstance(
            long instance) {
        CruxSingletracksCloudResponseMaps wrapperInstance
                = new CruxSingletracksCloudResponseMaps();
        wrapperInstance.instance_is_owned = true;
        wrapperInstance.instance = instance;
        return wrapperInstance;
    }

    /**
     * The handle is not owned, so destroy and finalize on this wrapper never release it.
     */
    public static CruxSingletracksCloudResponseMaps createWrapperFromBorrowedInstance(
            long instance) {
        CruxSingletracksCloudResponseMaps wrapperInstance
                = new CruxSingletracksCloudResponseMaps();
        wrapperInstance.instance_is_owned = false;
        wrapperInstance.instance = instance;
        return wrapperInstance;
    }

    private CruxSingletracksCloudResponseMaps() {
        // Does Nothing
    }

    /**
     * Returns the raw handle without handing over ownership, so an owned wrapper that is destroyed
     * or finalized leaves the value stale.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxSingletracksCloudResponseMaps createWrapper() {
        CruxSingletracksCloudResponseMaps wrapperInstance
                = new CruxSingletracksCloudResponseMaps();
        wrapperInstance.instance_is_owned = true;
        wrapperInstance.instance = create();
        return wrapperInstance;
    }

    /**
     * Zeroing the handle after the free makes later calls, including the one from finalize, do
     * nothing.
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

    public void decodeFile(String file_path) {
        decode_file(instance, file_path);
    }

    public int getSummariesLen() {
        return get_summaries_len(instance);
    }

    /**
     * The index reaches native code without a bounds check against getSummariesLen, and the long
     * result is returned unwrapped, with no ownership tracked here.
     */
    public long getSummary(int index) {
        return get_summary(instance, index);
    }

    // C++ Interface
    public static native long create();
    public static native void destroy(long instance);
    public static native void decode_file(long instance, String file_path);
    public static native int get_summaries_len(long instance);
    public static native long get_summary(long instance, int index);

    /**
     * True only when this wrapper must free instance; the borrowed factory leaves it false.
     */
    private boolean instance_is_owned;
    private long instance;
}
