/*
 * Wraps a natively allocated heart-rate zone configuration through a long handle, with the same
 * owned or borrowed release rules as the other crux wrappers. A default instance comes from
 * create_default rather than a plain create. The record exposes age as a float, maximum, resting
 * and threshold bpm values, a zone count and a per-zone ceiling bpm addressed by index. It also
 * holds cloud and fitness-app identifiers, primary and deleted flags, a name, a token and an
 * update time. Every getter and setter forwards to a static native that takes the handle first.
 * Setters return the native boolean, and names and tokens are decoded from UTF-8 bytes, giving ""
 * on null or failure.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltHeartrateZoneCfg implements CruxJniObject {

    /**
     * Raw native handle. destroy zeroes it after release, and every later call forwards zero.
     */
    private long    instance;
    /**
     * Controls whether destroy and finalize may free the handle.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        // Returns the field without transferring ownership.
        return instance;
    }

    /**
     * Adopts a handle the caller gives up. This wrapper frees it in destroy.
     */
    public static CruxBoltHeartrateZoneCfg createWrapperFromOwnedInstance(long instance) {
        CruxBoltHeartrateZoneCfg wrapper = new CruxBoltHeartrateZoneCfg();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * The wrapper never frees this handle, so it must not outlive the handle's owner.
     */
    public static CruxBoltHeartrateZoneCfg createWrapperFromBorrowedInstance(long instance) {
        CruxBoltHeartrateZoneCfg wrapper = new CruxBoltHeartrateZoneCfg();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxBoltHeartrateZoneCfg() {
    }

    /**
     * The only factory here that builds a fresh record, using create_default instead of create.
     */
    public static CruxBoltHeartrateZoneCfg createWrapperDefault() {
        CruxBoltHeartrateZoneCfg wrapper = new CruxBoltHeartrateZoneCfg();
        wrapper.instance = create_default();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * decoder is a native decoder handle. The decoded record is owned by the new wrapper.
     */
    public static CruxBoltHeartrateZoneCfg createWrapperFromDecoder(long decoder) {
        CruxBoltHeartrateZoneCfg wrapper = new CruxBoltHeartrateZoneCfg();
        wrapper.instance = create_from_decoder(decoder);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxBoltHeartrateZoneCfg createWrapperFromJson(String jsonString) {
        CruxBoltHeartrateZoneCfg wrapper = new CruxBoltHeartrateZoneCfg();
        wrapper.instance = create_from_json(jsonString);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy() {
        // The zero check stops double frees on repeated calls, and the ownership check protects
        // borrowed records.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            // Clearing the handle lets finalize run later without freeing again.
            instance = 0;
        }
    }

    /**
     * Releases an owned record that was never explicitly destroyed, when the wrapper is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Returns a raw handle. Pass it to createWrapperFromOwnedInstance to tie its release to a
     * wrapper.
     */
    public long clone_() {
        return clone(instance);
    }

    public String cloneJson() {
        return clone_json(instance);
    }

    /**
     * null bytes and decoding exceptions both give "", and the exception is only printed.
     */
    public static String clone_json(long instance) {
        try {
            byte[] b_ = clone_json_as_bytes(instance);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    public void encode(long encoder) {
        encode(instance, encoder);
    }

    /**
     * Age crosses the boundary as a float, unlike the int bpm values.
     */
    public float getAge() {
        return get_age(instance);
    }

    /**
     * zone goes through as the native index argument. The Java side does no range check against
     * getZoneCount.
     */
    public int getCeilingBpm(int zone) {
        return get_ceiling_bpm(instance, zone);
    }

    public long getCloudId() {
        return get_cloud_id(instance);
    }

    public long getCloudUserId() {
        return get_cloud_user_id(instance);
    }

    public int getEncodeLen() {
        return get_encode_len(instance);
    }

    public int getFitnessAppId() {
        return get_fitness_app_id(instance);
    }

    public int getMaxBpm() {
        return get_max_bpm(instance);
    }

    /**
     * Decoded from UTF-8 bytes by get_name.
     */
    public String getName() {
        return get_name(instance);
    }

    public int getRestingBpm() {
        return get_resting_bpm(instance);
    }

    public int getThresholdHeartRateBpm() {
        return get_threshold_heart_rate_bpm(instance);
    }

    public String getToken() {
        return get_token(instance);
    }

    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(instance);
    }

    public int getZoneCount() {
        return get_zone_count(instance);
    }

    public boolean isDeleted() {
        return is_deleted(instance);
    }

    public boolean isPrimary() {
        return is_primary(instance);
    }

    /**
     * Returns the native boolean, which is not checked on the Java side.
     */
    public boolean setAge(float value) {
        return set_age(instance, value);
    }

    /**
     * zone and bpm map to the native index and ceilingBpm arguments in that order.
     */
    public boolean setCeilingBpm(int zone, int bpm) {
        return set_ceiling_bpm(instance, zone, bpm);
    }

    public boolean setCloudId(long cloudId) {
        return set_cloud_id(instance, cloudId);
    }

    public boolean setCloudUserId(long cloudUserId) {
        return set_cloud_user_id(instance, cloudUserId);
    }

    public boolean setDeleted(boolean deleted) {
        return set_deleted(instance, deleted);
    }

    public boolean setFitnessAppId(int value) {
        return set_fitness_app_id(instance, value);
    }

    public boolean setMaxBpm(int bpm) {
        return set_max_bpm(instance, bpm);
    }

    /**
     * The name is passed as a Java String, while reading it goes through byte arrays.
     */
    public boolean setName(String name) {
        return set_name(instance, name);
    }

    /**
     * The Java side keeps no copy of the flag; isPrimary reads it back from native code.
     */
    public boolean setPrimary(boolean primary) {
        return set_primary(instance, primary);
    }

    public boolean setRestingBpm(int bpm) {
        return set_resting_bpm(instance, bpm);
    }

    public boolean setThresholdHeartRateBpm(int bpm) {
        return set_threshold_heart_rate_bpm(instance, bpm);
    }

    public boolean setUpdateAbsTimeMs(long updateAbsTimeMs) {
        return set_update_abs_time_ms(instance, updateAbsTimeMs);
    }

    /**
     * Changing the count does not touch any ceiling values on the Java side.
     */
    public boolean setZoneCount(int zoneCount) {
        return set_zone_count(instance, zoneCount);
    }

    /**
     * oth is a raw handle of another record, passed through unchanged.
     */
    public boolean updateFrom(long oth) {
        return update_from(instance, oth);
    }

    @Override
    public String toString() {
        // Formatting receives the handle as held, including zero after destroy.
        return CruxToString.cruxBoltHeartrateZoneCfg(instance);
    }

    /**
     * The natives are static and handle-based, so they can be used on a handle without a wrapper.
     */
    public static native boolean is_primary(long instance);

    public static native long get_cloud_id(long instance);

    public static native long get_cloud_user_id(long instance);

    public static native long get_update_abs_time_ms(long instance);

    public static native boolean is_deleted(long instance);

    public static native boolean set_deleted(long instance, boolean deleted);

    public static native boolean update_from(long instance, long other);

    public static native boolean decode(long instance, long decoder);

    public static native long clone(long instance);

    public static native void encode(long instance, long encoder);

    public static native long create_default();

    public static native float get_age(long instance);

    /**
     * The native parameter is named index, and the wrapper passes zone into it.
     */
    public static native int get_ceiling_bpm(long instance, int index);

    public static native byte[] get_name_as_bytes(long instance);

    public static native int get_zone_count(long instance);

    public static native void destroy(long instance);

    public static native long create_from_json(String jsonString);

    public static native boolean set_age(long instance, float age);

    public static native boolean set_name(long instance, String name);

    public static native boolean set_primary(long instance, boolean primary);

    public static native int get_fitness_app_id(long instance);

    public static native int get_max_bpm(long instance);

    public static native int get_resting_bpm(long instance);

    public static native int get_threshold_heart_rate_bpm(long instance);

    public static native boolean set_cloud_id(long instance, long cloudId);

    public static native byte[] get_token_as_bytes(long instance);

    public static native boolean set_cloud_user_id(long instance, long cloudUserId);

    public static native boolean set_fitness_app_id(long instance, int fitnessAppId);

    public static native int get_encode_len(long instance);

    public static native boolean set_max_bpm(long instance, int maxBpm);

    public static native boolean set_resting_bpm(long instance, int restingBpm);

    public static native boolean set_threshold_heart_rate_bpm(long instance, int thresholdHeartRateBpm);

    public static native boolean set_zone_count(long instance, int zoneCount);

    public static native boolean set_update_abs_time_ms(long instance, long updateAbsTimeMs);

    public static native boolean set_ceiling_bpm(long instance, int index, int ceilingBpm);

    public static native byte[] clone_json_as_bytes(long instance);

    public static native long create_from_decoder(long decoder);

    /**
     * null bytes or a decode failure yield "", so an empty name and a failure look the same.
     */
    public static String get_name(long instance) {
        try {
            byte[] b_ = get_name_as_bytes(instance);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same decoding rule as get_name, applied to the token bytes.
     */
    public static String get_token(long instance) {
        try {
            byte[] b_ = get_token_as_bytes(instance);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
