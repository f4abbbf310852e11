/*
 * Generic numeric record in message 65284: a double value tagged with a type and a subtype, plus a
 * timestamp. Type, subtype and value use the plain field-number accessors, while the timestamp
 * goes through slot 0 of the main subfield. getMesg exposes this same object to StdFitUtils code.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitWahooCustomNumMesg;
import com.ralrevio.support.stdworkout.StdFitUtils;

public class WahooCustomNumMesg extends Mesg implements ICruxFitWahooCustomNumMesg, StdFitUtils.StdFitMesg {
	public static final int ValueFieldNum = 0;
	public static final int TimestampFieldNum = 1;
	public static final int SubTypeFieldNum = 2;
	public static final int TypeFieldNum = 3;
	protected static final Mesg customNumMesg = new Mesg("WahooCustomNumMesg", 65284);

	static {
		// FLOAT64 storage lets setValue keep the full double; getValue reads field 0, the same
		// number as ValueFieldNum.
		customNumMesg.addField(new Field("value", 0, 137, 1.0D, 0.0D, "", false, Profile.Type.FLOAT64));
		customNumMesg.addField(new Field("timestamp", 1, 134, 1.0D, 0.0D, "s", false, Profile.Type.DATE_TIME));
		customNumMesg.addField(new Field("sub_type", 2, 132, 1.0D, 0.0D, "", false, Profile.Type.UINT16));
		customNumMesg.addField(new Field("type", 3, 2, 1.0D, 0.0D, "", false, Profile.Type.UINT8));
	}

	public WahooCustomNumMesg() {
		super(Factory.createMesg(65284));
	}

	public WahooCustomNumMesg(Mesg mesg) {
		super(mesg);
	}

	@Override
	public Integer getSubType() {
		return getFieldIntegerValue(SubTypeFieldNum);
	}

	public void setSubType(int subType) {
		setFieldValue(SubTypeFieldNum, Integer.valueOf(subType));
	}

	/**
	 * A missing timestamp gives 0 rather than null.
	 */
	@Override
	public long getTimeMs() {
		DateTime timestamp = getTimestamp();
		return timestamp != null ? timestamp.getDate().getTime() : 0L;
	}

	public DateTime getTimestamp() {
		return timestampToDateTime(getFieldLongValue(TimestampFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD));
	}

	/**
	 * time must be non-null.
	 */
	public void setTimestamp(DateTime time) {
		setFieldValue(TimestampFieldNum, 0, time.getTimestamp(), Fit.SUBFIELD_INDEX_MAIN_FIELD);
	}

	@Override
	public Integer getType() {
		return getFieldIntegerValue(TypeFieldNum);
	}

	public void setType(int type) {
		setFieldValue(TypeFieldNum, Integer.valueOf(type));
	}

	@Override
	public Double getValue() {
		return getFieldDoubleValue(0);
	}

	public void setValue(double value) {
		setFieldValue(ValueFieldNum, Double.valueOf(value));
	}

	/**
	 * Returns itself, because this class is already the Mesg that StdFitMesg asks for.
	 */
	@Override
	public Mesg getMesg() {
		return this;
	}
}
