package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Java wrapper around a native route pointer. Every accessor passes the pointer straight to native
 * code. After destroy(), an owning wrapper holds 0, and any later accessor call passes that 0 on.
 */
public class CruxBoltRoute implements CruxJniObject {

    /**
     * Cached pointer to the Crux C++ CruxBoltRoute.
     */
    private long instance;

    /**
     * True when this wrapper must free the native object. Borrowed pointers are never freed here.
     */
    private boolean instance_is_owned;

    /**
     * Hands out the raw pointer without transferring ownership. It stays valid only while an
     * owning wrapper is neither destroyed nor finalized, so keep the wrapper reachable while the
     * pointer is in use.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Takes over the pointer: destroy() or finalization will free it. The caller must not free it
     * elsewhere or wrap it as owned a second time.
     */
    @NonNull
    public static CruxBoltRoute createWrapperFromOwnedInstance(long instance) {
        CruxBoltRoute cruxBoltRoute = new CruxBoltRoute();
        cruxBoltRoute.instance = instance;
        cruxBoltRoute.instance_is_owned = true;
        return cruxBoltRoute;
    }

    /**
     * Wraps a pointer owned elsewhere. destroy() does nothing for it, so the real owner must keep
     * it alive longer than this wrapper.
     */
    @NonNull
    public static CruxBoltRoute createWrapperFromBorrowedInstance(long instance) {
        CruxBoltRoute cruxBoltRoute = new CruxBoltRoute();
        cruxBoltRoute.instance = instance;
        cruxBoltRoute.instance_is_owned = false;
        return cruxBoltRoute;
    }

    /**
     * Private so that instances come only from the factories, which always set both fields
     * together.
     */
    private CruxBoltRoute() {

    }

    /**
     * This and the factories below own whatever the native constructor returns. A returned 0 is
     * never passed to destroy().
     */
    @NonNull
    public static CruxBoltRoute createWrapper(long cloud_user_id, int provider_type, @NonNull String file_path) {
        CruxBoltRoute retval = new CruxBoltRoute();
        retval.instance = create(cloud_user_id, provider_type, file_path);
        retval.instance_is_owned = true;
        return retval;
    }

    @NonNull
    public static CruxBoltRoute createWrapperFromDecoder(long bolt_msg_decoder) {
        CruxBoltRoute retval = new CruxBoltRoute();
        retval.instance = create_from_decoder(bolt_msg_decoder);
        retval.instance_is_owned = true;
        return retval;
    }


    @NonNull
    public static CruxBoltRoute createWrapperFromJson(@NonNull String json) {
        CruxBoltRoute retval = new CruxBoltRoute();
        retval.instance = create_from_json(json);
        retval.instance_is_owned = true;
        return retval;
    }

    @NonNull
    public static CruxBoltRoute createWrapperV2(long cloud_user_id, int provider_type, @NonNull String file_path, int fitness_app_id) {
        CruxBoltRoute retval = new CruxBoltRoute();
        retval.instance = create_v2(cloud_user_id, provider_type, file_path, fitness_app_id);
        retval.instance_is_owned = true;
        return retval;
    }

    @NonNull
    public static CruxBoltRoute createWrapperWithFitnessAppId(long cloud_user_id, @NonNull String file_path, int fitness_app_id) {
        CruxBoltRoute retval = new CruxBoltRoute();
        retval.instance = create_with_fitness_app_id(cloud_user_id, file_path, fitness_app_id);
        retval.instance_is_owned = true;
        return retval;
    }

