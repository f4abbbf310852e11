/*
 * Carries an opaque payload of up to 240 bytes in message 65285, together with its length, a
 * device index and a timestamp. setClmData writes the length field first and then one byte per
 * component slot; getClmData sizes its array from that length and reads the slots back, so both
 * sides depend on the length field. Missing data surfaces as a null return together with an error
 * log.
 */
package com.garmin.fit;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.fit.ICruxFitWahooClmMesg;

public class WahooClmMesg extends Mesg implements ICruxFitWahooClmMesg {
	private static final String TAG = "WahooClmMesg";

	public static final int TimestampFieldNum = 0;
	public static final int DeviceIndexFieldNum = 1;
	public static final int ClmDataLenFieldNum = 2;
	public static final int ClmDataFieldNum = 3;

	protected static final Mesg clmMesg = new Mesg("wahoo_clm_mesg", 65285);

	static {
		clmMesg.addField(new Field("timestamp", 0, 134, 1.0d, 0.0d, "s", false, Profile.Type.DATE_TIME));
		clmMesg.addField(new Field("device_index", 1, 2, 1.0d, 0.0d, "", false, Profile.Type.UINT8));
		clmMesg.addField(new Field("clm_data_len", 2, 2, 1.0d, 0.0d, "", false, Profile.Type.UINT8));
		// The 240 eight-bit components give clm_data its 240 slots, the same cap that both payload
		// methods clamp to.
		Field clmDataField = new Field("clm_data", 3, 13, 1.0d, 0.0d, "", false, Profile.Type.BYTE);
		clmMesg.addField(clmDataField);
		for (int i = 0; i < 240; i++)
			clmDataField.components.add(new FieldComponent(3, false, 8, 1.0d, 0.0d));
	}

	public WahooClmMesg() {
		super(Factory.createMesg(65285));
	}

	public WahooClmMesg(Mesg mesg) {
		super(mesg);
	}

	/**
	 * Converts raw seconds with TimeInstant.sec1989_to_ms1970 rather than DateTime.getDate; an
	 * absent timestamp or absent seconds yields 0.
	 */
	@Override
	public long getTimeMs() {
		DateTime timestamp = getTimestamp();
		if (timestamp == null)
			return 0L;

		Long seconds = timestamp.getTimestamp();
		if (seconds == null)
			return 0L;

		return TimeInstant.sec1989_to_ms1970(seconds);
	}

	public DateTime getTimestamp() {
		Long seconds = getFieldLongValue(TimestampFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
		if (seconds == null) {
			return null;
		}
		return timestampToDateTime(seconds);
	}

	/**
	 * A null date, or one without seconds, leaves the field untouched and logs nothing.
	 */
	public void setTimestamp(DateTime date) {
		if (date == null) {
			return;
		}

		Long seconds = date.getTimestamp();

		if (seconds == null) {
			return;
		}

		setFieldValue(TimestampFieldNum, 0, seconds, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	/**
	 * data must be non-null; longer input is logged and cut, so 300 bytes store length 240 and
	 * drop bytes 240 to 299.
	 */
	public void setClmData(byte[] data) {
		int i = data.length;
		if (i > 240) {
			Log.assert_("setClmData too big", Integer.valueOf(240));
			i = 240;
		}

		Integer length = i;
		setFieldValue(ClmDataLenFieldNum, 0, length, Fit.SUBFIELD_INDEX_MAIN_FIELD);
		for (int j = 0; j < length; j++) {
			setFieldValue(ClmDataFieldNum, j, data[j], Fit.SUBFIELD_INDEX_MAIN_FIELD);
		}
	}

	@Override
	public byte[] getClmData() {
		Integer dataLen = getClmDataLen();
		if (dataLen == null) {
			Log.e(TAG, "getClmData no getClmDataLen");
			return null;
		}

		if (dataLen > 240) {
			Log.assert_("getClmData too long", dataLen);
			dataLen = 240;
		}

		byte[] bytes = new byte[dataLen];
		// A single missing slot aborts the read with null instead of returning a partial array.
		for (int i = 0; i < dataLen; i++) {
			Short value = getFieldShortValue(ClmDataFieldNum, i, Fit.SUBFIELD_INDEX_MAIN_FIELD);
			if (value == null) {
				Log.e(TAG, "getClmData no clmDataValue", Integer.valueOf(i));
				return null;
			}

			// byteValue restores the signed byte, so a slot value of 200 comes back as -56.
			bytes[i] = value.byteValue();
		}

		return bytes;
	}

	public void setDeviceIndex(int deviceIndex) {
		setFieldValue(DeviceIndexFieldNum, 0, Integer.valueOf(deviceIndex), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public Integer getDeviceIndex() {
		Short deviceIndex = getFieldShortValue(DeviceIndexFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
		if (deviceIndex != null) {
			return deviceIndex.intValue();
		}
		return null;
	}

	@Override
	public String toString() {
		return "WahooClmMesg [dataLen=" + getClmDataLen() + "]";
	}

	public Integer getClmDataLen() {
		Short dataLen = getFieldShortValue(ClmDataLenFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
		if (dataLen != null) {
			return dataLen.intValue();
		}
		return null;
	}
}
