/*
 * Wraps a native segment leaderboard entry message and reads its ids, name, index, segment time
 * and uuid through static native getters on the stored handle. Numeric fields go through
 * CruxFitValid, so 0xFFFFFFFF or 0xFFFF come back as null. Strings come back as the native layer
 * returns them.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitWahooSegmentLeaderboardEntryMesg extends CruxObject implements ICruxFitWahooSegmentLeaderboardEntryMesg {

	private static final String TAG = "CruxFitWahooSegmentLeaderboardEntryMesg";

	public CruxFitWahooSegmentLeaderboardEntryMesg(long cppObj) {
		initCppObj(cppObj);
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void onDestroyCppObj(long cppObj) {
		crux_free(mCppObj);
	}

	private static native long get_activity_id(long cppObj);

	private static native String get_activity_id_string(long cppObj);

	private static native long get_group_primary_key(long cppObj);

	private static native int get_message_index(long cppObj);

	private static native String get_name(long cppObj);

	private static native long get_segment_time(long cppObj);

	private static native String get_segment_uuid(long cppObj);

	@Override
	public int getSegmentLeaderboardType() {
		return CruxFitValid.INVALID_ENUM;
	}

	@Override
	public Long getActivityId() {
		return CruxFitValid.uint32(get_activity_id(mCppObj));
	}

	@Override
	public String getActivityIdString() {
		return get_activity_id_string(mCppObj);
	}

	@Override
	public Long getGroupPrimaryKey() {
		return CruxFitValid.uint32(get_group_primary_key(mCppObj));
	}

	@Override
	public Integer getMessageIndex() {
		return CruxFitValid.uint16(get_message_index(mCppObj));
	}

	@Override
	public String getName() {
		return get_name(mCppObj);
	}

	@Override
	public Float getSegmentTime() {
		// The raw value is checked as uint32 and then widened to float unscaled, so 90 gives 90.0f
		// and 0xFFFFFFFF gives null.
		long u32 = get_segment_time(mCppObj);
		Long l = CruxFitValid.uint32(u32);
		return l != null ? (float) u32 : null; // Segment Time
	}

	@Override
	public String getSegmentUuid() {
		return get_segment_uuid(mCppObj);
	}
}
