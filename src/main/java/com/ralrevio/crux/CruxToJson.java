/*
 * Writes fields of native Crux objects into a JsonWriter for debugging output. Most helpers only
 * put key/value pairs, so the caller must already have opened an object. cruxBoltPlan and
 * cruxBoltRoute read fields through raw native handles and write nothing when the handle is 0.
 * cruxBoltPrefs lists plans and routes through a CruxVector and wraps each item in its own object
 * before calling those two helpers.
 */
package com.ralrevio.crux;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltClimbCfg;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutLocationType;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.plan.CruxPlanType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux.utility.CruxDebugMalloc;
import com.ralrevio.cruxjni.crux.utility.CruxVector;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.cruxjni.crux_route.CruxRouteCoursePoint;
import com.ralrevio.cruxjni.crux_route.CruxRouteLocationPoint;

import java.io.IOException;

public class CruxToJson {

    /**
     * Writes a nested "allocations" object with the current and peak allocation count and byte
     * total reported by CruxDebugMalloc. The st flag plays no part in the output.
     */
    public static final JsonWriter.IJsonWriter JSON = new JsonWriter.IJsonWriter() {

        @Override
        public void toJson(JsonWriter json, boolean st) throws IOException {
            json.beginObject("allocations");
            json.put("countNow", CruxDebugMalloc.get_count());
            json.put("bytesNow", CruxDebugMalloc.get_size());
            json.put("countMax", CruxDebugMalloc.get_max_count());
            json.put("bytesMax", CruxDebugMalloc.get_max_size());
            json.endObject();
        }
    };

	/**
	 * Writes nothing for a null cfg. Otherwise the cog tooth counts are joined with spaces, and
	 * trim removes the trailing space, so counts 11, 13 and 15 give "11 13 15" and zero cogs give
	 * "".
	 */
	public static void cruxBikeGearCfg(JsonWriter json, CruxBikeGearCfg cfg) throws IOException {
		if (cfg == null) return;
		
		json.put("front", cfg.isFront());
		
		String cogs = "";
		for (int i = 0; i < cfg.getCogCount(); i++) {
			int cogToothCount = cfg.getCogToothCount(i);
			cogs += cogToothCount + " ";
		}		
		json.put("cogs", cogs.trim());
	}
	
	/**
	 * Writes five boolean flags; cfg must be non-null because it is dereferenced right away.
	 */
	public static void cruxBoltClimbCfg(JsonWriter json, CruxBoltClimbCfg cfg) throws IOException {
		json.put("isAutoPageChange", cfg.isAutoPageChange());
		json.put("isEnabled", cfg.isEnabled());
		json.put("isEnabledDuringPlan", cfg.isEnabledDuringPlan());
		json.put("isMuted", cfg.isMuted());
		json.put("isNotifOnOtherPages", cfg.isNotifOnOtherPages());
	}
	
	/**
	 * The "id" joins the provider type name, the provider id and the fitness app id with colons;
	 * for example, provider id "abc" and app id 7 give "<type>:abc:7". Timestamps are written with
	 * putTimeMs.
	 */
	public static void cruxBoltPlan(JsonWriter json, long plan, boolean isVerbose) throws IOException {
		if (plan == 0) return;
		
		String providerType = CruxBoltPlanProviderType.toString(CruxBoltPlan.get_provider_type(plan));
		String providerId = CruxBoltPlan.get_provider_id(plan);
		int fitnessAppId = CruxBoltPlan.get_fitness_app_id(plan);
		
		json.put("name", CruxBoltPlan.get_name(plan));
		json.put("id", providerType + ":" + providerId + ":" + fitnessAppId);
		json.put("del", CruxBoltPlan.is_deleted(plan));
		json.put("fileOk", CruxBoltPlan.is_file_ok(plan));
		json.put("locType", CruxWorkoutLocationType.toString(CruxBoltPlan.get_location_type(plan)));
		json.put("planType", CruxPlanType.toString(CruxBoltPlan.get_plan_type(plan)));
		json.put("premium", CruxBoltPlan.is_wahoo_premium(plan));
		json.put("token", CruxBoltPlan.get_token(plan));
		json.put("userClId", CruxBoltPlan.get_cloud_user_id(plan));
		json.put("wtg", CruxWorkoutType_.CruxWorkoutTypeGroup.toString(CruxBoltPlan.get_workout_type_group(plan)));
		json.putTimeMs("providerUpdateTime", CruxBoltPlan.get_provider_update_abs_time_ms(plan));
		json.putTimeMs("schedStart", CruxBoltPlan.get_scheduled_start_abs_time_ms(plan));
		json.putTimeMs("updateTime", CruxBoltPlan.get_update_abs_time_ms(plan));
	}
	
