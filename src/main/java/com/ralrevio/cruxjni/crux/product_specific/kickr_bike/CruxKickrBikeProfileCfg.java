/*
 * Wraps one native profile configuration held as a long handle, and each instance method passes
 * that handle as the first argument to a matching static native function. Factories either adopt a
 * handle made elsewhere, as owned or borrowed, or ask native code to create one from an id, from a
 * decoder, or from an id plus a product type. Only an owned handle is released, by destroy() or at
 * finalization, and destroy() then zeroes it so later calls skip the release. String reads arrive
 * as UTF-8 bytes, and a null result or any exception becomes an empty string.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxKickrBikeProfileCfg implements CruxJniObject {
    /**
     * Native handle passed unchanged to each native call; set to 0 once an owned handle is
     * destroyed, while a borrowed one keeps its value.
     */
    private long instance;
    /**
     * True when this wrapper must release the handle; destroy() checks it so that a borrowed
     * handle is never released here.
     */
    private boolean instance_is_owned;

    /**
     * Hands out the raw handle without giving up ownership, so a caller must not release it and
     * should not use it after destroy() on an owned wrapper.
     */
    @Override
    public long getBorrowedInstance()
    {
        return instance;
    }

    /**
     * Takes ownership: destroy() or finalization will release this handle, so nothing else may
     * release it too.
     */
    public static CruxKickrBikeProfileCfg createWrapperFromOwnedInstance(long instance) {
        CruxKickrBikeProfileCfg ret = new CruxKickrBikeProfileCfg();
        ret.instance = instance;
        ret.instance_is_owned = true;
        return ret;
    }

    /**
     * Keeps the handle without ownership, so the native object must outlive this wrapper and be
     * released by whoever owns it.
     */
    public static CruxKickrBikeProfileCfg createWrapperFromBorrowedInstance(long instance) {
        CruxKickrBikeProfileCfg ret = new CruxKickrBikeProfileCfg();
        ret.instance = instance;
        ret.instance_is_owned = false;
        return ret;
    }

    private CruxKickrBikeProfileCfg() {}

    /**
     * The handle from native create is stored without a check; if it is 0, destroy() does nothing.
     */
    public static CruxKickrBikeProfileCfg createWrapper(String profileCfgId){
        CruxKickrBikeProfileCfg ret = new CruxKickrBikeProfileCfg();
        ret.instance = create(profileCfgId);
        ret.instance_is_owned = true;
        return ret;
    }

    public static CruxKickrBikeProfileCfg createWrapperFromDecoder(long decoder){
        CruxKickrBikeProfileCfg ret = new CruxKickrBikeProfileCfg();
        ret.instance = create_from_decoder(decoder);
        ret.instance_is_owned = true;
        return ret;
    }

    public static CruxKickrBikeProfileCfg createWrapperV2(String profileCfgId, int wahooProductType){
        CruxKickrBikeProfileCfg ret = new CruxKickrBikeProfileCfg();
        ret.instance = create_v2(profileCfgId, wahooProductType);
        ret.instance_is_owned = true;
        return ret;
    }

    /**
     * A 0 handle has nothing to release and a borrowed one belongs elsewhere. Zeroing afterwards
     * turns a second call, such as the one from finalize(), into a no-op instead of a second
     * release.
     */
    public void destroy(){
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Fallback release for owned wrappers never destroyed explicitly; it runs only if and when the
     * garbage collector finalizes the object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public native static long create(String name);

    public native static long create_from_decoder(long decoder);

    public native static long create_v2(String name, int wahooProductType);

    public native static void destroy(long instance);


    //CruxKickrBikeProfileCfg
    public long cloneDimensions()
    {
        // The result is a raw handle returned unwrapped, so this class never releases it; the gear
        // configuration clones below behave the same.
        return clone_dimensions(instance);
    }

    public long cloneGearCfgFront()
    {
        return clone_gear_cfg_front(instance);
    }

    public long cloneGearCfgRear()
    {
        return clone_gear_cfg_rear(instance);
    }

    public native static long clone(long instance);
    public native static long clone_dimensions(long instance);
    public native static long clone_gear_cfg_front(long instance);
    public native static long clone_gear_cfg_rear(long instance);
    public native static byte[] clone_name_long_as_bytes(long instance);
    /**
     * A null array or any exception, whose stack trace is printed, yields an empty string, so an
     * empty result cannot tell a blank name from a failure. The other string readers here follow
     * the same pattern.
     */
    public static String clone_name_long(long instance)
    {
        try {
            byte[] bytes = clone_name_long_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String cloneNameLong()
    {
        return clone_name_long(instance);
    }
    public native static byte[] clone_name_short_as_bytes(long instance);
    public static String clone_name_short(long instance)
    {
        try {
            byte[] bytes = clone_name_short_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String cloneNameShort()
    {
        return clone_name_short(instance);
    }
    public native static byte[] clone_profile_cfg_id_as_bytes(long instance);
    public static String clone_profile_cfg_id(long instance)
    {
        try {
            byte[] bytes = clone_profile_cfg_id_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String cloneProfileCfgId()
    {
        return clone_profile_cfg_id(instance);
    }
    /**
     * Writes this configuration into the native encoder handle and returns the native result.
     */
    public native static boolean encode(long instance, long encoder);
    public boolean encode(long encoder)
    {
        return encode(instance, encoder);
    }
    public native static int get_brake_location(long instance);
    public int getBrakeLocation()
    {
        return get_brake_location(instance);
    }
    public native static long get_cloud_id(long instance);
    public long getCloudId()
    {
        return get_cloud_id(instance);
    }
    public native static byte[] get_profile_cfg_id_as_bytes(long instance);
    public static String get_profile_cfg_id(long instance)
    {
        try {
            byte[] bytes = get_profile_cfg_id_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getProfileCfgId()
    {
        return get_profile_cfg_id(instance);
    }
    public native static int get_shifting_cfg_type(long instance);
    public int getShiftingCfgType()
    {
        return get_shifting_cfg_type(instance);
    }
    public native static int get_wahoo_product_type(long instance);
    public int getWahooProductType()
    {
        return get_wahoo_product_type(instance);
    }
    /**
     * Unlike the other setters, this one returns a boolean from native code.
     */
    public native static boolean set_brake_location(long instance, int location);
    public boolean setBrakeLocation(int location)
    {
        return set_brake_location(instance, location);
    }
    public native static void set_cloud_id(long instance, long cloudId);
    public void setCloudId(long cloudId)
    {
        set_cloud_id(instance, cloudId);
    }
    /**
     * Takes a raw dimensions handle; this wrapper does not track who owns it afterwards.
     */
    public native static void set_dimensions(long instance, long dimensions);
    public void setDimensions(long dimensions)
    {
        set_dimensions(instance, dimensions);
    }
    public native static void set_gear_cfg_front(long instance, long front);
    public void setGearCfgFront(long front)
    {
        set_gear_cfg_front(instance, front);
    }
    public native static void set_gear_cfg_rear(long instance, long rear);
    public void setGearCfgRear(long rear)
    {
        set_gear_cfg_rear(instance, rear);
    }
    /**
     * Names go to native code as Java strings, while reads come back as UTF-8 bytes.
     */
    public native static void set_name_long(long instance, String name);
    public void setNameLong(String nameLong)
    {
        set_name_long(instance, nameLong);
    }
    public native static void set_name_short(long instance, String name);
    public void setNameShort(String nameShort)
    {
        set_name_short(instance, nameShort);
    }
    public native static void set_shifting_cfg_type(long instance, int type);
    public void setShiftingCfgType(int shiftingCfgType)
    {
        set_shifting_cfg_type(instance, shiftingCfgType);
    }
    public native static void set_wahoo_product_type(long instance, int wahooProductType);
    public void setWahooProductType(int wahooProductType)
    {
        set_wahoo_product_type(instance, wahooProductType);
    }
}
