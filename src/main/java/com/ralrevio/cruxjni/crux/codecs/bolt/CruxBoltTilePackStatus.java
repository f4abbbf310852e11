/*
 * Wraps a native tile pack status record whose values are all set when it is created.
 * createWrapper passes id, version, state, progress and size to create, and createWrapperClone
 * copies another record by its handle. From then on the class only reads values back, because it
 * has no setters. The debug string arrives as bytes and is decoded as UTF-8, with an empty-string
 * fallback. Ownership follows the owned or borrowed wrapper rules.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltTilePackStatus implements CruxJniObject {

    /**
     * Native handle where 0 means none. destroy resets it after releasing.
     */
    private long instance;
    /**
     * True only for wrappers that destroy and finalize are allowed to free.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxBoltTilePackStatus createWrapperFromOwnedInstance(long instance) {
        CruxBoltTilePackStatus wrapper = new CruxBoltTilePackStatus();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxBoltTilePackStatus createWrapperFromBorrowedInstance(long instance) {
        CruxBoltTilePackStatus wrapper = new CruxBoltTilePackStatus();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxBoltTilePackStatus() {
    }

    /**
     * The values go to native create unchanged. tile_pack_id and size_bytes are 64-bit and the
     * rest are int, and nothing here checks their ranges.
     */
    public static CruxBoltTilePackStatus createWrapper(long tile_pack_id,
                                                       int version,
                                                       int state,
                                                       int progress,
                                                       long size_bytes) {
        CruxBoltTilePackStatus wrapper = new CruxBoltTilePackStatus();
        wrapper.instance = create(tile_pack_id, version, state, progress, size_bytes);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * The source handle keeps its own owner. This wrapper owns only the handle returned by
     * create_clone.
     */
    public static CruxBoltTilePackStatus createWrapperClone(long other_instance) {
        CruxBoltTilePackStatus wrapper = new CruxBoltTilePackStatus();
        wrapper.instance = create_clone(other_instance);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Releases an owned, non-zero handle once and zeroes it, so finalize afterwards is a no-op.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Class is about to be garbage collected.
     * Release any native resources.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public static native long create(long tile_pack_id, int version, int state, int progress, long size_bytes);
    public static native long create_clone(long other_instance);
    public static native void destroy(long instance);

    public static native long get_tile_pack_id(long instance);
    public static native int get_version(long instance);
    public static native int get_state(long instance);
    public static native int get_progress(long instance);
    public static native long get_size_bytes(long instance);
    public static native boolean is_saved(long instance);
    public static native byte[] get_debug_str_as_bytes(long instance);

    public long getTilePackId() {
        return get_tile_pack_id(instance);
    }

    public int getVersion() {
        return get_version(instance);
    }

    public int getState() {
        return get_state(instance);
    }

    public int getProgress() {
        return get_progress(instance);
    }

    public long getSizeBytes() {
        return get_size_bytes(instance);
    }

    public boolean isSaved() {
        return is_saved(instance);
    }

    public String getDebugStr() {
        return get_debug_str(instance);
    }

    /**
     * A null array or any exception gives "". The exception is printed first.
     */
    public static String get_debug_str(long instance) {
        try {
            byte[] bytes = get_debug_str_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toString() {
        return CruxToString.cruxBoltTilePackStatus(instance);
    }

}