    /**
     * Frees only an owned, nonzero pointer and then zeroes it. A second call, including the one
     * from finalize(), therefore does nothing. A borrowed wrapper keeps its pointer after this
     * call.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Fallback for owning wrappers that were never destroyed explicitly. It runs on the finalizer
     * thread at an unspecified time, so call destroy() when done.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * The native side returns UTF-8 bytes. A null result and any exception both yield "", so an
     * empty result cannot tell a failed calculation from an empty path. The other byte-returning
     * helpers below follow the same rule.
     */
    @NonNull
    public static String alloc_file_path(@NonNull String filesDir, int providerType, @NonNull String providerId) {
        try {
            byte[] filePathAsBytes = alloc_file_path_as_bytes(filesDir, providerType, providerId);
            // Naming the charset as "UTF-8" makes this constructor declare
            // UnsupportedEncodingException, which the catch below absorbs.
            return filePathAsBytes != null ? new String(filePathAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @NonNull
    public static String alloc_file_path_v2(@NonNull String filesDir, int providerType, @NonNull String providerId, int fitnessAppId) {
        try {
            byte[] filePathAsBytes = alloc_file_path_v2_as_bytes(filesDir, providerType, providerId, fitnessAppId);
            return filePathAsBytes != null ? new String(filePathAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a new native pointer, not a wrapper. This object keeps no reference to it and never
     * frees it.
     */
    public long clone_() {
        return CruxBoltRoute.clone(instance);
    }

    @NonNull
    public String cloneFilePath(@NonNull String filesDir) {
        return CruxBoltRoute.clone_file_path(instance, filesDir);
    }

    @NonNull
    public static String clone_file_path(long instance, @NonNull String filesDir) {
        try {
            byte[] filePathAsBytes = clone_file_path_as_bytes(instance, filesDir);
            return filePathAsBytes != null ? new String(filePathAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @NonNull
    public String cloneJson() {
        return CruxBoltRoute.clone_json(instance);
    }
    @NonNull
    public static String clone_json(long instance) {
        try {
            byte[] jsonAsBytes = clone_json_as_bytes(instance);
            return jsonAsBytes != null ? new String(jsonAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes into the native encoder. getEncodeLen() reports how many bytes this needs.
     */
    public void encode(long instance_encoder) {
        encode(instance, instance_encoder);
    }

    /**
     * Static, so no route instance is needed. Same empty-string-on-failure rule as
     * alloc_file_path.
     */
    @NonNull
    public static String generate_token(int providerType, @NonNull String workoutId, int userId) {
        try {
            byte[] tokenAsBytes = generate_token_as_bytes(providerType, workoutId, userId);
            return tokenAsBytes != null ? new String(tokenAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public float getAscentM() {
        return CruxBoltRoute.get_ascent_m(instance);
    }

    public long getCloudUserId() {
        return CruxBoltRoute.get_cloud_user_id(instance);
    }

    public float getDistanceM() {
        return CruxBoltRoute.get_distance_m(instance);
    }

    public int getEncodeLen() {
        return CruxBoltRoute.get_encode_len(instance);
    }

    public long getFileCrc() {
        return CruxBoltRoute.get_file_crc(instance);
    }

    public int getFitnessAppId() {
        return CruxBoltRoute.get_fitness_app_id(instance);
    }

    @NonNull
    public String getName() {
        return CruxBoltRoute.get_name(instance);
    }

    @NonNull
    public static String get_name(long instance) {
        try {
            byte[] nameAsBytes = get_name_as_bytes(instance);
            return nameAsBytes != null ? new String(nameAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @NonNull
    public String getPolyline() {
        return CruxBoltRoute.get_polyline(instance);
    }

    @NonNull
    public static String get_polyline(long instance) {
        try {
            byte[] polylineAsBytes = get_polyline_as_bytes(instance);
            return polylineAsBytes != null ? new String(polylineAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @NonNull
    public String getProviderId() {
        return CruxBoltRoute.get_provider_id(instance);
    }

    @NonNull
    public static String get_provider_id(long instance) {
        try {
            byte[] providerIdAsBytes = get_provider_id_as_bytes(instance);
            return providerIdAsBytes != null ? new String(providerIdAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The annotation only guides lint. Codes outside the provider list are returned unchanged.
     */
    @CruxBoltRouteProviderType.CruxBoltRouteProviderTypeEnum
    public int getProviderType() {
        return CruxBoltRoute.get_provider_type(instance);
    }

    public long getProviderUpdateAbsTimeMs() {
        return CruxBoltRoute.get_provider_update_abs_time_ms(instance);
    }

    public long getPublicShareExpiryAbsTimeMs() {
        return CruxBoltRoute.get_public_share_expiry_abs_time_ms(instance);
    }

    public float getStartLatDeg() {
        return CruxBoltRoute.get_start_lat_deg(instance);
    }

    public float getStartLonDeg() {
        return CruxBoltRoute.get_start_lon_deg(instance);
    }

    @NonNull
    public String getToken() {
        return CruxBoltRoute.get_token(instance);
    }

    @NonNull
    public static String get_token(long instance) {
        try {
            byte[] tokenAsBytes = get_token_as_bytes(instance);
            return tokenAsBytes != null ? new String(tokenAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public long getUpdateAbsTimeMs() {
        return CruxBoltRoute.get_update_abs_time_ms(instance);
    }

    public int getWorkoutTypeGroup() {
        return CruxBoltRoute.get_workout_type_group(instance);
    }

    public boolean hasElevations() {
        return CruxBoltRoute.has_elevations(instance);
    }

    public boolean isDeleted() {
        return CruxBoltRoute.is_deleted(instance);
    }

    public boolean isFileOk() {
        return CruxBoltRoute.is_file_ok(instance);
    }

    public boolean isStarred() {
        return CruxBoltRoute.is_starred(instance);
    }

    public boolean isSyncable() {
        return CruxBoltRoute.is_syncable(instance);
    }

    public void saveToJson(@NonNull String filesDir) {
        CruxBoltRoute.save_to_json(instance, filesDir);
    }

    /**
     * Setters return the native boolean as is. This wrapper adds no checks or validation.
     */
    public boolean setAscentM(float meters) {
        return CruxBoltRoute.set_ascent_m(instance, meters);
    }

    public boolean setCloudUserId(long cloud_user_id) {
        return CruxBoltRoute.set_cloud_user_id(instance, cloud_user_id);
    }

    public boolean setDeleted(boolean deleted) {
        return CruxBoltRoute.set_deleted(instance, deleted);
    }

    public boolean setDistanceM(float meters) {
        return CruxBoltRoute.set_distance_m(instance, meters);
    }

    public boolean setFileCrc(long crc) {
        return CruxBoltRoute.set_file_crc(instance, crc);
    }

    public boolean setFileOk(boolean file_ok) {
        return CruxBoltRoute.set_file_ok(instance, file_ok);
    }

    public boolean setFitnessAppId(int fitness_app_id) {
        return CruxBoltRoute.set_fitness_app_id(instance, fitness_app_id);
    }

    public boolean setHasElevations(boolean has_elevations) {
        return CruxBoltRoute.set_has_elevations(instance,has_elevations);
    }

    public boolean setIsDeleted(boolean deleted) {
        return CruxBoltRoute.set_is_deleted(instance, deleted);
    }

    public boolean setName(@NonNull String name) {
        return CruxBoltRoute.set_name(instance, name);
    }

    public boolean setPolyline(@NonNull String polyline) {
        return CruxBoltRoute.set_polyline(instance, polyline);
    }

    public boolean setProviderId(@NonNull String provider_id) {
        return CruxBoltRoute.set_provider_id(instance, provider_id);
    }

    public boolean setProviderType(int provider_type) {
        return CruxBoltRoute.set_provider_type(instance, provider_type);
    }

    public boolean setProviderUpdateAbsTimeMs(long provider_update_abs_time_ms) {
        return CruxBoltRoute.set_provider_update_abs_time_ms(instance, provider_update_abs_time_ms);
    }

    public boolean setPublicShareExpiryAbsTimeMs(long public_share_expiry_abs_time_ms) {
        return CruxBoltRoute.set_public_share_expiry_abs_time_ms(instance, public_share_expiry_abs_time_ms);
    }

    public boolean setStarred(boolean starred) {
        return CruxBoltRoute.set_starred(instance, starred);
    }

    public boolean setStartLatLonDeg(float start_lat_deg, float start_lon_deg) {
        return CruxBoltRoute.set_start_lat_lon_deg(instance, start_lat_deg, start_lon_deg);
    }

    public boolean setUpdateAbsTimeMs(long update_abs_time_ms) {
        return CruxBoltRoute.set_update_abs_time_ms(instance, update_abs_time_ms);
    }

    public boolean setWorkoutTypeGroup(int workout_type_group) {
        return CruxBoltRoute.set_workout_type_group(instance, workout_type_group);
    }

    /**
     * Takes a raw pointer, not a wrapper. Pass another route's getBorrowedInstance(); that route
     * must stay alive for the duration of the call.
     */
    public boolean updateFrom(long instance_route) {
        return CruxBoltRoute.update_from(instance, instance_route);
    }


    //*************************************************************************************************
    // String Format
    //*************************************************************************************************

    @Override
    @NonNull
    public String toString() {
        return CruxToString.cruxBoltRoute(instance);
    }


    //*************************************************************************************************
    // Types
    //*************************************************************************************************

    public static class CruxBoltRouteSelectRouteResult {
        /**
         * Plain int codes. A new one needs a matching entry in the IntDef and in toString,
         * otherwise toString reports it as, for example, "UNKNOWN_11".
         */
        public static final int SUCCESS               = 0;
        public static final int ROUTE_NOT_FOUND       = 1;
        public static final int BUILDER_ERROR         = 2;
        public static final int FILESYSTEM_ERROR      = 3;
        public static final int NO_WORKOUT            = 4;
        public static final int BAD_DATA              = 5;
        public static final int CANCELLED             = 6;
        public static final int FAILED                = 7;
        public static final int NO_START_LOCATION     = 8;
        public static final int DESTINATION_TOO_FAR   = 9;
        public static final int PENDING               = 10;

        /**
         * SOURCE retention means lint checks call sites, but nothing validates these values at
         * runtime.
         */
        @IntDef({SUCCESS, ROUTE_NOT_FOUND, BUILDER_ERROR, FILESYSTEM_ERROR, NO_WORKOUT, BAD_DATA,
                 CANCELLED, FAILED, NO_START_LOCATION, DESTINATION_TOO_FAR, PENDING })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltRouteSelectRouteResultEnum {}

        @NonNull
        public static String toString(int result) {
            switch (result) {
                case SUCCESS:               return "SUCCESS";
                case ROUTE_NOT_FOUND:       return "ROUTE_NOT_FOUND";
                case BUILDER_ERROR:         return "BUILDER_ERROR";
                case FILESYSTEM_ERROR:      return "FILESYSTEM_ERROR";
                case NO_WORKOUT:            return "NO_WORKOUT";
                case BAD_DATA:              return "BAD_DATA";
                case CANCELLED:             return "CANCELLED";
                case FAILED:                return "FAILED";
                case NO_START_LOCATION:     return "NO_START_LOCATION";
                case DESTINATION_TOO_FAR:   return "DESTINATION_TOO_FAR";
                case PENDING:               return "PENDING";
                default:                    return "UNKNOWN_" + result;
            }
        }
    }

    //*************************************************************************************************
    // Static
    //*************************************************************************************************
    // Route Type

    public static class CruxBoltRouteType {
        /**
         * No Route.
         */
        public static final int NO_ROUTE                = (int)0;

        /**
         * Route ID.
         */
        public static final int ROUTE_ID                = (int)1;

        /**
         * Route ID (reversed).
         */
        public static final int ROUTE_ID_REVERSED       = (int)2;

        /**
         * Retrace To Start.
         */
        public static final int RETRACE_TO_START        = (int)4;

        /**
         * Reroute To Start.
         */
        public static final int REROUTE_TO_START        = (int)5;

        /**
         * Route To Location.
         */
        public static final int ROUTE_TO_LOCATION       = (int)7;

        /**
         * Route type none.
         */
        public static final int NONE                    = (int)255;

        /**
         * Values 3 and 6 are unassigned, so toString(3) gives "UNKNOWN_3". NONE (255) and NO_ROUTE
         * (0) are distinct values and print differently.
         */
        @IntDef({NO_ROUTE, ROUTE_ID, ROUTE_ID_REVERSED, RETRACE_TO_START, REROUTE_TO_START, ROUTE_TO_LOCATION, NONE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltRouteTypeEnum {}

        @NonNull
        public static String toString(int route_type) {
            switch (route_type) {
                case NO_ROUTE:          return "NO_ROUTE";
                case ROUTE_ID:          return "ROUTE_ID";
                case ROUTE_ID_REVERSED: return "ROUTE_ID_REVERSED";
                case RETRACE_TO_START:  return "RETRACE_TO_START";
                case REROUTE_TO_START:  return "REROUTE_TO_START";
                case ROUTE_TO_LOCATION: return "ROUTE_TO_LOCATION";
                case NONE:              return "NONE";
                default:                return "UNKNOWN_" + route_type;
            }
        }
    }


    //*************************************************************************************************
    // Static Utils
    //*************************************************************************************************

    /**
     * Determines if a given route ID is valid.
     *
     * @param route_id The route ID to check.
     * @return true if the route ID is valid, false otherwise.
     */
    public static native boolean is_provider_id_valid(@NonNull String route_id);

    /**
     * Returns a new route filepath calculated from the given parameters.
     *
     * @param filesDir The files directory to use.
     * @param provider_type The route provider type.
     * @param provider_id The route provider ID.
     * @return The new file path, null if failed to calculate one.
     */
    public static native byte[] alloc_file_path_as_bytes(@NonNull String filesDir, int provider_type, @NonNull String provider_id);

    /**
     * Returns a new route filepath calculated from the given parameters, including the fitness app ID.
     *
     * @param filesDir The files directory to use.
     * @param provider_type The route provider type.
     * @param provider_id The route provider ID.
     * @return The new file path, null if failed to calculate one.
     */
    public static native byte[] alloc_file_path_v2_as_bytes(@NonNull String filesDir, int provider_type, @NonNull String provider_id, int fitness_app_id);

    /**
     * Generates a token from the given parameters.
     * @param provider_type The provider type.
     * @param workout_id The workout id.
     * @param cloud_user_id The user id.
     * @return The token.
     */
    public static native byte[] generate_token_as_bytes(int provider_type, @NonNull String workout_id, int cloud_user_id);


    //*************************************************************************************************
    // Native Constructors
    //*************************************************************************************************

    /**
     * Allocate a new route on the C++ heap.  Caller owns pointer.
     * @return New native route instance.
     */
    public static native long create(long cloud_user_id, int provider_type, String file_path);

    /**
     * Allocate a new route on the C++ heap by decoding a bolt msg.  Caller owns pointer.
     * @return New native route instance.
     */
    public static native long create_from_decoder(long instance_decoder);

    /**
     * Allocate a new route on the C++ heap by decoding a json.  Caller owns pointer.
     * @return New native route instance.
     */
    public static native long create_from_json(String json);

    /**
     * Extended creation of route file stub.
     *
     * @param cloud_user_id Cloud user ID, or 0.
     * @param provider_type The provider type.
     * @param provider_id The provider ID.
     * @param fitness_app_id The fitness app ID.
     * @return The newly created route.  Caller owns.
     */
    public static native long create_v2(long cloud_user_id, int provider_type, String provider_id, int fitness_app_id);

    /**
     * Create route with the given fitness app ID.
     *
     * @param cloud_user_id Cloud user ID, or 0.
     * @param provider_id The provider ID.
     * @param fitness_app_id The fitness app ID.
     * @return The newly created route.  Caller owns.
     */
    public static native long create_with_fitness_app_id(long cloud_user_id, String provider_id, int fitness_app_id);


    //*************************************************************************************************
    // Native Methods
    //*************************************************************************************************

    public static native void destroy(long instance);

    /**
     * Like clone_(), the returned pointer is not tracked by any wrapper.
     */
    public static native long clone(long instance);
    public static native byte[] clone_file_path_as_bytes(long instance, @NonNull String filesDir);
    public static native byte[] clone_json_as_bytes(long instance);

    /**
     * Encodes the route with the given encoder.
     */
    public static native void encode(long instance, long instance_encoder);

    /**
     * Queries the route for the number of bytes necessary to encode it.
     *
     * @return The number of bytes necessary to encode the route.
     */
    public static native int get_encode_len(long instance);

    /**
     * Gets the route's estimated total ascent (in meters).
     */
    public static native float get_ascent_m(long instance);

    /**
     * Gets the route's cloud user ID.
     */
    public static native long get_cloud_user_id(long instance);

    /**
     * Gets the route's estimated total distance (in meters).
     */
    public static native float get_distance_m(long instance);

    /**
     * Gets the route's file crc.
     */
    public static native long get_file_crc(long instance);

    /**
     * Gets the route's fitness app ID.
     *
     * @return The route's fitness app ID.
     */
    public static native int get_fitness_app_id(long instance);

    /**
     * Get route name.
     */
    public static native byte[] get_name_as_bytes(long instance);

    /**
     * Gets the encoded polyline string for the route.
     * @return The encoded polyline, null if no polyline.
     */
    public static native byte[] get_polyline_as_bytes(long instance);

    /**
     * Gets the route's provider ID.
     */
    public static native byte[] get_provider_id_as_bytes(long instance);

    /**
     * Gets the route's provider type.
     */
    public static native int get_provider_type(long instance);

    /**
     * Gets the route's provider update abs time (in milliseconds).
     */
    public static native long get_provider_update_abs_time_ms(long instance);

    /**
     * Gets the route's public share expiry abs time (in milliseconds).
     */
    public static native long get_public_share_expiry_abs_time_ms(long instance);

    /**
     * Gets the route's start latitude location (in degrees).
     */
    public static native float get_start_lat_deg(long instance);

    /**
     * Gets route start longitude location (in degrees).
     */
    public static native float get_start_lon_deg(long instance);

    /**
     * Gets the route's token.
     */
    public static native byte[] get_token_as_bytes(long instance);

    /**
     * Gets the route's update abs time (in milliseconds).
     */
    public static native long get_update_abs_time_ms(long instance);

    /**
     * Gets the route's workout type group.
     *
     */
    public static native int get_workout_type_group(long instance);

    /**
     * Gets the route's has-elevations flag.
     */
    public static native boolean has_elevations(long instance);

    /**
     * Gets the route's is-deleted flag.
     */
    public static native boolean is_deleted(long instance);

    /**
     * Gets the route's fileOk flag.
     */
    public static native boolean is_file_ok(long instance);

    /**
     * Gets the route's is-starred flag.
     */
    public static native boolean is_starred(long instance);

    public static native boolean is_syncable(long instance);

    /**
     * Saves the route as json.
     * @param filesDir The directory for the file.
     */
    public static native void save_to_json(long instance, @NonNull String filesDir);

    public static native boolean update_from(long instance, long instance_route);

    public static native boolean set_ascent_m(long instance, float meters);
    public static native boolean set_cloud_user_id(long instance, long cloud_user_id);
    public static native boolean set_deleted(long instance, boolean deleted);
    public static native boolean set_distance_m(long instance, float meters);
    public static native boolean set_file_crc(long instance, long crc);
    public static native boolean set_file_ok(long instance, boolean file_ok);
    public static native boolean set_fitness_app_id(long instance, int fitness_app_id);
    public static native boolean set_has_elevations(long instance, boolean has_elevations);
    public static native boolean set_is_deleted(long instance, boolean is_deleted);
    public static native boolean set_name(long instance, String name);
    public static native boolean set_polyline(long instance, String polyline);
    public static native boolean set_provider_id(long instance, String provider_id);
    public static native boolean set_provider_type(long instance, int provider_type);
    public static native boolean set_provider_update_abs_time_ms(long instance, long provider_update_abs_time_ms);
    public static native boolean set_public_share_expiry_abs_time_ms(long instance, long public_share_expiry_abs_time_ms);
    public static native boolean set_starred(long instance, boolean starred);
    public static native boolean set_start_lat_lon_deg(long instance, float lat_deg, float lon_deg);
    public static native boolean set_update_abs_time_ms(long instance, long update_abs_time_ms);
    public static native boolean set_workout_type_group(long instance, int workout_type_group);

}