	/**
	 * Both lists are requested with a since value of 0 into a wrapper vector that is destroyed
	 * after use. An array key is written only when its list has at least one entry, so an empty
	 * list leaves "plans" or "routes" out of the output.
	 */
	public static void cruxBoltPrefs(JsonWriter json, CruxBoltPrefs prefs, boolean isVerbose) throws IOException {
		
		{
    		CruxVector plans = CruxVector.createWrapper(0);
            prefs.getPlansUpdatedSince(0, plans.getBorrowedInstance());
            int planCount = plans.getLength();
            
            if (planCount > 0) {
            	json.beginArray("plans");

            	for (int i = 0; i < planCount; i++) { 
            		json.beginObject();
            		// A 0 pointer in the vector yields an empty {} because cruxBoltPlan returns
            		// before writing anything.
            		cruxBoltPlan(json, plans.getPtr(i), isVerbose);
                	json.endObject();
            	}

            	json.endArray();
            }
    		plans.destroy();            

    		
    		CruxVector routes = CruxVector.createWrapper(0);
            prefs.getRoutesUpdatedSince(0, routes.getBorrowedInstance());
            int routeCount = routes.getLength();
            
            if (routeCount > 0) {
            	json.beginArray("routes");

            	for (int i = 0; i < routeCount; i++) { 
            		json.beginObject();
            		// A 0 pointer yields an empty {} here as well, since cruxBoltRoute returns
            		// early.
            		cruxBoltRoute(json, routes.getPtr(i), isVerbose);
                	json.endObject();
            	}

            	json.endArray();
            }
    		routes.destroy();

		}
	}

	/**
	 * Builds the same colon-joined "id" as cruxBoltPlan, and also writes distance, ascent, start
	 * coordinates and the polyline.
	 */
	public static void cruxBoltRoute(JsonWriter json, long route, boolean isVerbose) throws IOException {
		if (route == 0) return;
		
		String providerType = CruxBoltRouteProviderType.toString(CruxBoltRoute.get_provider_type(route));
		String providerId = CruxBoltRoute.get_provider_id(route);
		int fitnessAppId = CruxBoltRoute.get_fitness_app_id(route);
		
		json.put("name", CruxBoltRoute.get_name(route));
		json.put("id", providerType + ":" + providerId + ":" + fitnessAppId);
		json.put("ascentM", CruxBoltRoute.get_ascent_m(route));
		json.put("del", CruxBoltRoute.is_deleted(route));
		json.put("distM", CruxBoltRoute.get_distance_m(route));
		json.put("fileOk", CruxBoltRoute.is_file_ok(route));
		json.put("polyline", CruxBoltRoute.get_polyline(route));
		json.put("startLatDeg", CruxBoltRoute.get_start_lat_deg(route));
		json.put("startLonDeg", CruxBoltRoute.get_start_lon_deg(route));
		json.put("token", CruxBoltRoute.get_token(route));
		json.put("userClId", CruxBoltRoute.get_cloud_user_id(route));
		json.put("wtg", CruxWorkoutType_.CruxWorkoutTypeGroup.toString(CruxBoltRoute.get_workout_type_group(route)));
		json.putTimeMs("providerUpdateTime", CruxBoltRoute.get_provider_update_abs_time_ms(route));
		json.putTimeMs("publicShareExpTime", CruxBoltRoute.get_public_share_expiry_abs_time_ms(route));
		json.putTimeMs("updateTime", CruxBoltRoute.get_update_abs_time_ms(route));
	}
	
	/**
	 * Always writes summary counts and totals. With isVerbose it adds a "coordinates" object
	 * holding every location point and course point, so the output grows with lpCount and cpCount.
	 */
	public static void cruxRoute(JsonWriter json, CruxRoute route, boolean isVerbose) throws IOException {
		// The counts are read once and reused both for the summary fields and as the loop bounds.
		final long cpCount = route.getCoursePointCount();
		final long lpCount = route.getLocationPointCount();
		
		json.put("ascentFit", route.getAscentFit(2));
		json.put("cpCount", cpCount);
		json.put("csCount", route.getCourseSectorCount());
		json.put("distanceFit", route.getDistanceFit(3));
		json.put("epCount", route.getElevationPointCount());
		json.put("lpCount", lpCount);
		json.put("name", route.getName());
		json.put("wtg", route.getWorkoutTypeGroup());
		
		if (isVerbose) {
			json.beginObject("coordinates");
			
			json.beginArray("locations");
			// Each location becomes a two-element array with longitude first, then latitude,
			// converted with Angle.semi_to_deg.
			for (long lpi = 0; lpi < lpCount; lpi++) {
				long lp = route.getLocationPoint(lpi);
				json.beginArray();
				json.put(Angle.semi_to_deg(CruxRouteLocationPoint.get_lon_fit(lp)));
				json.put(Angle.semi_to_deg(CruxRouteLocationPoint.get_lat_fit(lp)));
				json.endArray();
			}			
			json.endArray();
			
			json.beginArray("cps");
			for (long cpi = 0; cpi < cpCount; cpi++) {
				long cp = route.getCoursePoint(cpi);
				
				// Course point fields are copied as returned, with no degree conversion, unlike
				// the location points above.
				json.beginObject();
				json.put("distance_fit", CruxRouteCoursePoint.get_distance_fit(cp));
				json.put("exit_name", CruxRouteCoursePoint.get_exit_name(cp));
				json.put("instruction", CruxRouteCoursePoint.get_instruction(cp));
				json.put("lat_fit", CruxRouteCoursePoint.get_lat_fit(cp));
				json.put("lon_fit", CruxRouteCoursePoint.get_lon_fit(cp));
				json.put("street_name", CruxRouteCoursePoint.get_street_name(cp));
				json.put("type", CruxRouteCoursePoint.get_type(cp));
				json.endObject();
			}			
			json.endArray();
			
			json.endObject();
		}
	}
}
