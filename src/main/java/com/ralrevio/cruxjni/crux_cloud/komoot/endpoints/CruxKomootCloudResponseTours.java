/*
 * Wraps a native tours response behind an object holding its long handle and an ownership flag.
 * decodeFile passes a file path to native code, and the summary count and indexed summaries are
 * read through the same handle.
 */
package com.ralrevio.cruxjni.crux_cloud.komoot.endpoints;

import com.ralrevio.cruxjni.CruxJniObject;

@SuppressWarnings("unused")
public class CruxKomootCloudResponseTours implements CruxJniObject {

    /**
     * Handle given to every native call; 0 once an owned object is destroyed.
     */
    private long instance;
    private boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Adopts the handle, so destroy or finalize will free it.
     */
    public static CruxKomootCloudResponseTours createWrapperFromOwnedInstance(long instance) {
        CruxKomootCloudResponseTours wrapper = new CruxKomootCloudResponseTours();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxKomootCloudResponseTours createWrapperFromBorrowedInstance(long instance) {
        CruxKomootCloudResponseTours wrapper = new CruxKomootCloudResponseTours();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxKomootCloudResponseTours() {
    }

    public static CruxKomootCloudResponseTours createWrapper() {
        CruxKomootCloudResponseTours wrapper = new CruxKomootCloudResponseTours();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Only an owned, non-zero handle is freed; zeroing it makes later calls and finalize do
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

    public void decodeFile(String path) {
        decode_file(instance, path);
    }

    public int getSummariesLen() {
        return get_summaries_len(instance);
    }

    /**
     * The int index is not range-checked in Java; the long result comes straight from native code.
     */
    public long getSummary(int idx) {
        return get_summary(instance, idx);
    }

    // Static methods.

    public static native long create();

    public static native void destroy(long instance);

    public static native void decode_file(long instance, String path);

    public static native int get_summaries_len(long instance);

    public static native long get_summary(long instance, int idx);

}
