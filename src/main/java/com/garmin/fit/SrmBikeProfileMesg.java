/*
 * Typed view of an SRM bike profile message (global number 65308): the static block registers its
 * field layout, and the accessors read or write slot 0 of single fields by number. Field 1 holds
 * the stored zero offset, fields 6 and 7 the received and user slopes, field 2 a device info index
 * and field 253 the timestamp, which getTimeMs turns into epoch milliseconds.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitSrmBikeProfileMesg;

public class SrmBikeProfileMesg extends Mesg implements ICruxFitSrmBikeProfileMesg {
	private static final String TAG = "SrmBikeProfileMesg";

	public static final int StoredZeroOffsetFieldNum = 1;
	public static final int ReceivedSlopeFieldNum = 6;
	public static final int UserSlopeFieldNum = 7;
	public static final int DeviceInfoIndexNum = 2;
	public static final int TimestampFieldNum = 253;

	protected static final Mesg srmBikeProfileMesg = new Mesg("SrmBikeProfileMesg", 65308);

	static {
		// Field arguments are name, number, FIT base type code, scale, offset, units, accumulated
		// flag and profile type; field 1 is registered as torque in Hz, though the accessors treat
		// it as the zero offset.
		srmBikeProfileMesg.addField(new Field("timestamp", 253, 134, 1.0D, 0.0D, "s", false, Profile.Type.DATE_TIME));
		srmBikeProfileMesg.addField(new Field("torque", 1, 132, 1.0D, 0.0D, "Hz", false, Profile.Type.UINT16));
		// Scale 10 means the raw UINT16 holds tenths, so a slope of 12.3 Nm/Hz is kept as 123.
		srmBikeProfileMesg.addField(new Field("receivedSlope", 6, 132, 10.0D, 0.0D, "Nm/Hz", false,
				Profile.Type.UINT16));
		srmBikeProfileMesg.addField(new Field("userSlope", 7, 132, 10.0D, 0.0D, "Nm/Hz", false, Profile.Type.UINT16));
		srmBikeProfileMesg.addField(new Field("deviceInfoIndex", 2, 2, 1.0D, 0.0D, "", false, Profile.Type.UINT8));
	}

	public SrmBikeProfileMesg() {
		super(Factory.createMesg(65308));
	}

	public SrmBikeProfileMesg(Mesg mesg) {
		super(mesg);
	}

	@Override
	public Integer getOffsetHz() {
		return getFieldIntegerValue(StoredZeroOffsetFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Float getReceivedSlopeNmHz() {
		return getFieldFloatValue(ReceivedSlopeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Float getUserSlopeNmHz() {
		return getFieldFloatValue(UserSlopeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Integer getDeviceIndex() {
		return getFieldIntegerValue(DeviceInfoIndexNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	/**
	 * A missing timestamp gives 0 rather than null, so callers cannot tell it from the 1970 epoch.
	 */
	@Override
	public long getTimeMs() {
		DateTime timestamp = getTimestamp();
		return timestamp != null ? timestamp.getDate().getTime() : 0L;
	}

	public DateTime getTimestamp() {
		return timestampToDateTime(getTimestampRaw());
	}

	/**
	 * time must be non-null; its seconds are stored unchanged.
	 */
	public void setTimestamp(DateTime time) {
		setFieldValue(TimestampFieldNum, 0, time.getTimestamp(), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setDeviceInfoIndex(Short deviceInfoIndex) {
		setFieldValue(DeviceInfoIndexNum, 0, deviceInfoIndex, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public Long getTimestampRaw() {
		return getFieldLongValue(TimestampFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setZeroOffsetHz(int zeroOffsetHz) {
		setFieldValue(StoredZeroOffsetFieldNum, 0, Integer.valueOf(zeroOffsetHz), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setReceivedSlopeNmHz(float slope) {
		setFieldValue(ReceivedSlopeFieldNum, 0, Float.valueOf(slope), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setUserSlopeNmHz(float slope) {
		setFieldValue(UserSlopeFieldNum, 0, Float.valueOf(slope), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public String toString() {
		return "SrmBikeProfileMesg []";
	}
}
