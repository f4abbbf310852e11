/*
 * Wraps a native manager of profile configurations, holding its handle as a long and forwarding
 * each call to a static native function that takes the handle first. The handle comes from native
 * create() or from a caller as owned or borrowed, and only an owned one is released, by destroy()
 * or finalization. Configurations are added as raw handles, looked up by id or index, and removed,
 * and one id can be marked selected. The whole set is written to or read from encoder and decoder
 * handles or file paths.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxKickrBikeProfileManager implements CruxJniObject {
    /**
     * Native handle; zeroed by destroy() when owned.
     */
    private long instance;
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance()
    {
        return instance;
    }

    public static CruxKickrBikeProfileManager createWrapperFromOwnedInstance(long instance) {
        CruxKickrBikeProfileManager ret = new CruxKickrBikeProfileManager();
        ret.instance = instance;
        ret.instance_is_owned = true;
        return ret;
    }

    public static CruxKickrBikeProfileManager createWrapperFromBorrowedInstance(long instance) {
        CruxKickrBikeProfileManager ret = new CruxKickrBikeProfileManager();
        ret.instance = instance;
        ret.instance_is_owned = false;
        return ret;
    }

    private CruxKickrBikeProfileManager() {}

    public static CruxKickrBikeProfileManager createWrapper(){
        CruxKickrBikeProfileManager ret = new CruxKickrBikeProfileManager();
        ret.instance = create();
        ret.instance_is_owned = true;
        return ret;
    }

    /**
     * Releases only an owned, non-zero handle and then zeroes it, so the call from finalize()
     * after an explicit destroy() does nothing.
     */
    public void destroy(){
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public native static long create();

    public native static void destroy(long instance);

    //CruxKickrBikeProfileManager
    public boolean addProfileCfg(long profileCfg)
    {
        // Passes the configuration as a raw handle; this wrapper keeps no record of it, and the
        // boolean comes straight from native code.
        return add_profile_cfg(instance, profileCfg);
    }

    public long cloneProfileCfg(String profileCfgId)
    {
        // Returns the native result as a raw, unwrapped handle, so nothing in this class releases
        // it; cloneProfileCfgAt behaves the same.
        return clone_profile_cfg(instance, profileCfgId);
    }

    public long cloneProfileCfgAt(int index)
    {
        return clone_profile_cfg_at(instance, index);
    }

    public native static boolean add_profile_cfg(long instance, long profileCfg);
    public native static long clone_profile_cfg(long instance, String profileCfgId);
    public native static long clone_profile_cfg_at(long instance, int index);
    public native static byte[] clone_selected_profile_cfg_id_as_bytes(long instance);
    /**
     * UTF-8 decode of the selected id; a null array or any exception gives an empty string.
     */
    public static String clone_selected_profile_cfg_id(long instance)
    {
        try {
            byte[] bytes = clone_selected_profile_cfg_id_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String cloneSelectedProfileCfgId()
    {
        return clone_selected_profile_cfg_id(instance);
    }
    public native static boolean decode(long instance, long decoder);
    public boolean decode(long decoder)
    {
        return decode(instance, decoder);
    }
    public native static boolean encode(long instance, long encoder);
    public boolean encode(long encoder)
    {
        return encode(instance, encoder);
    }
    public native static int get_profile_cfg_count(long instance);
    public int getProfileCfgCount()
    {
        return get_profile_cfg_count(instance);
    }
    public native static int get_profile_cfg_index(long instance, String profileCfgId);
    /**
     * Index for an id as reported by native code, usable with the index-based clone and remove
     * calls.
     */
    public int getProfileCfgIndex(String profileCfgId)
    {
        return get_profile_cfg_index(instance, profileCfgId);
    }
    public native static boolean load(long instance, String fpath_profile_cfg);
    /**
     * Reads the set from the given file path; save() writes to one, and both return the native
     * result.
     */
    public boolean load(String fpath_profile_cfg)
    {
        return load(instance, fpath_profile_cfg);
    }
    public native static boolean remove_profile_cfg(long instance, String profileCfgId);
    public boolean removeProfileCfg(String profileCfgId)
    {
        return remove_profile_cfg(instance, profileCfgId);
    }
    public native static boolean remove_profile_cfg_at(long instance, int index);
    public boolean removeProfileCfgAt(int index)
    {
        return remove_profile_cfg_at(instance, index);
    }
    public native static boolean save(long instance, String fpath_profile_cfg);
    public boolean save(String fpath_profile_cfg)
    {
        return save(instance, fpath_profile_cfg);
    }
    public native static boolean set_selected_profile_cfg_id(long instance, String profileCfgId);
    public boolean setSelectedProfileCfgId(String profileCfgId)
    {
        return set_selected_profile_cfg_id(instance, profileCfgId);
    }

}
