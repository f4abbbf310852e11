/*
 * Pedal monitor message 65286 holding per-pedal side, torque, cadence, efficiency, fixed-size
 * arrays of 6 normals and 11 tangents, and a timestamp. The static block defines both arrays as
 * UINT8 fields with that many 8-bit components, and the array accessors check indices and lengths
 * against the same counts. Torque is kept as fixed point in 1/256 Nm. copyPropagateTimestamp
 * derives a new message whose timestamp is one step past the source's.
 */
package com.garmin.fit;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.fit.ICruxFitWahooPedalMonitorMesg;

public class WahooPedalMonitorMesg extends Mesg implements ICruxFitWahooPedalMonitorMesg {
	private static final String TAG = "WahooPedalMonitorMesg";

	public static final int TimestampFieldNum = 0;
	public static final int SideFieldNum = 1;
	public static final int TorqueFieldNum = 2;
	public static final int CadenceFieldNum = 3;
	public static final int EfficiencyFieldNum = 4;
	public static final int NormalsFieldNum = 5;
	public static final int TangentsFieldNum = 6;
	protected static final Mesg pedalMonitorMesg = new Mesg("WahooPedalMonitorMesg", 65286);

	static {
		pedalMonitorMesg.addField(new Field("timestamp", 0, 134, 1.0D, 0.0D, "s", false, Profile.Type.DATE_TIME));
		pedalMonitorMesg.addField(new Field("torque", 2, 132, 1.0D, 0.0D, "", false, Profile.Type.UINT16));
		pedalMonitorMesg.addField(new Field("side", 1, 0, 1.0D, 0.0D, "", false, Profile.Type.SIDE));
		pedalMonitorMesg.addField(new Field("efficiency", 4, 2, 1.0D, 0.0D, "", false, Profile.Type.UINT8));
		pedalMonitorMesg.addField(new Field("cadence", 3, 2, 1.0D, 0.0D, "", false, Profile.Type.UINT8));
		Field normalsField = new Field("normals", 5, 2, 1.0D, 0.0D, "", false, Profile.Type.UINT8);
		pedalMonitorMesg.addField(normalsField);
		// i counts only the tangents loop below; the normals loop uses its own j.
		int i = 0;
		for (int j = 0; j < 6; j++)
			normalsField.components.add(new FieldComponent(5, false, 8, 1.0D, 0.0D));
		Field tangentsField = new Field("tangents", 6, 2, 1.0D, 0.0D, "", false, Profile.Type.UINT8);
		pedalMonitorMesg.addField(tangentsField);
		while (i < 11) {
			tangentsField.components.add(new FieldComponent(6, false, 8, 1.0D, 0.0D));
			i++;
		}
	}

	public WahooPedalMonitorMesg() {
		super(Factory.createMesg(65286));
	}

	public WahooPedalMonitorMesg(Mesg mesg) {
		super(mesg);
	}

	@Override
	public Short getCadenceRpm() {
		return getFieldShortValue(CadenceFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setCadenceRpm(short cadenceRpm) {
		setFieldValue(CadenceFieldNum, 0, Short.valueOf(cadenceRpm), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Short getEfficiencyPercent() {
		return getFieldShortValue(EfficiencyFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setEfficiencyPercent(short efficiencyPercent) {
		setFieldValue(EfficiencyFieldNum, 0, Short.valueOf(efficiencyPercent), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Short getNormal(int index) {
		// Valid indices are 0 to 5; any other index is logged and gives null, the same as an unset
		// slot.
		if ((index < 0) || (index >= 6)) {
			Log.e(TAG, "getNormalValue invalid index", Integer.valueOf(index));
			return null;
		}
		return getFieldShortValue(NormalsFieldNum, index, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public Side getSide() {
		Short sideValue = getFieldShortValue(SideFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
		// Defaults to INVALID, so an absent side never yields null.
		Side side = Side.INVALID;

		if (sideValue != null) {
			side = Side.getByValue(sideValue.shortValue());
		}

		return side;
	}

	@Override
	public int getSideCode() {
		return getSide().value;
	}

	@Override
	public Short getTangent(int index) {
		// Valid indices are 0 to 10; any other index is logged and gives null.
		if ((index < 0) || (index >= 11)) {
			Log.e(TAG, "getTangent invalid index", Integer.valueOf(index));
			return null;
		}
		return getFieldShortValue(TangentsFieldNum, index, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public long getTimeMs() {
		// A missing timestamp gives 0.
		DateTime timestamp = getTimestamp();
		return timestamp != null ? timestamp.getDate().getTime() : 0L;
	}

	public DateTime getTimestamp() {
		return timestampToDateTime(getTimestampRaw());
	}

	/**
	 * time must be non-null.
	 */
	public void setTimestamp(DateTime time) {
		setFieldValue(TimestampFieldNum, 0, time.getTimestamp(), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public Long getTimestampRaw() {
		return getFieldLongValue(TimestampFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Float getTorqueNm() {
		Integer rawTorque = getFieldIntegerValue(TorqueFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
		if (rawTorque != null) {
			// Raw units are 1/256 Nm, so a raw 384 reads as 1.5 Nm.
			return (float) (rawTorque.intValue() / 256.0D);
		}
		return null;
	}

	public void setTorqueNm(float torqueNm) {
		// The int cast truncates toward zero, so 1.2 Nm is stored as 307 and reads back as
		// 1.19921875 Nm.
		setFieldValue(TorqueFieldNum, 0, Integer.valueOf((int) (torqueNm * 256.0F)), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	/**
	 * Never null despite the boxed type; RIGHT and INVALID both give false.
	 */
	public Boolean isLeft() {
		return getSide() == Side.LEFT;
	}

	/**
	 * Writes only the LEFT or RIGHT code, never INVALID.
	 */
	public void setIsLeft(boolean isLeft) {
		setFieldValue(SideFieldNum, 0, Short.valueOf((isLeft ? Side.LEFT : Side.RIGHT).value), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	public void setNormals(short[] normals) {
		// normals must be non-null and exactly six long; any other length is logged and nothing is
		// written, so earlier values stay.
		if (normals.length != 6) {
			Log.e(TAG, "setNormals invalid length", Integer.valueOf(normals.length));
			return;
		}

		for (int i = 0; i < 6; i++) {
			setFieldValue(NormalsFieldNum, i, Short.valueOf(normals[i]), Fit.SUBFIELD_INDEX_MAIN_FIELD);
		}
	}

	public void setTangents(short[] tangents) {
		// The same rule applies here with eleven entries.
		if (tangents.length != 11) {
			Log.e(TAG, "setTangents", Integer.valueOf(tangents.length));
			return;
		}

		for (int i = 0; i < 11; i++) {
			setFieldValue(TangentsFieldNum, i, Short.valueOf(tangents[i]), Fit.SUBFIELD_INDEX_MAIN_FIELD);
		}
	}

	@Override
	public String toString() {
		return "WahooPedalMonitorMesg []";
	}

	/**
	 * The copy is built from the given message, and its timestamp is then set to the source's plus
	 * one via DateTime.add(1L); when the source has no timestamp, the copy is returned as
	 * constructed.
	 */
	public static WahooPedalMonitorMesg copyPropagateTimestamp(WahooPedalMonitorMesg mesg) {
		WahooPedalMonitorMesg copy = new WahooPedalMonitorMesg(mesg);

		DateTime timestamp = mesg.getTimestamp();
		if (timestamp != null) {
			timestamp.add(1L);
			copy.setTimestamp(timestamp);
		}

		return copy;
	}
}
