/*
 * Wraps a native power-zone configuration object behind a long handle so Java code can create,
 * copy, encode, decode, read and edit it. Each instance accessor passes the stored handle, plus
 * its own arguments, to a static native method and returns that method's result unchanged. The
 * factories set both the handle and whether this wrapper owns it, and destroy and finalize free
 * the native object only for owned, non-zero handles. String reads arrive from native code as byte
 * arrays and are decoded here as UTF-8, with "" returned for a null array or on any exception.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"UnusedDeclaration", "squid:S1172", "squid:S00100", "squid:S1118"})
public class CruxBoltPowerZoneCfg implements CruxJniObject {

    // Integer codes for where a configuration came from, used as originatorType by createWrapper
    // and setOriginatorType and returned by getOriginatorType; the Java side does not check that a
    // value is one of these three.
    public static class CruxBoltPowerZoneOriginatorType {
        public static final int CUSTOM = 0;
        public static final int EXTERNAL = 1;
        public static final int UNKNOWN = 255;

        /**
         * Source-retention marker for int parameters that carry an originator code; it is
         * discarded at compile time and does no validation.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPowerZoneOriginatorTypeEnum {}
    }

    // Native handle of the wrapped object; 0 means none, and destroy resets it to 0 after freeing
    // an owned object.
    private long instance;
    // True when this wrapper must free the handle; every factory sets it to true except
    // createWrapperFromBorrowedInstance.
    private boolean instance_is_owned;
    // Hands out the raw handle without transferring ownership; for an owned wrapper it reads 0
    // once destroy has run.
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    // Adopts an existing handle, so this wrapper's destroy or finalize will free it; wrapping the
    // same handle as owned twice would free it twice.
    public static CruxBoltPowerZoneCfg createWrapperFromOwnedInstance(long owned_instance) {
        CruxBoltPowerZoneCfg wrapper = new CruxBoltPowerZoneCfg();
        wrapper.instance = owned_instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    // Wraps a handle owned elsewhere; destroy and finalize leave it alone, so its owner must keep
    // it alive while this wrapper is in use.
    public  static CruxBoltPowerZoneCfg createWrapperFromBorrowedInstance(long other_instance) {
        CruxBoltPowerZoneCfg wrapper = new CruxBoltPowerZoneCfg();
        wrapper.instance = other_instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }
    // Private so that wrappers come only from the static factories, which set both fields.
    private CruxBoltPowerZoneCfg() {}

    ///  creates a wrapper owning a new CruxBoltPowerZoneCfg
    public static CruxBoltPowerZoneCfg createWrapper(
            long cloudId,
            long cloudUserId,
            @CruxBoltPowerZoneOriginatorType.CruxBoltPowerZoneOriginatorTypeEnum int originatorType,
            int scopeWorkoutType,
            int scopeWorkoutLocationType,
            long algorithmId,
            int scopeWorkoutTypeGroup,
            int fitnessAppId,
            boolean isPrimary,
            int zoneCount,
            int ftpOrCp
    ) {
        // Builds a new native object from the eleven given values and marks it owned;
        // originatorType is only annotated, not checked, so any int reaches create.
        CruxBoltPowerZoneCfg wrapper = new CruxBoltPowerZoneCfg();
        wrapper.instance = create(cloudId, cloudUserId, originatorType, scopeWorkoutType, scopeWorkoutLocationType, algorithmId, scopeWorkoutTypeGroup, fitnessAppId, isPrimary, zoneCount, ftpOrCp);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    
    /// creates a wrapper owning a new CruxBoltPowerZoneCfg
    public static CruxBoltPowerZoneCfg createWrapperDefault() {
        CruxBoltPowerZoneCfg  wrapper = new CruxBoltPowerZoneCfg ();
        // No field values come from Java here; the object is whatever create_default returns, and
        // this wrapper owns it.
        wrapper.instance = create_default();
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    
    /// creates a wrapper owning a new CruxBoltPowerZoneCfg
    public static CruxBoltPowerZoneCfg createWrapperFromDecoder(long decoder) {
        CruxBoltPowerZoneCfg wrapper = new CruxBoltPowerZoneCfg();
        // The decoder argument is itself a native handle; the object built from it by
        // create_from_decoder is owned by this wrapper.
        wrapper.instance = create_from_decoder(decoder);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    
    /// creates a wrapper owning a new CruxBoltPowerZoneCfg
    public static CruxBoltPowerZoneCfg createWrapperFromJson(String json) {
        CruxBoltPowerZoneCfg wrapper = new CruxBoltPowerZoneCfg();
        // Whatever handle create_from_json returns, including 0, is stored and marked owned;
        // destroy then skips a 0 handle.
        wrapper.instance = create_from_json(json);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    
    // Frees the native object only when this wrapper owns a non-zero handle, then zeroes the
    // handle so a second call, or the later finalize, does nothing; a borrowed wrapper keeps its
    // handle.
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0L;
        }
    }
    
    // Runs destroy when the wrapper is garbage-collected, so an owned handle is freed even if
    // destroy was never called; an earlier destroy makes this a no-op.
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    
    /// @return a cloned CruxBoltPowerZoneCfg
    public long clone_() {
        // Returns the copy as a raw handle, not a wrapper; this wrapper's own handle and ownership
        // stay unchanged.
        return clone(
            instance
        );
    }
    
    public String cloneJson() {
        return clone_json(
            instance
        );
    }
    
    // Fetches the JSON as bytes from native code and decodes them as UTF-8; a null array, an
    // exception and a genuinely empty output all give "", so the caller cannot tell them apart.
    public static String clone_json(long instance) {
       try {
           byte[] bytez = clone_json_as_bytes(instance);
           if (bytez == null) return "";
           // Naming the charset as a string makes this constructor declare
           // UnsupportedEncodingException, which the catch below absorbs.
           return new String(bytez, "UTF-8");
       } catch (Exception exception) {
    	   // The failure is printed to standard error and not rethrown.
    	   exception.printStackTrace();
           return "";
       }
    }
    
    public String cloneToken() {
        return clone_token(
            instance
        );
    }
    
    // Same byte-to-String conversion as clone_json, applied to the token bytes.
    public static String clone_token(long instance) {
       try {
           byte[] bytez = clone_token_as_bytes(instance);
           if (bytez == null) return "";
           return new String(bytez, "UTF-8");
       } catch (Exception exception) {
    	   exception.printStackTrace();
           return "";
       }
    }
    
    // Another raw handle, from clone_zone_cfg rather than clone; this wrapper's handle is
    // unaffected.
    public long cloneZoneCfg() {
        return clone_zone_cfg(
            instance
        );
    }
    
    
    // Reads into this object from a native decoder handle and returns the native result as a
    // boolean.
    public boolean decode(long decoder) {
        return decode(
            instance,
            decoder
        );
    }
    
    // Writes this object into the native encoder handle; nothing is returned to Java.
    public void encode(long encoder) {
        encode(
            instance,
            encoder
        );
    }
    
    public int get4dpAc() {
        return get_4dp_ac(
            instance
        );
    }
    
    public int get4dpMap() {
        return get_4dp_map(
            instance
        );
    }
    
    public int get4dpNm() {
        return get_4dp_nm(
            instance
        );
    }
    
    public float getAge() {
        return get_age(
            instance
        );
    }
    
    public long getAlgorithmId() {
        return get_algorithm_id(
            instance
        );
    }
    
    public int getAlgorithmVersion() {
        return get_algorithm_version(
            instance
        );
    }
    
    // zoneIndex is forwarded without a range check against getZoneCount, so any bounds handling
    // happens on the native side.
    public int getCeiling(int zoneIndex) {
        return get_ceiling(
            instance,
            zoneIndex
        );
    }
    
    
    public long getCloudId() {
        return get_cloud_id(
            instance
        );
    }
    
    
    public long getCloudUserId() {
        return get_cloud_user_id(
            instance
        );
    }
    
    
    public int getEncodeLen() {
        return get_encode_len(
            instance
        );
    }
    
    public int getFitnessAppId() {
        return get_fitness_app_id(
            instance
        );
    }
    
    public int getFtpOrCp() {
        return get_ftp_or_cp(
            instance
        );
    }
    
    
    public String getName() {
        return get_name(
            instance
        );
    }
    
    // Decodes the name bytes as UTF-8 the same way clone_json does, giving "" for a null array or
    // on exception.
    public static String get_name(long instance) {
       try {
           byte[] bytez = get_name_as_bytes(instance);
           if (bytez == null) return "";
           return new String(bytez, "UTF-8");
       } catch (Exception exception) {
    	   exception.printStackTrace();
           return "";
       }
    }
    
    public int getOriginatorType() {
        return get_originator_type(
            instance
        );
    }
    
    public int getScopeWorkoutLocationType() {
        return get_scope_workout_location_type(
            instance
        );
    }
    
    public int getScopeWorkoutType() {
        return get_scope_workout_type(
            instance
        );
    }
    
    
    public int getScopeWorkoutTypeGroup() {
        return get_scope_workout_type_group(
            instance
        );
    }
    
    
    public String getToken() {
        return get_token(
            instance
        );
    }
    
    // Token bytes are decoded like the name: UTF-8, with "" for null or on exception.
    public static String get_token(long instance) {
       try {
           byte[] bytez = get_token_as_bytes(instance);
           if (bytez == null) return "";
           return new String(bytez, "UTF-8");
       } catch (Exception exception) {
    	   exception.printStackTrace();
           return "";
       }
    }
    
    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(
            instance
        );
    }
    
    
    public float getWeight() {
        return get_weight(
            instance
        );
    }
    
    
    public int getZoneCount() {
        return get_zone_count(
            instance
        );
    }
    
    
    public boolean isDeleted() {
        return is_deleted(
            instance
        );
    }
    
    
    public boolean isPrimary() {
        return is_primary(
            instance
        );
    }
    
    
    // Each setter returns the native result as a boolean and leaves this wrapper's handle and
    // ownership untouched.
    public boolean set4dpAc(int ac) {
        return set_4dp_ac(
            instance,
            ac
        );
    }
    
    public boolean set4dpMap(int map) {
        return set_4dp_map(
            instance,
            map
        );
    }
    
    public boolean set4dpNm(int nm) {
        return set_4dp_nm(
            instance,
            nm
        );
    }
    
    public boolean setAge(float age) {
        return set_age(
            instance,
            age
        );
    }
    
    public boolean setAlgorithmId(long algorithmId) {
        return set_algorithm_id(
            instance,
            algorithmId
        );
    }
    
    
    public boolean setAlgorithmVersion(int algorithmVersion) {
        return set_algorithm_version(
            instance,
            algorithmVersion
        );
    }
    
    
    // Counterpart of getCeiling: zoneIndex picks which zone's ceiling is written, and both values
    // pass through unchecked.
    public boolean setCeiling(int zoneIndex,int ceiling) {
        return set_ceiling(
            instance,
            zoneIndex,
            ceiling
        );
    }
    
    
    public boolean setCloudId(long cloudId) {
        return set_cloud_id(
            instance,
            cloudId
        );
    }
    
    
    public boolean setCloudUserId(long cloudUserId) {
        return set_cloud_user_id(
            instance,
            cloudUserId
        );
    }
    
    
    public boolean setFitnessAppId(int fitnessAppId) {
        return set_fitness_app_id(
            instance,
            fitnessAppId
        );
    }
    
    public boolean setFtpOrCp(int ftpOrCp) {
        return set_ftp_or_cp(
            instance,
            ftpOrCp
        );
    }
    
    
    public boolean setIsDeleted(boolean isDeleted) {
        return set_is_deleted(
            instance,
            isDeleted
        );
    }
    
    
    public boolean setIsPrimary(boolean isPrimary) {
        return set_is_primary(
            instance,
            isPrimary
        );
    }
    
    
    // The name goes to native code as a Java String, while get_name returns bytes that are decoded
    // in Java.
    public boolean setName(String name) {
        return set_name(
            instance,
            name
        );
    }
    
    public boolean setOriginatorType(int originatorType) {
        return set_originator_type(
            instance,
            originatorType
        );
    }
    
    public boolean setScopeWorkoutLocationType(int scopeWorkoutLocationType) {
        return set_scope_workout_location_type(
            instance,
            scopeWorkoutLocationType
        );
    }
    
    public boolean setScopeWorkoutType(int scopeWorkoutType) {
        return set_scope_workout_type(
            instance,
            scopeWorkoutType
        );
    }
    
    
    public boolean setScopeWorkoutTypeGroup(int scopeWorkoutTypeGroup) {
        return set_scope_workout_type_group(
            instance,
            scopeWorkoutTypeGroup
        );
    }
    
    
    public boolean setToken(String token) {
        return set_token(
            instance,
            token
        );
    }
    
    
    public boolean setUpdateAbsTimeMs(long absTimeMs) {
        return set_update_abs_time_ms(
            instance,
            absTimeMs
        );
    }

    public boolean setWeight(float weight) {
        return set_weight(
            instance,
            weight
        );
    }
    
    
    public boolean setZoneCount(int zoneCount) {
        return set_zone_count(
            instance,
            zoneCount
        );
    }
    
    
    // other is a raw handle, for example another wrapper's getBorrowedInstance; both handles go to
    // update_from in the order this, other.
    public boolean updateFrom(long other) {
        return update_from(
            instance,
            other
        );
    }
    
    // Formatting is delegated to CruxToString with the raw handle, so a destroyed owned wrapper
    // passes 0.
    @Override
    public String toString() {
        return CruxToString.cruxBoltPowerZoneCfg(instance);
    }



    // The static natives below take the handle explicitly, so they can also be called on handles
    // that no wrapper holds.
    public static native long get_size();
    public static native long create(
            long cloudId,
            long cloudUserId,
            int originatorType,
            int scopeWorkoutType,
            int scopeWorkoutLocationType,
            long algorithmId,
            int scopeWorkoutTypeGroup,
            int fitnessAppId,
            boolean isPrimary,
            int zoneCount,
            int ftpOrCp
    );
    public static native long create_default();
    public static native long create_from_decoder(long decoder);
    public static native long create_from_json(String json);
    // Frees the object behind a handle with no checks of its own; the instance destroy adds the
    // ownership and zero checks and clears the field.
    public static native void destroy(long instance);
    public static native long clone(long instance);
    public static native byte[] clone_json_as_bytes(long instance);
    public static native byte[] clone_token_as_bytes(long instance);
    public static native long clone_zone_cfg(long instance);
    public static native boolean decode(long instance, long decoder);
    public static native void encode(long instance, long encoder);
    public static native int get_4dp_ac(long instance);
    public static native int get_4dp_map(long instance);
    public static native int get_4dp_nm(long instance);
    public static native float get_age(long instance);
    public static native long get_algorithm_id(long instance);
    public static native int get_algorithm_version(long instance);
    public static native int get_ceiling(long instance,int zoneIndex);
    public static native long get_cloud_id(long instance);
    public static native long get_cloud_user_id(long instance);
    public static native int get_encode_len(long instance);
    public static native int get_fitness_app_id(long instance);
    public static native int get_ftp_or_cp(long instance);
    public static native byte[] get_name_as_bytes(long instance);
    public static native int get_originator_type(long instance);
    public static native int get_scope_workout_location_type(long instance);
    public static native int get_scope_workout_type(long instance);
    public static native int get_scope_workout_type_group(long instance);
    public static native byte[] get_token_as_bytes(long instance);
    public static native long get_update_abs_time_ms(long instance);
    public static native float get_weight(long instance);
    public static native int get_zone_count(long instance);
    public static native boolean is_deleted(long instance);
    public static native boolean is_primary(long instance);
    public static native boolean set_4dp_ac(long instance,int ac);
    public static native boolean set_4dp_map(long instance,int map);
    public static native boolean set_4dp_nm(long instance,int nm);
    public static native boolean set_age(long instance,float age);
    public static native boolean set_algorithm_id(long instance,long algorithmId);
    public static native boolean set_algorithm_version(long instance,int algorithmVersion);
    public static native boolean set_ceiling(long instance,int zoneIndex,int ceiling);
    public static native boolean set_cloud_id(long instance,long cloudId);
    public static native boolean set_cloud_user_id(long instance,long cloudUserId);
    public static native boolean set_fitness_app_id(long instance,int fitnessAppId);
    public static native boolean set_ftp_or_cp(long instance,int ftp);
    public static native boolean set_is_deleted(long instance,boolean isDeleted);
    public static native boolean set_is_primary(long instance,boolean isPrimary);
    public static native boolean set_name(long instance,String name);
    public static native boolean set_originator_type(long instance,int originatorType);
    public static native boolean set_scope_workout_location_type(long instance,int scopeWorkoutLocationType);
    public static native boolean set_scope_workout_type(long instance,int scopeWorkoutType);
    public static native boolean set_scope_workout_type_group(long instance,int scopeWorkoutTypeGroup);
    public static native boolean set_token(long instance,String token);
    public static native boolean set_update_abs_time_ms(long instance,long absTimeMs);
    public static native boolean set_weight(long instance,float weight);
    public static native boolean set_zone_count(long instance,int zoneCount);
    public static native boolean update_from(long instance,long other);

	
}
