/*
 * Typed view of a Strava segment-effort JSON object. Instances are made through create, which
 * returns null when the id is missing. Each getter reads one JSON path, and getStravaSegment wraps
 * the nested segment object as a StravaSegment through that class's own create.
 */
package com.ralrevio.support.share;

import com.ralrevio.common.datatypes.TimeInstant;

import org.json.JSONObject;

public class StravaSegmentEffort extends StravaObject {

	private StravaSegmentEffort(JSONObject jsonObject) throws MissingJsonObjectDataException {
		super(jsonObject);
		// Unlike StravaSegment, this id check uses queryLong.
		Number id = queryLong("id");
		if (id == null) {
			throw new MissingJsonObjectDataException("id");
		}
	}

	public Long getActivityId() {
		return queryLong("activity:id");
	}

	public Long getAthleteId() {
		return queryLong("athlete:id");
	}

	public Double getCadenceAvgRpm() {
		return queryDouble("average_cadence");
	}

	public Double getDistanceM() {
		return queryDouble("distance");
	}

	public Integer getElapsedTimeSec() {
		return queryInt("elapsed_time");
	}

	public Integer getEndIndex() {
		return queryInt("end_index");
	}

	public Double getHeartrateAvgBpm() {
		return queryDouble("average_heartrate");
	}

	public Double getHeartrateMaxBpm() {
		return queryDouble("max_heartrate");
	}

	/**
	 * The fallback 0 can't occur for instances made by create, because the constructor rejects a
	 * null queryLong("id").
	 */
	public long getId() {
		return queryLong("id", 0);
	}

	public Integer getKomRank() {
		return queryInt("kom_rank");
	}

	public Integer getMovingTimeSec() {
		return queryInt("moving_time");
	}

	public String getName() {
		return queryString("name");
	}

	public Double getPowerAvgWatts() {
		return queryDouble("average_watts");
	}

	public Integer getPrRank() {
		return queryInt("pr_rank");
	}

	public Integer getStartIndex() {
		return queryInt("start_index");
	}

	public TimeInstant getStartTime() {
		return queryTimeInstant("start_date");
	}

	/**
	 * Returns null when there is no segment object or when that object has no id.
	 */
	public StravaSegment getStravaSegment() {
		JSONObject jsonSegment = queryJSONObject("segment");
		if (jsonSegment != null) {
			return StravaSegment.create(jsonSegment);
		} else {
			return null;
		}
	}

	public Boolean isHidden() {
		return queryBool("hidden");
	}

	/**
	 * Unlike StravaSegment.create, this only prints the stack trace and does not log the exception
	 * before returning null.
	 */
	public static StravaSegmentEffort create(JSONObject jsonObject) {
		try {
			return new StravaSegmentEffort(jsonObject);
		} catch (MissingJsonObjectDataException e) {
			e.printStackTrace();
		}
		return null;
	}

}
