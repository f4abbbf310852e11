/*
 * Merges several period messages (laps or sessions) into one summary value per metric. Averages
 * are weighted by each message's timer time, extremes go through NumberUtils.max or
 * NumberUtils.min, and totals go through NumberUtils.add starting from null. A few session-only
 * metrics are not merged at all and are read from the last non-null message. Every method is
 * static and holds no state. Only getDurationPausedMs calls other methods here, combining the
 * total and active durations.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.fit.ICruxFitPeriodMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.track.CruxDataType;

import java.util.Map;

public class StdFitMergeUtils {

    /**
     * Time-weighted mean: each message's average altitude counts in proportion to its timer time.
     * For example, 100 for 600 s and 130 for 300 s gives (60000 + 39000) / 900 = 110. With exactly
     * one message, that message's own value is returned without weighting, even if its timer time
     * is missing.
     */
    public static Float getAvgAltitude(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgAltitude();

        double avgAltitudeSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgAltitude = mesg.getAvgAltitude();
            Float totalTimerTime = mesg.getTotalTimerTime();
            // A message counts only when both the value and its weight are present. Otherwise it
            // adds nothing to either sum, so it can't skew the mean.
            if (avgAltitude != null && totalTimerTime != null) {
                avgAltitudeSecTotal += (avgAltitude.doubleValue() * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        // Zero here means no message had both fields, the usable timer times summed to zero, or
        // the array was empty. Each case returns null rather than dividing by zero.
        if (secTotal == 0)
            return null;

        return (float) (avgAltitudeSecTotal / secTotal);
    }

    /**
     * Weighted like altitude, but each timer time is first divided by 60. Because every weight is
     * scaled by the same factor, the scaling cancels in the final ratio. For example, 80 for 600 s
     * and 90 for 300 s gives weights 10 and 5, so (800 + 450) / 15 = 83.33.
     */
    public static Short getAvgCadence(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgCadence();

        double avgCadenceHourTotal = 0;
        double hourTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Short avgCadence = mesg.getAvgCadence();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgCadence != null && totalTimerTime != null) {
                double hours = totalTimerTime / 60.0;
                avgCadenceHourTotal += (avgCadence * hours);
                hourTotal += hours;
            }
        }

        if (hourTotal == 0)
            return null;

        // The narrowing cast truncates rather than rounds, so 83.33 becomes 83 and 83.9 would also
        // become 83.
        return (short) (avgCadenceHourTotal / hourTotal);
    }

    /**
     * Same timer-time weighting as altitude, kept in doubles and returned as a float. Messages
     * lacking a grade or a timer time are skipped.
     */
    public static Float getAvgGrade(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgGrade();

        double avgGradeSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgGrade = mesg.getAvgGrade();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgGrade != null && totalTimerTime != null) {
                avgGradeSecTotal += (avgGrade.doubleValue() * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        if (secTotal == 0)
            return null;

        return (float) (avgGradeSecTotal / secTotal);
    }

    /**
     * Heart rate uses the same per-60 weight as cadence, and the shared factor cancels. For
     * example, 140 for 1200 s and 160 for 600 s gives (2800 + 1600) / 30 = 146.67, which the short
     * cast truncates to 146.
     */
    public static Short getAvgHeartRate(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgHeartRate();

        double avgHeartRateHourTotal = 0;
        double hourTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Short avgHeartRate = mesg.getAvgHeartRate();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgHeartRate != null && totalTimerTime != null) {
                double hours = totalTimerTime / 60.0;
                avgHeartRateHourTotal += (avgHeartRate * hours);
                hourTotal += hours;
            }
        }

        if (hourTotal == 0)
            return null;

        return (short) (avgHeartRateHourTotal / hourTotal);
    }

    /**
     * Weighted by timer time like altitude, but the result is rounded to the nearest watt. For
     * example, 200 W for 60 s and 250 W for 30 s gives 19500 / 90 = 216.67, which rounds to 217.
     */
    public static Integer getAvgPower(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgPower();

        double avgPowerSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Integer avgPower = mesg.getAvgPower();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgPower != null && totalTimerTime != null) {
                avgPowerSecTotal += (avgPower.doubleValue() * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        if (secTotal == 0)
            return null;

        return (int) Math.round(avgPowerSecTotal / secTotal);
    }

    /**
     * Mirrors the cadence merge, weights scaled by 60 included, with the same truncating short
     * cast.
     */
    public static Short getAvgRunningCadence(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgRunningCadence();

        double avgRunningCadenceHourTotal = 0;
        double hourTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Short avgRunningCadence = mesg.getAvgRunningCadence();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgRunningCadence != null && totalTimerTime != null) {
                double hours = totalTimerTime / 60.0;
                avgRunningCadenceHourTotal += (avgRunningCadence * hours);
                hourTotal += hours;
            }
        }

        if (hourTotal == 0)
            return null;

        return (short) (avgRunningCadenceHourTotal / hourTotal);
    }

    /**
     * The mmuIndex is passed unchanged to every message, so only readings for that one index are
     * merged. The result is declared as Number but built as a float.
     */
    public static Number getAvgSaturatedHemoglobinPercent(Array<? extends ICruxFitPeriodMesg> mesgs, int mmuIndex) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgSaturatedHemoglobinPercent(mmuIndex);

        double avgShbpSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgShbp = mesg.getAvgSaturatedHemoglobinPercent(mmuIndex);
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgShbp != null && totalTimerTime != null) {
                avgShbpSecTotal += (avgShbp.doubleValue() * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        if (secTotal == 0)
            return null;

        return (float) (avgShbpSecTotal / secTotal);
    }

    /**
     * The speed product is computed in float arithmetic before being added to the double sum,
     * unlike the other averages, which widen to double first.
     */
    public static Float getAvgSpeed(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgSpeed();

        double avgSpeedSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgSpeed = mesg.getAvgSpeed();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgSpeed != null && totalTimerTime != null) {
                avgSpeedSecTotal += (avgSpeed * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        if (secTotal == 0)
            return null;

        return (float) (avgSpeedSecTotal / secTotal);
    }

    /**
     * The weighted mean is computed in double, then narrowed to byte by truncation toward zero.
     * For example, 20 for 100 s and 25 for 100 s gives 22.5, which becomes 22.
     */
    public static Byte getAvgTemperature(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgTemperature();

        double avgTemperatureSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Byte avgTemperature = mesg.getAvgTemperature();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgTemperature != null && totalTimerTime != null) {
                avgTemperatureSecTotal += (avgTemperature.doubleValue() * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        if (secTotal == 0)
            return null;

        return (byte) (avgTemperatureSecTotal / secTotal);
    }

    /**
     * The same per-index weighted merge as saturated hemoglobin, applied to total hemoglobin
     * concentration.
     */
    public static Number getAvgTotalHemoglobinConc(Array<? extends ICruxFitPeriodMesg> mesgs, int mmuIndex) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgTotalHemoglobinConc(mmuIndex);

        double avgThcSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgThc = mesg.getAvgTotalHemoglobinConc(mmuIndex);
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgThc != null && totalTimerTime != null) {
                avgThcSecTotal += (avgThc.doubleValue() * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        if (secTotal == 0)
            return null;

        return (float) (avgThcSecTotal / secTotal);
    }

    /**
     * Sums timer time in seconds across messages and converts it to milliseconds. Null and
     * non-positive times are skipped. If none are positive, the accumulator stays null and null is
     * returned.
     */
    public static Long getDurationActiveMs(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float durationActive = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (totalTimerTime != null && totalTimerTime > 0)
                durationActive = NumberUtils.add(durationActive, totalTimerTime);
        }

        // Multiplying by 1000 and casting to long truncates sub-millisecond parts. For example,
        // 12.5 s + 30.25 s = 42.75 s, which becomes 42750 ms.
        return (durationActive != null) ? (long) (durationActive * 1000) : null;
    }

    /**
     * Paused time is total elapsed time minus active timer time, and both come from separate
     * passes over the same messages. If either is null, the result is null. For example, 3600 s
     * elapsed and 3300 s active gives 300000 ms.
     */
    public static Long getDurationPausedMs(Array<? extends ICruxFitPeriodMesg> mesgs) {
        final Long durationTotalMs = getDurationTotalMs(mesgs);
        final Long durationActiveMs = getDurationActiveMs(mesgs);
        if ((durationTotalMs != null) && (durationActiveMs != null)) {
            // The difference is not clamped. If summed timer time exceeds summed elapsed time, the
            // result is negative.
            return durationTotalMs - durationActiveMs;
        } else {
            return null;
        }
    }

    /**
     * Same accumulation as getDurationActiveMs, but over elapsed time. Only positive values are
     * added, and milliseconds are truncated the same way.
     */
    public static Long getDurationTotalMs(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float durationTotal = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float totalElapsedTime = mesg.getTotalElapsedTime();
            if (totalElapsedTime != null && totalElapsedTime > 0)
                durationTotal = NumberUtils.add(durationTotal, totalElapsedTime);
        }

        return (durationTotal != null) ? (long) (durationTotal * 1000) : null;
    }

    /**
     * Not merged: only the last non-null session message is read, so values in earlier sessions
     * are ignored. It accepts session messages only, not any period message.
     */
    public static Float getIntensityFactor(Array<ICruxFitSessionMesg> mesgs) {
        return mesgs.getLastNonNull().getIntensityFactor();
    }

    public static Integer getLeftRightBalance(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getLeftRightBalance();

        double leftRightBalanceSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Integer leftRightBalance = mesg.getLeftRightBalance();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (leftRightBalance != null && totalTimerTime != null) {
                leftRightBalanceSecTotal += (leftRightBalance.doubleValue() * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        if (secTotal == 0)
            return null;

        return (int) Math.round(leftRightBalanceSecTotal / secTotal);
    }

    /**
     * As with intensity factor, the value comes from the last non-null session message alone.
     */
    public static Float getLevBatteryConsumption(Array<ICruxFitSessionMesg> mesgs) {
        return mesgs.getLastNonNull().getLevBatteryConsumption();
    }

    /**
     * Delegates to StdFitDevFields for the last non-null session, returning a map from data type
     * to a Long per type. Earlier sessions do not contribute.
     */
    public static Map<CruxDataType, Long> getLevTravelAssistLevelsTiz(Array<ICruxFitSessionMesg> mesgs) {
        return StdFitDevFields.StdFitDevFieldsSessionMesg.LevTravelAssistLevelTizData.getLevTravelAssistLevelsTiz(mesgs.getLastNonNull());
    }

    /**
     * Read from the last non-null session through StdFitDevFields, with no merging across
     * sessions.
     */
    public static Map<CruxDataType, Long> getWindTiz(Array<ICruxFitSessionMesg> mesgs) {
        return StdFitDevFields.StdFitDevFieldsSessionMesg.WindTizData.getWindTiz(mesgs.getLastNonNull());
    }

    /**
     * The average is not recomputed from the messages. It is the developer-field value of the last
     * non-null session alone.
     */
    public static Integer getAvgWindAdjustedSpeed(Array<ICruxFitSessionMesg> mesgs) {
        return StdFitDevFields.StdFitDevFieldsSessionMesg.WindAdjustedSpeedAvgData.getWindAdjustedSpeedAvgMps(mesgs.getLastNonNull());
    }

    /**
     * Like the wind-adjusted speed, this comes from the last non-null session's developer field
     * and is not weighted.
     */
    public static Integer getAvgAirSpeed(Array<ICruxFitSessionMesg> mesgs) {
        return StdFitDevFields.StdFitDevFieldsSessionMesg.AirSpeedAvgData.getAirSpeedAvgMps(mesgs.getLastNonNull());
    }

    /**
     * Delegates to StdFitDevFields for the last non-null session, returning its per-type map
     * unmerged.
     */
    public static Map<CruxDataType, Long> getAirSpeedWindTiz(Array<ICruxFitSessionMesg> mesgs) {
        return StdFitDevFields.StdFitDevFieldsSessionMesg.AirSpeedWindTizData.getAirSpeedWindTiz(mesgs.getLastNonNull());
    }

    /**
     * Reduces the array with NumberUtils.max, starting from null. An empty array skips the loop
     * and returns null.
     */
    public static Float getMaxAltitude(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxAltitude());
        }

        return max;
    }

    /**
     * The same null-seeded reduction as getMaxAltitude, applied to each message's maximum cadence.
     */
    public static Short getMaxCadence(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Short max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxCadence());
        }

        return max;
    }

    public static Short getMaxHeartRate(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Short max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxHeartRate());
        }

        return max;
    }

    /**
     * Uses NumberUtils.min rather than max: the extreme negative grade is the lowest number. For
     * example, -3 and -8 merge to -8.
     */
    public static Float getMaxNegGrade(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.min(max, mesg.getMaxNegGrade());
        }

        return max;
    }

    /**
     * Positive grades use max, the mirror image of the negative-grade case above.
     */
    public static Float getMaxPosGrade(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxPosGrade());
        }

        return max;
    }

    /**
     * Null-seeded max over each message's maximum power. An empty array yields null.
     */
    public static Integer getMaxPower(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Integer max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxPower());
        }

        return max;
    }

    public static Short getMaxRunningCadence(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Short max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxRunningCadence());
        }

        return max;
    }

    /**
     * The mmuIndex is forwarded to every message, so the maximum is taken only over readings for
     * that index.
     */
    public static Float getMaxSaturatedHemoglobinPercent(Array<? extends ICruxFitPeriodMesg> mesgs, int mmuIndex) {
        Float max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxSaturatedHemoglobinPercent(mmuIndex));
        }

        return max;
    }

    public static Float getMaxSpeed(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxSpeed());
        }

        return max;
    }

    /**
     * Accumulates in a Byte but returns Number. Callers receive the boxed byte as a Number.
     */
    public static Number getMaxTemperature(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Byte max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxTemperature());
        }

        return max;
    }

    /**
     * A per-index maximum, forwarding mmuIndex to each message like the saturated hemoglobin
     * maximum.
     */
    public static Float getMaxTotalHemoglobinConc(Array<? extends ICruxFitPeriodMesg> mesgs, int mmuIndex) {
        Float max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxTotalHemoglobinConc(mmuIndex));
        }

        return max;
    }

    /**
     * Null-seeded NumberUtils.min over each message's minimum altitude. An empty array returns
     * null.
     */
    public static Float getMinAltitude(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float min = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            min = NumberUtils.min(min, mesg.getMinAltitude());
        }

        return min;
    }

    /**
     * The same null-seeded min reduction, applied to each message's minimum heart rate.
     */
    public static Short getMinHeartRate(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Short min = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            min = NumberUtils.min(min, mesg.getMinHeartRate());
        }

        return min;
    }

    /**
     * The minimum is taken only over readings for the given mmuIndex.
     */
    public static Float getMinSaturatedHemoglobinPercent(Array<? extends ICruxFitPeriodMesg> mesgs, int mmuIndex) {
        Float min = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            min = NumberUtils.min(min, mesg.getMinSaturatedHemoglobinPercent(mmuIndex));
        }

        return min;
    }

    /**
     * Forwards mmuIndex to every message and keeps the smallest total hemoglobin concentration
     * through NumberUtils.min.
     */
    public static Float getMinTotalHemoglobinConc(Array<? extends ICruxFitPeriodMesg> mesgs, int mmuIndex) {
        Float min = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            min = NumberUtils.min(min, mesg.getMinTotalHemoglobinConc(mmuIndex));
        }

        return min;
    }

    /**
     * Normalized power is merged as a timer-time-weighted mean of each message's value, rounded
     * like average power. For example, 220 for 1800 s and 180 for 600 s gives 210.
     */
    public static Integer getNormalizedPower(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getNormalizedPower();

        double normalizedPowerSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Integer normalizedPower = mesg.getNormalizedPower();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (normalizedPower != null && totalTimerTime != null) {
                normalizedPowerSecTotal += (normalizedPower.doubleValue() * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        if (secTotal == 0)
            return null;

        return (int) Math.round(normalizedPowerSecTotal / secTotal);
    }

    /**
     * Returns the largest zone count among the messages, so an index loop up to it covers the
     * message with the most zones. An empty array gives 0, not null.
     */
    public static int getNumTimeInHrZone(Array<? extends ICruxFitPeriodMesg> mesgs) {
        int numTimeInHrZone = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            numTimeInHrZone = Math.max(numTimeInHrZone, mesg.getNumTimeInHrZone());
        }

        return numTimeInHrZone;
    }

    /**
     * The same max-of-counts rule as the heart-rate zone count, starting at 0.
     */
    public static int getNumTimeInPowerZone(Array<? extends ICruxFitPeriodMesg> mesgs) {
        int numTimeInPowerZone = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            numTimeInPowerZone = Math.max(numTimeInPowerZone, mesg.getNumTimeInPowerZone());
        }

        return numTimeInPowerZone;
    }

    /**
     * Sums the time in the given zone index across messages through NumberUtils.add, starting from
     * null. An empty array returns null.
     */
    public static Float getTimeInHrZone(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        Float total = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            total = NumberUtils.add(total, mesg.getTimeInHrZone(index));
        }

        return total;
    }

    /**
     * Per-index sum of power-zone time, accumulated the same way as heart-rate zone time.
     */
    public static Float getTimeInPowerZone(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        Float total = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            total = NumberUtils.add(total, mesg.getTimeInPowerZone(index));
        }

        return total;
    }

    /**
     * Totals are plain sums through NumberUtils.add, seeded with null, so an empty array returns
     * null.
     */
    public static Integer getTotalAscent(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Integer total = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            total = NumberUtils.add(total, mesg.getTotalAscent());
        }

        return total;
    }

    /**
     * Accumulates in an Integer but is declared to return Number.
     */
    public static Number getTotalCalories(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Integer total = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            total = NumberUtils.add(total, mesg.getTotalCalories());
        }

        return total;
    }

    /**
     * Summed like total ascent, one NumberUtils.add call per message.
     */
    public static Integer getTotalDescent(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Integer total = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            total = NumberUtils.add(total, mesg.getTotalDescent());
        }

        return total;
    }

    /**
     * Distance is summed in a Float accumulator through NumberUtils.add.
     */
    public static Float getTotalDistance(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float total = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            total = NumberUtils.add(total, mesg.getTotalDistance());
        }

        return total;
    }

    /**
     * Work is summed in a Long accumulator, so the total is kept in a wider type than the Integer
     * totals above.
     */
    public static Long getTotalWork(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Long total = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            total = NumberUtils.add(total, mesg.getTotalWork());
        }

        return total;
    }

    /**
     * Not merged: the last non-null session's score is returned as is.
     */
    public static Float getTrainingStressScore(Array<ICruxFitSessionMesg> mesgs) {
        return mesgs.getLastNonNull().getTrainingStressScore();
    }

    /**
     * Timer-time-weighted mean like altitude. It returns the single message's own value when the
     * array holds exactly one message.
     */
    public static Float getAvgCoreTemperature(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgCoreTemperature();

        double avgCoreTemperatureSecTotal = 0;
        double secTotal = 0;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgCoreTemperature = mesg.getAvgCoreTemperature();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if (avgCoreTemperature != null && totalTimerTime != null) {
                avgCoreTemperatureSecTotal += (avgCoreTemperature.doubleValue() * totalTimerTime);
                secTotal += totalTimerTime;
            }
        }

        if (secTotal == 0)
            return null;

        return (float) (avgCoreTemperatureSecTotal / secTotal);
    }

    /**
     * Null-seeded NumberUtils.min over each message's minimum core temperature.
     */
    public static Float getMinCoreTemperature(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float min = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            min = NumberUtils.min(min, mesg.getMinCoreTemperature());
        }

        return min;
    }

    /**
     * Null-seeded NumberUtils.max over each message's maximum core temperature.
     */
    public static Float getMaxCoreTemperature(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float max = null;

        for (ICruxFitPeriodMesg mesg : mesgs) {
            max = NumberUtils.max(max, mesg.getMaxCoreTemperature());
        }

        return max;
    }
}
