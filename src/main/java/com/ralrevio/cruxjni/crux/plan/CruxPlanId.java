/*
 * Wraps a native plan id handle made from a provider type and provider id, optionally with a
 * fitness app id, or read from a decoder handle. Owned handles come from create, create_v2 or
 * create_from_decoder, and borrowed ones come from createWrapperFromBorrowedInstance. destroy
 * frees only owned handles, once, with finalize as a fallback. Getters forward the handle to
 * static natives. String results arrive as byte arrays that static helpers decode as UTF-8,
 * returning "" on null or error. The alloc_file_path helpers build a path string from a directory
 * plus either an id handle or the raw id parts.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanId implements CruxJniObject {
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * The wrapper takes over freeing the handle, so the handle must not be freed elsewhere or
     * wrapped as owned twice.
     */
    public static CruxPlanId createWrapperFromOwnedInstance(long instance) {
        CruxPlanId wrapper = new CruxPlanId();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * The wrapper never frees this handle; its owner must outlive this wrapper.
     */
    public static CruxPlanId createWrapperFromBorrowedInstance(long instance) {
        CruxPlanId wrapper = new CruxPlanId();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxPlanId() {
    }

    public static CruxPlanId createWrapper(int provider_type, String provider_id) {
        CruxPlanId wrapper = new CruxPlanId();
        wrapper.instance = create(provider_type, provider_id);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * decoder is a raw native handle passed straight through. Whatever create_from_decoder returns
     * is owned, including 0, which destroy then skips.
     */
    public static CruxPlanId createWrapperFromDecoder(long decoder) {
        CruxPlanId wrapper = new CruxPlanId();
        wrapper.instance = create_from_decoder(decoder);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Same as createWrapper plus a fitness app id, matching the arguments of alloc_file_path_v3.
     */
    public static CruxPlanId createWrapperV2(int provider_type, String provider_id, int fitness_app_id) {
        CruxPlanId wrapper = new CruxPlanId();
        wrapper.instance = create_v2(provider_type, provider_id, fitness_app_id);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees only an owned, non-zero handle, then zeroes it so repeat calls and finalize do
     * nothing.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0L;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();

        destroy();
    }

    private long instance;

    private boolean instance_is_owned;

    // Impl

    public static native long create(int provider_type, String provider_id);

    public static native long create_from_decoder(long decoder);

    public static native long create_v2(int provider_type, String provider_id, int fitness_app_id);

    /**
     * Static only and works on raw handles, so a caller passes getBorrowedInstance() of the id
     * wrapper plus an encoder handle.
     */
    public static native boolean encode(long id, long encoder);

    public static native long clone(long instance);

    public static native void destroy(long instance);

    /**
     * Compares two raw handles; from wrappers, pass each one's getBorrowedInstance().
     */
    public static native boolean is_equal(long instance, long other);

    public static native int get_provider_type(long instance);

    public int getProviderType() {
        return get_provider_type(instance);
    }

    public static native byte[] get_provider_id_as_bytes(long instance);

    /**
     * Decodes the native bytes as UTF-8; null or any exception yields "", and the catch also
     * covers the checked encoding exception of this String constructor.
     */
    public static String get_provider_id(long instance) {
        try {
            byte[] bytes = get_provider_id_as_bytes(instance);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static native int get_fitness_app_id(long instance);

    public int getFitnessAppId() {
        return get_fitness_app_id(instance);
    }

    public static native byte[] clone_provider_id_as_bytes(long instance);

    /**
     * Same decoding as get_provider_id over the clone call; the Java caller gets a String either
     * way.
     */
    public static String clone_provider_id(long instance) {
        try {
            byte[] bytes = clone_provider_id_as_bytes(instance);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the raw handle from the native clone rather than a wrapper, so nothing here frees
     * it; wrap it with a createWrapperFrom factory to have destroy manage it.
     */
    public long clone_() {
        return clone(instance);
    }

    public String getProviderId() {
        return get_provider_id(instance);
    }

    public String cloneProviderId() {
        return clone_provider_id(instance);
    }

    /**
     * id is a plan id handle; the Java helper below turns the bytes into a path string.
     */
    public static native byte[] alloc_file_path_as_bytes(long id, String directory);

    public static String alloc_file_path(long id, String directory) {
        try {
            byte[] bytes = alloc_file_path_as_bytes(id, directory);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses this wrapper's handle as the id; a failed or null result comes back as "".
     */
    public String allocFilePath(String directory) {
        return alloc_file_path(instance, directory);
    }

    /**
     * Takes the id parts directly, so a path can be built without creating a native id object.
     */
    public native static byte[] alloc_file_path_v2_as_bytes(String directory, int provider_type, String provider_id);

    public static String alloc_file_path_v2(String directory, int provider_type, String provider_id) {
        try {
            byte[] bytes = alloc_file_path_v2_as_bytes(directory, provider_type, provider_id);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Like v2 with the fitness app id added; null bytes or errors still give "".
     */
    public native static byte[] alloc_file_path_v3_as_bytes(String directory, int provider_type, String provider_id, int fitness_app_id);

    public static String alloc_file_path_v3(String directory, int provider_type, String provider_id, int fitness_app_id) {
        try {
            byte[] bytes = alloc_file_path_v3_as_bytes(directory, provider_type, provider_id, fitness_app_id);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
