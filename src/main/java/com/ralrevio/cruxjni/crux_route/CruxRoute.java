/*
 * Wraps a native route object behind a long handle and forwards each Java call to a static native
 * method that takes the handle first. The public calls group into adding location points, course
 * points, sectors, street names or FIT messages; loading from a file; climb and course-point
 * calculations; count, index and distance queries; and exporting to CSV, JSON or FIT. The
 * factories set the handle and whether this wrapper owns it. destroy and finalize release only
 * owned handles, and instance methods are meant to run before destroy zeroes the handle.
 */
package com.ralrevio.cruxjni.crux_route;

import androidx.annotation.IntDef;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxRoute implements CruxJniObject {
	@Override
	public long getBorrowedInstance() {
		return instance;
	}

	/**
	 * Native handle that destroy() sets to 0 once an owned object has been released.
	 */
	private long instance;
	/**
	 * Decides whether destroy() frees the native object. It is true for createWrapper and
	 * createWrapperFromOwnedInstance, and false for createWrapperFromBorrowedInstance.
	 */
	private boolean instance_is_owned;

	/**
	 * Takes over a handle made elsewhere. From now on, destroy() or finalization of this wrapper
	 * releases it, so it must not also be released by another owner.
	 */
	public static CruxRoute createWrapperFromOwnedInstance(long instance) {
		CruxRoute feeder = new CruxRoute();
		feeder.instance = instance;
		feeder.instance_is_owned = true;
		return feeder;
	}

	/**
	 * Wraps a handle that another owner keeps alive. destroy() neither frees nor zeroes it, so the
	 * wrapper is usable only while that owner still holds the object.
	 */
	public static CruxRoute createWrapperFromBorrowedInstance(long instance) {
		CruxRoute feeder = new CruxRoute();
		feeder.instance = instance;
		feeder.instance_is_owned = false;
		return feeder;
	}

	/**
	 * Private, so instances come only from the three factories, each of which sets both instance
	 * and instance_is_owned.
	 */
	private CruxRoute() {
	}

	public static CruxRoute createWrapper() {
		CruxRoute feeder = new CruxRoute();
		feeder.instance = create();
		feeder.instance_is_owned = true;
		return feeder;
	}

	/**
	 * Repeat calls are harmless. Zeroing the handle makes a second call, including the one from
	 * finalize, skip the release. For a borrowed wrapper nothing happens and instance keeps its
	 * value. destroy(instance) resolves to the static native overload, not back to this method.
	 */
	public void destroy() {
		if (instance != 0 && instance_is_owned) {
			destroy(instance);
			instance = 0;
		}
	}

	/**
	 * Releases an owned native route when the garbage collector finalizes a wrapper that nobody
	 * destroyed. After an explicit destroy() the handle is already 0, so this does nothing.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	/**
	 * Source choices passed as ascentSource to getAscentFit and getAscentM. UNKNOWN sits at 255,
	 * apart from the sequential values.
	 */
	public static class CruxRouteAscentSource {
		public static final int ELEVATIONS = 0;
		public static final int PROVIDER = 1;
		public static final int BEST = 2;
		public static final int UNKNOWN = 255;

		/**
		 * SOURCE retention means the annotation only guides lint checks and is gone at runtime, so
		 * any int still reaches the native call.
		 */
		@IntDef({ELEVATIONS, PROVIDER, BEST, UNKNOWN})
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxRouteAscentSourceEnum {

		}
	}

	/**
	 * Source choices passed as distanceSource to getDistanceFit and getDistanceM, with the same
	 * 255 UNKNOWN value as the ascent sources.
	 */
	public static class CruxRouteDistanceSource {
		public static final int LOCATIONS = 0;
		public static final int PROVIDER = 1;
		public static final int LAST_PROVIDER_POINT = 2;
		public static final int BEST = 3;
		public static final int UNKNOWN = 255;

		@IntDef({LOCATIONS, PROVIDER, LAST_PROVIDER_POINT, BEST, UNKNOWN})
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxRouteDistanceSourceEnum {

		}
	}

	/**
	 * Adds a course point from degrees and an elevation in metres. The Fit variant below instead
	 * takes integer coordinates plus a distance, and the ByIndex variant refers to an existing
	 * location point by its long index.
	 */
	public void addCoursePoint(int fitPointType, double latDegrees, double lngDegrees,
	                      float elevationM, String name, String address, String icon) {
		add_course_point(instance, fitPointType, latDegrees, lngDegrees,
				elevationM, name, address, icon);
	}

	public void addCoursePointFit(int fitPointType, int latDegreesFit, int lngDegreesFit,
	                           long distanceFit, String name, String address, String icon) {
		add_course_point_fit(instance, fitPointType, latDegreesFit, lngDegreesFit,
				distanceFit, name, address, icon);
	}

	public void addCoursePointByIndex(int fitPointType, long locationPointIndex, String name,
									  String address, String icon) {
		add_course_point_by_index(instance, fitPointType, locationPointIndex, name, address, icon);
	}

	/**
	 * Float metric form of a sector. Its start and end indexes are int here, while course point
	 * and location point indexes elsewhere in this class are long.
	 */
	public void addCourseSector(float distance_m, int startPointIndex, int endPointIndex,
	                     float slope_percent, float rating, float ascent_m, float climbScore,
	                     float elevationFromM, float elevationToM) {
		add_course_sector(instance, distance_m, startPointIndex, endPointIndex,
				slope_percent, rating, ascent_m, climbScore, elevationFromM, elevationToM);
	}

	public void addCourseSectorFit(long distanceFit, int startPointIndex, int endPointIndex,
	                     int fitSectorType, int fitClimbCategory,
	                     int fitClimbClassification, boolean autoGenerated,
	                     int fitElevationFrom, int fitElevationTo, int fitAvgGradeX100) {
		add_course_sector_fit(instance, distanceFit, startPointIndex, endPointIndex,
				fitSectorType, fitClimbCategory, fitClimbClassification, autoGenerated,
				fitElevationFrom, fitElevationTo, fitAvgGradeX100);
	}

    /**
     * version is forwarded as the message's source version. fitClmMesg is a native handle created
     * elsewhere, and nothing here checks or frees it.
     */
    public void addFitClmMesg(int version, long fitClmMesg) {
        add_fit_clm_mesg(instance, version, fitClmMesg);
    }

    /**
     * Same pattern as addFitClmMesg, for a generic FIT message handle.
     */
    public void addFitMesg(int version, long fitMesg) {
        add_fit_mesg(instance, version, fitMesg);
    }

    /**
     * Location points can be added three ways: metric floats here, the integer FIT encoding, or a
     * handle to an existing native point struct.
     */
    public void addLocationPoint(double latitude, double longitude, float elevation_m,
                                 float distance_m) {
        add_location_point(instance, latitude, longitude, elevation_m, distance_m);
    }

    public void addLocationPointFit(int latDegreesFit, int lngDegreesFit,
                                    long distanceFit, int elevationMFit) {
        add_location_point_fit(instance, latDegreesFit, lngDegreesFit, distanceFit, elevationMFit);
    }

    /**
     * locationPoint is a handle to a native point struct, not a Java object, and this class does
     * not free it.
     */
    public void addLocationPointStruct(long locationPoint) {
        add_location_point_struct(instance, locationPoint);
    }

	public void addPointsComplete() {
		add_points_complete(instance);
	}

	/**
	 * Street names come in the same metric and FIT-encoded pair as location points.
	 */
	public void addStreetName(double latitude, double longitude,
							  float distance_m, String name) {
		add_street_name(instance, latitude, longitude, distance_m, name);
	}

	public void addStreetNameFit(int latDegreesFit, int lngDegreesFit,
							  long distanceFit, String name) {
		add_street_name_fit(instance, latDegreesFit, lngDegreesFit, distanceFit, name);
	}

	/**
	 * Two climb calculations exist. calculateClimbs takes nothing beyond the handle, while
	 * calculateClimbsV2 also forwards a version number.
	 */
	public void calculateClimbs() {
		calculate_climbs(instance);
	}

	public void calculateClimbsV2(int version) {
		calculate_climbs_v2(instance, version);
	}

	public void calculateCoursePointDistances() {
		calculate_course_point_distances(instance);
	}

	public void calculateCoursePointDistancesOld() {
		calculate_course_point_distances_old(instance);
	}

	/**
	 * The clone and decimate calls return raw long handles rather than wrappers, so nothing in
	 * this class tracks or frees what they return.
	 */
	public long cloneClimbRoute(int index) {
		return clone_climb_route(instance, index);
	}

	public long cloneElevationPointAtDistanceFit(long distance) {
		return clone_elevation_point_at_distance_fit(instance, distance);
	}

	public long cloneElevationPointAtDistanceM(float distance_m) {
		return clone_elevation_point_at_distance_m(instance, distance_m);
	}

	public long cloneLocationPointAtDistanceFit(long distance) {
		return clone_location_point_at_distance_fit(instance, distance);
	}

	public long cloneLocationPointAtDistanceM(float distance_m) {
		return clone_location_point_at_distance_m(instance, distance_m);
	}

	public long cloneLocationPoints() {
		return clone_location_points(instance);
	}

	public long cloneToCheapBreadcrumb() {
		return clone_to_cheap_breadcrumb(instance);
	}

	/**
	 * decimate(instance, ...) picks the static two-argument native overload, not this one-argument
	 * method, so there is no recursion. The same resolution applies to reverse() and destroy().
	 */
	public long decimate(float minDistanceBetweenPoints) {
		return decimate(instance, minDistanceBetweenPoints);
	}

	public boolean doWorkCalculateClimbs() {
		return do_work_calculate_climbs(instance);
	}

	/**
	 * Getter results below are raw long handles or counts. Climbs use int indexes and counts,
	 * while course points, sectors, elevation points, location points and street names use long.
	 */
	public long getClimb(int index) {
		return get_climb(instance, index);
	}

	public int getClimbCount() {
		return get_climb_count(instance);
	}

	public long getCoursePoint(long index) {
		return get_course_point(instance, index);
	}

	public long getCoursePointCount() {
		return get_course_point_count(instance);
	}

	/**
	 * The IdxAtDistanceFit lookups take a FIT-encoded distance and return the native result as a
	 * long index.
	 */
	public long getCoursePointIdxAtDistanceFit(long distance) {
		return get_course_point_idx_at_distance_fit(instance, distance);
	}

	public long getCoursePointLast() {
		return get_course_point_last(instance);
	}

	public long getCourseSector(long index) {
		return get_course_sector(instance, index);
	}

	public long getCourseSectorCount() {
		return get_course_sector_count(instance);
	}

	public long getCourseSectorIdxAtDistanceFit(long distance) {
		return get_course_sector_idx_at_distance_fit(instance, distance);
	}

	public long getElevationPoint(long index) {
		return get_elevation_point(instance, index);
	}

	public long getElevationPointCount() {
		return get_elevation_point_count(instance);
	}

	public long getElevationPointIdxAtDistanceFit(long distance) {
		return get_elevation_point_idx_at_distance_fit(instance, distance);
	}

	public long getElevationPointLast() {
		return get_elevation_point_last(instance);
	}


	public long getLocationPoint(long index) {
		return get_location_point(instance, index);
	}

	public long getLocationPointCount() {
		return get_location_point_count(instance);
	}

	public long getLocationPointIdxAtDistanceFit(long distance) {
		return get_location_point_idx_at_distance_fit(instance, distance);
	}

	public long getLocationPointLast() {
		return get_location_point_last(instance);
    }

	/**
	 * Decodes UTF-8 through get_name. An empty string comes back both for a null byte array and
	 * for any exception, so "" does not distinguish the two cases.
	 */
	public String getName() {
		return get_name(instance);
	}

	public long getStreetName(long index) {
		return get_street_name(instance, index);
	}

	/**
	 * ascentSource takes a CruxRouteAscentSource value. The Fit form returns an int and the metre
	 * form a float.
	 */
	public int getAscentFit(int ascentSource) {
		return get_ascent_fit(instance, ascentSource);
	}

	/**
	 * Distance-based ascent comes in two unit pairs: a FIT distance gives a FIT ascent, and metres
	 * give metres.
	 */
	public int getAscentFitAtDistanceFit(long distance) {
		return get_ascent_fit_at_distance_fit(instance, distance);
	}

	public float getAscentM(int ascentSource) {
		return get_ascent_m(instance, ascentSource);
	}

	public float getAscentMAtDistanceM(float distance_m) {
        return get_ascent_m_at_distance_m(instance, distance_m);
	}

	/**
	 * distanceSource takes a CruxRouteDistanceSource value. The FIT result is a long and the metre
	 * result a float.
	 */
	public long getDistanceFit(int distanceSource) {
		return get_distance_fit(instance, distanceSource);
	}

	public float getDistanceM(int distanceSource) {
		return get_distance_m(instance, distanceSource);
	}

	/**
	 * Returns a native handle, not a Java object.
	 */
	public long getLocationExtrema() {
        return get_location_extrema(instance);
    }

    public long getStreetNameIdxAtDistanceFit(long distance) {
        return get_street_name_idx_at_distance_fit(instance, distance);
    }

    public long getStreetNameLast() {
        return get_street_name_last(instance);
    }

	public long getStreetNameCount() {
		return get_street_name_count(instance);
	}

	public int getWorkoutTypeGroup() {
		return get_workout_type_group(instance);
	}

	public int getFitFileType() {
		return get_fit_file_type(instance);
	}

	/**
	 * The three loaders fill this route from a file path and return the native success flag. The
	 * handle itself is unchanged, so ownership stays as the factory set it.
	 */
	public boolean loadFromAndroidLog(String filename) {
		return load_from_android_log(instance, filename);
	}

	public boolean loadFromFit(String filename) {
		return load_from_fit(instance, filename);
	}

	public boolean loadFromPolyline(String filename) {
		return load_from_polyline(instance, filename);
	}

	/**
	 * Resolves to the static native reverse(long) and returns its long result unwrapped.
	 */
	public long reverse() {
        return reverse(instance);
    }

	/**
	 * The CSV exporters return nothing, so Java gets no success signal from them; among the savers
	 * only saveToFit reports one.
	 */
	public void saveClimbsToCsv(String filename) {
		save_climbs_to_csv(instance, filename);
	}

	public void saveCoursePointsToCsv(String filename) {
		save_course_points_to_csv(instance, filename);
	}

	public void saveElevationAnalysisToCsv(String filename) {
		save_elevation_analysis_to_csv(instance, filename);
	}

	public void saveElevationPointsToCsv(String filename) {
		save_elevation_points_to_csv(instance, filename);
	}

	public void saveLocationPointsToCsv(String filename) {
        save_location_points_to_csv(instance, filename);
    }

    public void saveStreetNamesToCsv(String filename) {
        save_street_names_to_csv(instance, filename);
    }

    /**
     * fitFileIdMesg is a native message handle passed through as is, and the boolean is the native
     * result.
     */
    public boolean saveToFit(String filename, long fitFileIdMesg) {
        return save_to_fit(instance, filename, fitFileIdMesg);
    }

	/**
	 * Like the CSV exporters, this returns no result.
	 */
	public void saveToJson(String outFile, boolean tryPretty) {
		save_to_json(instance, outFile, tryPretty);
	}


	/**
	 * FIT and metre totals are set by separate native calls, and nothing in Java keeps them in
	 * step.
	 */
	public void setAscentFit(int ascentFit) {
		set_ascent_fit(instance, ascentFit);
	}

	public void setAscentM(float ascentM) {
		set_ascent_m(instance, ascentM);
	}

	public void setDistanceFit(long distanceFit) {
		set_distance_fit(instance, distanceFit);
	}

	public void setDistanceM(float distanceM) {
        set_distance_m(instance, distanceM);
    }

	/**
	 * Sends the Java String straight to the native call, whereas getName reads the name back as
	 * UTF-8 bytes.
	 */
	public void setName(String name) {
		set_name(instance, name);
	}

	public void setRequiresArrivalCoursePoint(boolean requires) {
        set_requires_arrival_course_point(instance, requires);
    }

    public void setWorkoutTypeGroup(int workoutTypeGroup) {
        set_workout_type_group(instance, workoutTypeGroup);
    }


	public boolean validateCoursePoints() {
		return validate_course_points(instance);
	}

	/**
	 * Formatting is delegated to CruxToString using the raw handle, which is 0 once an owned
	 * wrapper has been destroyed.
	 */
	@Override
	public String toString() {
		return CruxToString.cruxRoute(instance);
	}


	/**
	 * Every native below except create and classify_climb takes the route handle as its first
	 * argument obj. The instance methods above fill that argument from instance.
	 */
	public static native long create();
	public static native void destroy(long obj);

	public static native void add_course_point(long obj, int point_type,
											   double latitude, double longitude, float elevation_m, String name,
											   String address, String icon);
	public static native void add_course_point_fit(long obj, int point_type,
												   int latitude_fit, int longitude_fit, long distance_fit,
												   String name, String address, String icon);
	public static native void add_course_point_by_index(long obj, int point_type, long location_point_index,
												   String name, String address, String icon);

	public static native void add_course_sector(long obj, float distance_m,
												int start_point_index, int end_point_index,
												float slope_percent, float rating,
												float ascent_m, float climb_score,
												float from_elevation_m, float to_elevation_m);
	public static native void add_course_sector_fit(long obj, long distance_fit,
													int start_point_index, int end_point_index,
													int type, int climb_category, int classification,
													boolean auto_generated, int from_elevation_fit, int to_elevation_fit,
													int average_grade_neg500_neg500_fit);

	public static native void add_fit_clm_mesg(long obj, int source_clm_version, long fit_clm_mesg);

	public static native void add_fit_mesg(long obj, int source_fit_mesg_version, long fit_mesg);

	public static native void add_location_point(long obj, double latitude, double longitude, float elevation_m, float distance_m);

	public static native void add_location_point_fit(long obj, int latitude_fit, int longitude_fit, long distance_fit, int elevation_fit);

	public static native void add_location_point_struct(long obj, long location_point_struct);

	public static native void add_street_name(long obj, double latitude, double longitude, float distance_m, String name);

	public static native void add_street_name_fit(long obj, int latitude_fit, int longitude_fit, long distance_fit, String name);

	public static native void add_points_complete(long obj);

	public static native void calculate_climbs(long obj);
	public static native void calculate_climbs_v2(long obj, int version);
	public static native void calculate_course_point_distances(long obj);
	public static native void calculate_course_point_distances_old(long obj);

	/**
	 * Takes no handle and has no instance wrapper above, so it is called directly on the class
	 * with an ascent and a rating.
	 */
	public static native int classify_climb(float ascent_m, float rating);

	public static native long clone_climb_route(long obj, int index);

	public static native long clone_elevation_point_at_distance_fit(long obj, long distance_fit);

	public static native long clone_elevation_point_at_distance_m(long obj, float distance_m);

	public static native long clone_location_point_at_distance_fit(long obj, long distance_fit);

	public static native long clone_location_point_at_distance_m(long obj, float distance_m);

	public static native long clone_location_points(long obj);

	public static native long clone_to_cheap_breadcrumb(long obj);

	public static native long decimate(long obj, float min_distance_between_points_m);

	public static native boolean do_work_calculate_climbs(long obj);

	public static native int get_ascent_fit(long obj, int source);

	public static native int get_ascent_fit_at_distance_fit(long obj, long distance_fit);

	public static native float get_ascent_m(long obj, int source);

	public static native float get_ascent_m_at_distance_m(long obj, float distance_m);

	public static native long get_distance_fit(long obj, int source);

	public static native float get_distance_m(long obj, int source);

	public static native long get_climb(long obj, int index);

	public static native int get_climb_count(long obj);

	public static native long get_course_point(long obj, long index);

	public static native long get_course_point_count(long obj);

	public static native long get_course_point_idx_at_distance_fit(long obj, long distance_fit);

	public static native long get_course_point_last(long obj);

	public static native long get_course_sector(long obj, long index);

	public static native long get_course_sector_count(long obj);

	public static native long get_course_sector_idx_at_distance_fit(long obj, long distance_fit);

	public static native long get_elevation_point(long obj, long index);

	public static native long get_elevation_point_count(long obj);

	public static native long get_elevation_point_idx_at_distance_fit(long obj, long distance_fit);

	public static native long get_elevation_point_last(long obj);

	public static native long get_location_point(long obj, long index);

	public static native long get_location_point_count(long obj);

	public static native long get_location_point_idx_at_distance_fit(long obj, long distance_fit);

	public static native long get_location_point_last(long obj);

	public static native long get_location_extrema(long obj);

	/**
	 * Returns the name as raw bytes, which get_name below turns into a String.
	 */
	public static native byte[] get_name_as_bytes(long obj);

    /**
     * Plain Java helper among the natives. For example, bytes {0x52, 0x69, 0x64, 0x65} become
     * "Ride", and a null array becomes "". The try is needed because this String constructor
     * declares the checked UnsupportedEncodingException; malformed bytes are replaced rather than
     * thrown.
     */
    public static String get_name(long objPtr) {
        try {
            byte[] utf8bytes = get_name_as_bytes(objPtr);
            return (utf8bytes == null) ? "" : new String(utf8bytes, "UTF-8");
        } catch (Exception e) {
            // Logs and swallows the error so callers still receive a String.
            e.printStackTrace();
            return "";
        }
    }

    public static native long get_street_name(long obj, long index);

	public static native long get_street_name_count(long obj);

    public static native long get_street_name_idx_at_distance_fit(long obj, long distance_fit);

    public static native long get_street_name_last(long obj);

	public static native int get_workout_type_group(long obj);

    public static native int get_fit_file_type(long obj);

	public static native boolean load_from_android_log(long obj, String filename);

	public static native boolean load_from_fit(long obj, String filename);

	public static native boolean load_from_polyline(long obj, String filename);

    public static native long reverse(long obj);

	public static native void save_climbs_to_csv(long obj, String filename);

	public static native void save_course_points_to_csv(long obj, String filename);

	public static native void save_elevation_analysis_to_csv(long obj, String filename);

	public static native void save_elevation_points_to_csv(long obj, String filename);

	public static native void save_location_points_to_csv(long obj, String filename);

	public static native void save_street_names_to_csv(long obj, String filename);

    public static native boolean save_to_fit(long obj, String filename, long fit_file_id_mesg);


	public static native void save_to_json(long obj, String filename, boolean try_pretty);

	public static native void set_ascent_fit(long obj, int ascent_m_fit);

	public static native void set_ascent_m(long obj, float ascent_m);

	public static native void set_distance_fit(long obj, long distance_fit);

	public static native void set_distance_m(long obj, float distance_m);

	public static native void set_name(long obj, String name);

	public static native void set_requires_arrival_course_point(long obj, boolean requires_arrival_course_point);

    public static native void set_workout_type_group(long obj, int workout_type_group);

	public static native boolean validate_course_points(long obj);

}
