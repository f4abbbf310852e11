package com.garmin.fit;

/**
 * A record sample taken while the workout is paused: a record message under the manufacturer
 * message number 0xFF00, read back with the record profile.
 */
public class PausedRecordMesg extends RecordMesg {
	public static final int NUM = 0xFF00;

	public PausedRecordMesg() {
		super();
		num = NUM;
	}

	/** A field set for the first time takes the record profile, not that of this number. */
	@Override
	public void setFieldValue(int fieldNum, int index, Object value, int subFieldIndex) {
		if (!hasField(fieldNum)) {
			addField(Factory.createField(MesgNum.RECORD, fieldNum));
		}
		super.setFieldValue(fieldNum, index, value, subFieldIndex);
	}

	/** Decoded fields carry no profile here; each takes the record field of its number. */
	public PausedRecordMesg(Mesg mesg) {
		this();
		for (Field decoded : mesg.getFields()) {
			Field field = Factory.createField(MesgNum.RECORD, decoded.getNum());
			for (int i = 0; i < decoded.getNumValues(); i++) {
				field.addRawValue(decoded.getRawValue(i));
			}
			setField(field);
		}
		for (DeveloperField developerField : mesg.getDeveloperFields()) {
			addDeveloperField(developerField);
		}
	}
}
