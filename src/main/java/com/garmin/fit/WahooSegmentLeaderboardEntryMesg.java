/*
 * One segment leaderboard entry in message 65282, carrying a message index in field 254. It holds
 * a name, a leaderboard type enum, a group key, a numeric and a string activity id, a segment time
 * and a segment UUID, each as slot 0 of one field. getSegmentLeaderboardType reduces the enum to a
 * primitive code and substitutes INVALID when the type is absent.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitWahooSegmentLeaderboardEntryMesg;

public class WahooSegmentLeaderboardEntryMesg extends Mesg implements ICruxFitWahooSegmentLeaderboardEntryMesg {
	public static final int NameFieldNum = 0;
	public static final int TypeFieldNum = 1;
	public static final int GroupPrimaryKeyFieldNum = 2;
	public static final int ActivityIdFieldNum = 3;
	public static final int SegmentTimeFieldNum = 4;
	public static final int ActivityIdStringFieldNum = 5;
	public static final int SegmentUuidFieldNum = 6;
	public static final int MessageIndexFieldNum = 254;
	/**
	 * Prototype layout for message 65282, filled once by the static block.
	 */
	protected static final Mesg segmentLeaderboardEntryMesg = new Mesg("WahooSegmentLeaderboardEntryMesg", 65282);

	static {
		segmentLeaderboardEntryMesg.addField(new Field("message_index", 254, 132, 1.0D, 0.0D, "", false,
				Profile.Type.UINT16));
		// name, activity_id_string and segment_uuid are STRING fields read and written whole at
		// slot 0.
		segmentLeaderboardEntryMesg
				.addField(new Field("name", 0, 7, 1.0D, 0.0D, "", false, Profile.Type.STRING));
		segmentLeaderboardEntryMesg.addField(new Field("type", 1, 0, 1.0D, 0.0D, "", false, Profile.Type.ENUM));
		// The group key and activity id are UINT32 and are read as Long, since values above
		// 2147483647 would not fit an Integer.
		segmentLeaderboardEntryMesg.addField(new Field("group_primary_key", 2, 134, 1.0D, 0.0D, "", false,
				Profile.Type.UINT32));
		segmentLeaderboardEntryMesg.addField(new Field("activity_id", 3, 134, 1.0D, 0.0D, "", false,
				Profile.Type.UINT32));
		// Scale 1000 keeps the time in thousandths of a second: 12.345 s is held as raw 12345,
		// while the accessors work in Float seconds.
		segmentLeaderboardEntryMesg.addField(new Field("segment_time", 4, 134, 1000.0D, 0.0D, "s", false,
				Profile.Type.UINT32));
		segmentLeaderboardEntryMesg.addField(new Field("activity_id_string", 5, 7, 1.0D, 0.0D, "", false,
				Profile.Type.STRING));
		segmentLeaderboardEntryMesg.addField(new Field("segment_uuid", 6, 7, 1.0D, 0.0D, "", false,
				Profile.Type.STRING));
	}

	public WahooSegmentLeaderboardEntryMesg() {
		super(Factory.createMesg(65282));
	}

	public WahooSegmentLeaderboardEntryMesg(Mesg mesg) {
		super(mesg);
	}

	@Override
	public Integer getMessageIndex() {
		return getFieldIntegerValue(MessageIndexFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setMessageIndex(Integer messageIndex) {
		setFieldValue(MessageIndexFieldNum, 0, messageIndex, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public String getName() {
		return getFieldStringValue(NameFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setName(String name) {
		setFieldValue(NameFieldNum, 0, name, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public SegmentLeaderboardType getType() {
		Short typeValue = getFieldShortValue(TypeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
		// An absent type gives null here; getSegmentLeaderboardType turns that into INVALID's
		// code.
		if (typeValue == null) {
			return null;
		}
		return SegmentLeaderboardType.getByValue(typeValue.shortValue());
	}

	/**
	 * type must be non-null, as its value is read directly.
	 */
	public void setType(SegmentLeaderboardType type) {
		setFieldValue(TypeFieldNum, 0, Short.valueOf(type.value), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Long getGroupPrimaryKey() {
		return getFieldLongValue(GroupPrimaryKeyFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setGroupPrimaryKey(Long groupPrimaryKey) {
		setFieldValue(GroupPrimaryKeyFieldNum, 0, groupPrimaryKey, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Long getActivityId() {
		return getFieldLongValue(ActivityIdFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setActivityId(Long activityId) {
		setFieldValue(ActivityIdFieldNum, 0, activityId, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Float getSegmentTime() {
		return getFieldFloatValue(SegmentTimeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setSegmentTime(Float segmentTime) {
		setFieldValue(SegmentTimeFieldNum, 0, segmentTime, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public String getActivityIdString() {
		return getFieldStringValue(ActivityIdStringFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setActivityIdString(String activityIdString) {
		setFieldValue(ActivityIdStringFieldNum, 0, activityIdString, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public String getSegmentUuid() {
		return getFieldStringValue(SegmentUuidFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public int getSegmentLeaderboardType() {
		// The int return type cannot carry null, so an absent type maps to INVALID's code.
		SegmentLeaderboardType type = getType();
		if (type != null) {
			return (int) type.getValue();
		}
		return (int) SegmentLeaderboardType.INVALID.value;
	}

	public void setSegmentUuid(String segmentUuid) {
		setFieldValue(SegmentUuidFieldNum, 0, segmentUuid, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}
}
