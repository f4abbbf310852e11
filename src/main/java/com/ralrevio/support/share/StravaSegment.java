/*
 * Typed view of a Strava segment JSON object. Instances are built through create, which returns
 * null instead of throwing when the id is missing. Each getter reads one JSON path, and paths such
 * as end_latlng:0 or athlete_pr_effort:id address nested values. Overloads that take a parameter
 * pass it to the query as the fallback for an absent field. The PR time is resolved from several
 * fields in a fixed order.
 */
package com.ralrevio.support.share;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.segments.StdEffortId;

import org.json.JSONObject;

public class StravaSegment extends StravaObject {

	private static final String TAG = "StravaSegment";

	/**
	 * The id check accepts any numeric id because it uses queryNumber.
	 */
	private StravaSegment(JSONObject jsonObject) throws MissingJsonObjectDataException {
		super(jsonObject);
		Number id = queryNumber("id");
		if (id == null) {
			throw new MissingJsonObjectDataException("id");
		}
	}

	public String getActivityTypeStr() {
		return queryString("activity_type");
	}

	public Double getAscentM() {
		return queryDouble("total_elevation_gain");
	}

	public Integer getClimbCat() {
		return queryInt("climb_category");
	}

	public Integer getAthleteCount() {
		return queryInt("athlete_count");

	}

	public int getClimbCategory(int defaultClimbCategory) {
		return queryInt("climb_category", defaultClimbCategory);
	}

	public String getCity() {
		return queryString("city");
	}

	public String getCountry() {
		return queryString("country");
	}

	public TimeInstant getCreatedAt() {
		return queryTimeInstant("created_at");
	}

	public Double getDistanceM() {
		return queryDouble("distance");
	}

	public double getDistanceM(double defaultDistanceM) {
		return queryDouble("distance", defaultDistanceM);
	}

	public Integer getEffortCount() {
		return queryInt("effort_count");
	}

	public double getElevationMaxM(double defElevationMaxM) {
		return queryDouble("elevation_high", defElevationMaxM);
	}

	public Double getElevationMaxM() {
		return queryDouble("elevation_high");
	}

	public Double getElevationMinM() {
		return queryDouble("elevation_low");
	}

	public double getElevationMinM(double defElevationMinM) {
		return queryDouble("elevation_low", defElevationMinM);
	}

	public double getEndLatDeg(double defEndLatDeg) {
		return queryDouble("end_latlng:0", defEndLatDeg);
	}

	public Double getEndLatDeg() {
		return queryDouble("end_latlng:0");
	}

	public double getEndLonDeg(double defEndLonDeg) {
		return queryDouble("end_latlng:1", defEndLonDeg);
	}

	public Double getEndLonDeg() {
		return queryDouble("end_latlng:1");
	}

	public double getGradeAvgPercent(double defGradeAvgPercent) {
		return queryDouble("average_grade", defGradeAvgPercent);
	}

	public Double getGradeMaxPercent() {
		return queryDouble("maximum_grade");
	}

	public double getGradeMaxPercent(double defGradeMaxPercent) {
		return queryDouble("maximum_grade", defGradeMaxPercent);
	}

	/**
	 * Formats the id as a decimal string, so id 229781 gives "229781". The fallback 0 would give
	 * "0".
	 */
	public String getId() {
		return "" + queryLong("id", 0);
	}

	public Long getMapId() {
		return queryLong("map:id");
	}

	public String getMapPolyline() {
		return queryString("map:polyline");
	}

	public String getMapPolyline(String defPolyLine) {
		return queryString("map:polyline", defPolyLine);
	}

	public String getName() {
		return queryString("name");
	}

	public String getName(String defName) {
		return queryString("name", defName);
	}

	public double getPrEffortDistance(double defaultDistance) {
		return queryDouble("athlete_pr_effort:distance", defaultDistance);
	}

	public int getPrEffortElapsedTime(int defaultElapsedTime) {
		return queryInt("athlete_pr_effort:elapsed_time", defaultElapsedTime);
	}

	/**
	 * Returns null when there is no PR effort id. Without the check the string concatenation would
	 * produce the text "null".
	 */
	public String getPrEffortId() {
		Long id = queryLong("athlete_pr_effort:id");
		return id != null ? "" + id : null;
	}

	public String getPrEffortStartDate(String defStartDate) {
		return queryString("athlete_pr_effort:start_date", defStartDate);
	}

	public String getPrEffortStartDateLocal(String defStartDateLocal) {
		return queryString("athlete_pr_effort:start_date_local", defStartDateLocal);
	}

	/**
	 * Tries pr_time, then athlete_segment_stats:pr_elapsed_time, then
	 * athlete_pr_effort:elapsed_time, and the first one present wins. Example: if only the last
	 * field is present and holds 300, the result is 300. The default is used only when all three
	 * are absent.
	 */
	public int getPrEffortTimeSec(int defaultPrEffortTimeSec) {
		Integer prTimeSec = queryInt("pr_time");
		if (prTimeSec != null) {
			return prTimeSec.intValue();
		}
		prTimeSec = queryInt("athlete_segment_stats:pr_elapsed_time");
		if (prTimeSec != null) {
			return prTimeSec.intValue();
		}
		prTimeSec = queryInt("athlete_pr_effort:elapsed_time");
		if (prTimeSec != null) {
			return prTimeSec.intValue();
		}
		return defaultPrEffortTimeSec;
	}

	/**
	 * Builds a StdEffortId from 0 and the id string. getStdEffortId builds the same value.
	 */
	public StdEffortId getSegmentId() {
		return new StdEffortId(0, "" + getId());
	}

	public double getStartLatDeg(double defStartLatDeg) {
		return queryDouble("start_latlng:0", defStartLatDeg);
	}

	public Double getStartLatDeg() {
		return queryDouble("start_latlng:0");
	}

	public double getStartLonDeg(double defStartLonDeg) {
		return queryDouble("start_latlng:1", defStartLonDeg);
	}

	public Double getStartLonDeg() {
		return queryDouble("start_latlng:1");
	}

	public String getState() {
		return queryString("state");
	}

	public StdEffortId getStdEffortId() {
		return new StdEffortId(0, "" + getId());
	}

	public TimeInstant getUpdatedAt() {
		return queryTimeInstant("updated_at");
	}

	public Boolean isHazardous() {
		return queryBool("hazardous");
	}

	public boolean isPrEffortKom() {
		return queryBool("athlete_pr_effort:is_kom", false);
	}

	public Boolean isPrivate() {
		return queryBool("private");
	}

	/**
	 * Uses an exact, case-sensitive comparison, and a missing activity_type gives false. isRun
	 * works the same way with "Run".
	 */
	public boolean isRide() {
		String activityTypeStr = getActivityTypeStr();
		return activityTypeStr != null && activityTypeStr.equals("Ride");
	}

	public boolean isRun() {
		String activityTypeStr = getActivityTypeStr();
		return activityTypeStr != null && activityTypeStr.equals("Run");
	}

	public Boolean isStarred() {
		return queryBool("starred");
	}

	@Override
	public String toString() {
		return "StravaSegment [" + getId() + "]";
	}

	/**
	 * Logs the missing-id exception and returns null, so callers must check for null.
	 */
	public static StravaSegment create(JSONObject jsonObject) {
		try {
			return new StravaSegment(jsonObject);
		} catch (MissingJsonObjectDataException e) {
			Log.e(TAG, "create MissingJsonObjectDataException", e);
			e.printStackTrace();
		}
		return null;
	}

}
