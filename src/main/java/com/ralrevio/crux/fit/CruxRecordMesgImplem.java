/*
 * A minimal record message holding only a time, an active flag and an optional latitude and
 * longitude; every other reading in the interface returns null. The time and the flag are fixed at
 * construction. The position starts null and is filled in afterwards by the setters, which box
 * their int argument.
 */
package com.ralrevio.crux.fit;

import android.support.annotation.Nullable;

public class CruxRecordMesgImplem implements CruxRecordMesg {

	private final long mTimeMs;
	
	private final boolean mIsActive;
	
	/**
	 * Null until setPositionLat is called. Once set, it cannot go back to null, because the setter
	 * takes a primitive int.
	 */
	private Integer mPositionLat;
	
	private Integer mPositionLon;
	
	public CruxRecordMesgImplem(long timeMs, boolean isActive) {
		mTimeMs = timeMs;
		mIsActive = isActive;
	}

	@Override
	public @Nullable Integer getPositionLat() {
		return mPositionLat;
	}

	public void setPositionLat(int mPositionLat) {
		this.mPositionLat = mPositionLat;
	}

	@Override
	public @Nullable Integer getPositionLong() {
		return mPositionLon;
	}

	public void setPositionLong(int mPositionLong) {
		this.mPositionLon = mPositionLong;
	}
	
	@Override
	public long getTimeMs() {
		return mTimeMs;
	}
	
	public boolean isActive() {
		return mIsActive;
	}

	@Override
	public String toString() {
		// Leaves out the active flag, so two records that differ only in that flag print the same.
		return "CruxRecordMesgImplem [mTimeMs=" + mTimeMs 
				+ " lat=" + mPositionLat
				+ " lon=" + mPositionLon
				+ "]";
	}

	/**
	 * From here down, each getter returns null unconditionally, so only the time, the active flag
	 * and the position ever carry data in this class.
	 */
	@Override public @Nullable Float getAltitude() {
		return null;
	}

	@Override public @Nullable Float getBatterySoc() {
		return null;
	}

	@Override public @Nullable Short getCadence() {
		return null;
	}

	@Override public @Nullable Float getCombinedPedalSmoothness() {
		return null;
	}

	@Override public @Nullable Float getDistance() {
		return null;
	}

	@Override public @Nullable Short getGpsAccuracy() {
		return null;
	}

	@Override public @Nullable Float getGrade() {
		return null;
	}

	@Override public @Nullable Short getHeartRate() {
		return null;
	}

	@Override public @Nullable Float getLeftPedalSmoothness() {
		return null;
	}

	@Override public @Nullable Short getLeftRightBalance() {
		return null;
	}

	@Override public @Nullable Float getLeftTorqueEffectiveness() {
		return null;
	}

	@Override public @Nullable Integer getPower() {
		return null;
	}

	@Override public @Nullable Float getRightPedalSmoothness() {
		return null;
	}

	@Override public @Nullable Float getRightTorqueEffectiveness() {
		return null;
	}

	@Override public @Nullable Float getSaturatedHemoglobinPercent() {
		return null;
	}

	@Override public @Nullable Float getSpeed() {
		return null;
	}

	@Override public @Nullable Float getStanceTime() {
		return null;
	}

	@Override public @Nullable Byte getTemperature() {
		return null;
	}

	@Override public @Nullable Float getTotalHemoglobinConc() {
		return null;
	}

	@Override public @Nullable Float getVerticalOscillation() {
		return null;
	}

}
