/*
 * Declares the setters that fill a period summary message, one call per summary value: timestamps,
 * event type, ascent and descent, times, distance, speed, altitude, grade, heart rate, power,
 * work, cadence, calories, temperatures and core temperature. Scalar values are boxed, so a caller
 * can hand over null; what that does is left to the implementing class. Zone times and hemoglobin
 * values are written one slot per call, through an index plus a value.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitPeriodMesg;

public interface PeriodMesg extends ICruxFitPeriodMesg {
	void setTimestamp(DateTime timestamp);

	void setEventType(EventType eventType);

	void setTotalAscent(Integer totalAscentM);

	void setTotalDescent(Integer totalDescentM);

	void setTotalElapsedTime(Float totalElapsedTimeS);

	void setTotalTimerTime(Float timerTimeS);

	void setTotalDistance(Float totalDistanceM);

	void setAvgSpeed(Float avgSpeedMS);

	void setMaxSpeed(Float maxSpeedMS);

	void setAvgAltitude(Float avgAltM);

	void setMinAltitude(Float minAltM);

	void setMaxAltitude(Float maxAltM);

	void setAvgGrade(Float avgGradePC);

	void setMaxPosGrade(Float maxPosGradePC);

	void setMaxNegGrade(Float maxNegGradePC);

	void setAvgHeartRate(Short avgHRBpm);

	void setMinHeartRate(Short minHRBpm);

	void setMaxHeartRate(Short maxHRBpm);

	void setAvgPower(Integer avgWPowerW);

	void setNormalizedPower(Integer normWPowerW);

	void setMaxPower(Integer maxWPowerW);

	void setLeftRightBalance(Integer leftRightBalance);

	void setTotalWork(Long totalWorkJ);

	void setAvgCadence(Short avgCadence);

	void setMaxCadence(Short maxCadence);

	void setAvgRunningCadence(Short avgRunCadence);

	void setMaxRunningCadence(Short maxRunCadence);

	void setTotalCalories(Integer totalCalories);

	void setAvgTemperature(Byte avgTempC);

	void setMaxTemperature(Byte maxTempC);

	void setStartTime(DateTime startTime);

	/**
	 * Each call sets a single zone slot ix to time t, so filling five zones takes five calls; the
	 * range ix may take is fixed by the implementation.
	 */
	void setTimeInPowerZone(int ix, Float t);

	void setTimeInHrZone(int ix, Float t);

	void setTimeInSpeedZone(int ix, Float t);

	void setAvgCoreTemperature(Float avgCoreTemperatureC);

	void setMinCoreTemperature(Float minCoreTemperatureC);

	void setMaxCoreTemperature(Float maxCoreTemperatureC);

	void setAvgSaturatedHemoglobinPercent(int ix, Float smo2);

	void setAvgTotalHemoglobinConc(int ix, Float thb);

	void setMaxSaturatedHemoglobinPercent(int ix, Float smo2);

	void setMaxTotalHemoglobinConc(int ix, Float thb);

	void setMinSaturatedHemoglobinPercent(int ix, Float smo2);

	void setMinTotalHemoglobinConc(int ix, Float thb);
}
