/*
 * Wraps a native plan object, held as a long handle, so Java code can create one, read and change
 * its fields, serialize it and free it. Factory methods get the handle either from a native
 * constructor, which makes it owned, or from a handle the caller supplies, which can be owned or
 * borrowed. Every instance method passes that handle to a static native function for the same
 * field. Text fields cross the boundary as UTF-8 byte arrays and are decoded in Java. The owned
 * flag decides whether destroy, called directly or from finalize, releases the native object.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Corresponds to C++ class: CruxBoltPlan
 */
public class CruxBoltPlan implements CruxJniObject {

    /**
     * Returns the raw handle and leaves the owned flag unchanged, so an owning wrapper still
     * releases the native object in destroy or finalize even if the returned value is still in use
     * elsewhere.
     */
    public @Override long getBorrowedInstance() { return instance; }
    /**
     * The wrapper takes over the native object, and destroy or finalization will release it, so
     * the caller must not release the same handle again.
     */
    public static CruxBoltPlan createWrapperFromOwnedInstance(long instance) { CruxBoltPlan o = new CruxBoltPlan(); o.instance = instance; o.instance_is_owned = true; return o; }
    /**
     * A borrowed wrapper never releases the handle: whoever holds the native object must still
     * free it, and this wrapper must not be used after that.
     */
    public static CruxBoltPlan createWrapperFromBorrowedInstance(long instance) { CruxBoltPlan o = new CruxBoltPlan(); o.instance = instance; o.instance_is_owned = false; return o; }

    /**
     * Private, so every wrapper comes from a factory method that sets both the handle and the
     * owned flag.
     */
    private CruxBoltPlan() { }

    /**
     * Creates a new native plan from a location type and a unique name, and the returned wrapper
     * owns it.
     */
    public static CruxBoltPlan createWrapper(int location_type, String unique_name) { CruxBoltPlan o = new CruxBoltPlan(); o.instance = create(location_type, unique_name); o.instance_is_owned = true; return o; }

    /**
     * Native handle. Zero means no object, which lets a second destroy call do nothing.
     */
    private long instance;
    /**
     * Set only by the factory methods and never changed afterwards; when true, this wrapper must
     * release the handle.
     */
    private boolean instance_is_owned;

    /**
     * Plan selection result values.
     */
    public static class CruxBoltPlanSelectPlanResult {
        /**
         * The result codes are plain ints, and the annotation below marks parameters meant to hold
         * one of them.
         */
        public static final int SUCCESS = 0;
        public static final int FAILED = 1;
        public static final int NOT_FOUND = 2;

        /**
         * Maps each code to its constant name. Any other value, for example 7, yields UNKNOWN_7
         * instead of throwing.
         */
        @SuppressWarnings("SpellCheckingInspection")
        public static String toString(@CruxBoltPlanSelectPlanResultEnum int t) {
            switch(t) {
                case SUCCESS : return "SUCCESS";
                case FAILED : return "FAILED";
                case NOT_FOUND : return "NOT_FOUND";
                default: return "UNKNOWN_" + t;
            }
        }

        /**
         * A source-only marker that is dropped at compile time, so nothing checks the int at run
         * time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPlanSelectPlanResultEnum {}
    }

    /**
     * Builds a plan from a native decoder handle, which is only passed through and not released
     * here. The new plan is owned by the wrapper.
     */
    public static CruxBoltPlan createWrapperFromDecoder(long decoder) { CruxBoltPlan o = new CruxBoltPlan(); o.instance = create_from_decoder(decoder); o.instance_is_owned = true; return o; }
    /**
     * Passes the string to the native JSON constructor and owns the resulting plan.
     */
    public static CruxBoltPlan createWrapperFromJson(String json) { CruxBoltPlan o = new CruxBoltPlan(); o.instance = create_from_json(json); o.instance_is_owned = true; return o; }
    /**
     * Second creation variant that also takes a workout type group, and the wrapper owns the
     * result.
     */
    public static CruxBoltPlan createWrapperV2(int location_type, int workout_type_group, String name) { CruxBoltPlan o = new CruxBoltPlan(); o.instance = create_v2(location_type, workout_type_group, name); o.instance_is_owned = true; return o; }

    /**
     * Releases the native object only when it is owned and not yet released, then zeroes the
     * handle so a repeat call, including the one from finalize, does nothing. A borrowed wrapper
     * keeps its handle after this call.
     */
    public void destroy() { if (instance != 0 && instance_is_owned) { destroy(instance); instance = 0; } }

    /**
     * If destroy was never called, an owned native object is released when the wrapper is
     * collected. The timing depends on the garbage collector, so an explicit destroy frees native
     * memory sooner.
     */
    @Override
    protected void finalize() throws Throwable { super.finalize(); destroy(); }

    public String cloneFilePath(String base_folder_path) { return clone_file_path(instance, base_folder_path); }
    /**
     * Every text getter in this class converts the same way: a null byte array becomes an empty
     * string, and any exception is printed and also returns an empty string. An empty result can
     * therefore mean either no value or a failure.
     */
    public static String clone_file_path(long instance_, String base_folder_path) { try { byte[] utf_8 = clone_file_path_as_bytes(instance_,  base_folder_path); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] clone_file_path_as_bytes(long instance, String base_folder_path);

    public String cloneJson() { return clone_json(instance); }
    /**
     * Returns the plan's JSON text from native code, decoded from UTF-8, or an empty string on
     * null or error.
     */
    public static String clone_json(long instance_) { try { byte[] utf_8 = clone_json_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] clone_json_as_bytes(long instance);

    /**
     * Returns a native handle rather than a Java object. Nothing in this method wraps or releases
     * it, so that falls to the caller.
     */
    public long clonePlanId() { return clone_plan_id(instance); }

    /**
     * Writes this plan into the encoder handle the caller passes, which is neither owned nor
     * released here.
     */
    public void encode(long encoder) { encode(instance, encoder); }

    /**
     * Static, so it needs no plan instance: it builds a token from the provider type, provider id
     * and app id, and returns an empty string on null or error.
     */
    public static String generate_token(int provider_type, String provider_id, int fitness_app_id) { try { byte[] utf_8 = generate_token_as_bytes(provider_type, provider_id, fitness_app_id); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] generate_token_as_bytes(int provider_type, String provider_id, int fitness_app_id);

    public long getCloudUserId() { return get_cloud_user_id(instance); }

    public long getCrc() { return get_crc(instance); }

    public int getEncodeLen() { return get_encode_len(instance); }

    public long getFileCrc() { return get_file_crc(instance); }

    public int getFitnessAppId() { return get_fitness_app_id(instance); }

    public int getLocationType() { return get_location_type(instance); }

    /**
     * Decodes the native name bytes as UTF-8, returning an empty string on null or failure.
     */
    public String getName() { return get_name(instance); }
    public static String get_name(long instance_) { try { byte[] utf_8 = get_name_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] get_name_as_bytes(long instance);

    public int getPlanType() { return get_plan_type(instance); }

    public String getProviderId() { return get_provider_id(instance); }
    public static String get_provider_id(long instance_) { try { byte[] utf_8 = get_provider_id_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] get_provider_id_as_bytes(long instance_);

    public int getProviderType() { return get_provider_type(instance); }

    public long getProviderUpdateAbsTimeMs() { return get_provider_update_abs_time_ms(instance); }

    public long getScheduledStartAbsTimeMs() { return get_scheduled_start_abs_time_ms(instance); }

    public String getToken() { return get_token(instance); }
    public static String get_token(long instance_) { try { byte[] utf_8 = get_token_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] get_token_as_bytes(long instance);

    public long getUpdateAbsTimeMs() { return get_update_abs_time_ms(instance); }

    public int getWorkoutTypeGroup() { return get_workout_type_group(instance); }

    public boolean isDeleted() { return is_deleted(instance); }

    public boolean isFileOk() { return is_file_ok(instance); }

    public boolean isWahooPremium() { return is_wahoo_premium(instance); }

    /**
     * Writes the plan under the given folder. The native call returns void, so no success flag
     * reaches Java.
     */
    public void saveToJson(String base_folder_path) { save_to_json(instance, base_folder_path); }

    /**
     * Each setter here returns the native call's boolean result and does not check its argument on
     * the Java side.
     */
    public boolean setCloudUserId(long cloud_user_id) { return set_cloud_user_id(instance, cloud_user_id); }

    public boolean setFileCrc(long file_crc) { return set_file_crc(instance, file_crc); }

    public boolean setFileOk(boolean file_ok) { return set_file_ok(instance, file_ok); }

    public boolean setFitnessAppId(int fitness_app_id) { return set_fitness_app_id(instance, fitness_app_id); }

    public boolean setIsDeleted(boolean deleted) { return set_is_deleted(instance, deleted); }

    public boolean setLocationType(int location_type) { return set_location_type(instance, location_type); }

    /**
     * Setters pass the Java String straight to native code, while the getters receive raw bytes
     * and decode them.
     */
    public boolean setName(String name_utf_8) { return set_name(instance, name_utf_8); }

    public boolean setPlanType(int plan_type) { return set_plan_type(instance, plan_type); }

    public boolean setProviderUpdateAbsTimeMs(long abs_time_ms) { return set_provider_update_abs_time_ms(instance, abs_time_ms); }

    public boolean setScheduledStartAbsTimeMs(long abs_time_ms) { return set_scheduled_start_abs_time_ms(instance, abs_time_ms); }

    public boolean setUpdateAbsTimeMs(long abs_time_ms) { return set_update_abs_time_ms(instance, abs_time_ms); }

    public boolean setWahooPremium(boolean wahoo_premium) { return set_wahoo_premium(instance, wahoo_premium); }

    public boolean setWorkoutTypeGroup(int workout_type_group) { return set_workout_type_group(instance, workout_type_group); }

    /**
     * Passes another native handle by value; this wrapper takes no ownership of it.
     */
    public boolean updateFrom(long other_to_id) { return update_from(instance, other_to_id); }

    /**
     * The text form comes from CruxToString, which receives only the raw handle.
     */
    public @Override String toString() { return CruxToString.cruxBoltPlan(instance); }

    /**
     * The static natives below take the handle explicitly, so they also work on handles that no
     * wrapper holds.
     */
    public static native long create(int location_type, String unique_name);
    public static native long create_from_decoder(long decoder);
    public static native long create_from_json(String base_folder_path);
    public static native long create_v2(int location_type, int workout_type_group, String name_utf_8);
    public static native void destroy(long instance);
    /**
     * Returns a new native handle that no method here wraps. createWrapperFromOwnedInstance can
     * hand it to a wrapper that will free it.
     */
    public static native long clone(long instance);
    public static native void encode(long instance, long encoder);
    public static native long clone_plan_id(long instance);
    public static native int get_encode_len(long instance);
    public static native long get_crc(long instance);
    public static native int get_location_type(long instance);
    public static native long get_file_crc(long instance);
    public static native boolean set_file_crc(long instance, long file_crc);
    public static native boolean is_file_ok(long instance);
    public static native boolean set_file_ok(long instance, boolean file_ok);
    public static native boolean set_name(long instance, String name_utf_8);
    public static native int get_plan_type(long instance);
    public static native boolean set_plan_type(long instance, int plan_type);
    public static native int get_fitness_app_id(long instance);
    public static native boolean set_fitness_app_id(long instance, int fitness_app_id);
    public static native boolean set_location_type(long instance, int location_type);
    public static native boolean is_wahoo_premium(long instance);
    public static native boolean set_wahoo_premium(long instance, boolean wahoo_premium);
    public static native long get_cloud_user_id(long instance);
    public static native boolean set_cloud_user_id(long instance, long cloud_user_id);
    public static native void save_to_json(long instance, String base_folder_path);
    public static native boolean update_from(long instance, long other_to_id);
    public static native long get_scheduled_start_abs_time_ms(long instance);
    public static native boolean set_scheduled_start_abs_time_ms(long instance, long abs_time_ms);
    public static native int get_provider_type(long instance);
    public static native long get_provider_update_abs_time_ms(long instance);
    public static native long get_update_abs_time_ms(long instance);
    public static native boolean set_provider_update_abs_time_ms(long instance, long abs_time_ms);
    public static native boolean set_update_abs_time_ms(long instance, long abs_time_ms);
    public static native int get_workout_type_group(long instance);
    public static native boolean set_workout_type_group(long instance, int workout_type_group);
    public static native boolean is_deleted(long instance);
    public static native boolean set_is_deleted(long instance, boolean deleted);
}
