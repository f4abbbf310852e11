/*
 * Turns decoded workout samples into MPAndroidChart line and bar data for a workout detail screen.
 * Each addStdSample call appends one entry per graph type to a per-type LineDataSet, plus one
 * entry to each parallel list of distance, timestamp, x label, gear label and travel assist level,
 * so a single sample index addresses all of them. addSwimmingData overwrites speed and stroke
 * entries that already exist, so samples must be added before it. onDecodeComplete must come after
 * all addGearData calls, because it derives the gear counts and favourite gear from the changes
 * stored so far. The getters either expose the full-length sets or copy a time window of them (a
 * lap, a trim or a multisport session) into a new data set whose x starts at 0.
 */
package com.ralrevio.support.workoutdetail;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.GearStatus;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.resources.ApiResources;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class StdWorkoutDetailsDataLineGraph {

    private static final String TAG = "StdWorkoutDetailsDataLineGraph";

    /**
     * Share of the selected session's duration that getSessionLineDataWithPercentBuffer takes from
     * each neighbouring session. Sessions of workout type 63 use the 0.25 share below instead.
     * Example: a 600000 ms leg with 0.1 gives a 60000 ms buffer.
     */
    private static final double MULTISPORT_LEG_OFFSET_PERCENTAGE = 0.1;
    private static final double MULTISPORT_TRANSITION_OFFSET_PERCENTAGE = 0.25;

    /**
     * Gear shifts in the order they were added. calculateGearData uses the time difference between
     * consecutive entries of the same type as a duration.
     */
    @NonNull private final Array<GearChange> mGearChanges = new Array<>();

    /**
     * Parallel per-sample lists: index i in each one matches x value i in every LineDataSet built
     * by addStdSample. Distance is relative to the start of the current session, and
     * mDurationValues holds the raw sample timestamp in ms. mXValues holds the index as text, so
     * its size is the x value for the next sample.
     */
    @NonNull private final List<Float> mDistanceValues = new ArrayList<>();
    @NonNull private final List<Long> mDurationValues = new ArrayList<>();
    @NonNull private final List<String> mXValues = new ArrayList<>();
    /**
     * One label per sample, "FxR" from the front and rear counts, or "- x -" when either count is
     * missing.
     */
    @NonNull private final List<String> mGearValues = new ArrayList<>();

    /**
     * One value per sample, with 255 for samples that carry no level. The list below holds each
     * distinct level once and is sorted when it is read.
     */
    @NonNull private final List<Integer> mLevTravelAssistLevelValues = new ArrayList<>();
    @NonNull private final List<Integer> mLevTravelAssistLevelsReported = new ArrayList<>();

    /**
     * Types for which at least one sample had a value, plus stroke rate and speed once swim data
     * is added; contains and getAvailableLineGraphType read this set.
     */
    @NonNull private final Set<StdWorkoutDetailsLineGraphType> mPresentGraphTypes = EnumSet.noneOf(StdWorkoutDetailsLineGraphType.class);
    /**
     * One full-length data set per graph type, created on the first sample and reused by
     * getLineData and by the window copies.
     */
    @NonNull private final Map<StdWorkoutDetailsLineGraphType, LineDataSet> mLineDataSets = new EnumMap<>(StdWorkoutDetailsLineGraphType.class);

    private int mGearChangeCountFront = 0;
    private int mGearChangeCountRear = 0;
    /**
     * Stays "" until calculateGearData finds both a front and a rear cog count.
     */
    @Nullable private String mFavoriteGearName = "";
    /**
     * Maps a duration in ms to an average power, as supplied by onDecodeComplete; getLineData
     * turns the keys into x positions of the power curve.
     */
    @Nullable private Map<Long, Float> mAvgPowerValues;
    /**
     * Timestamp of the last swim length given to addSwimmingData; the next call fills entries
     * starting from this time.
     */
    private long mLengthStartTimeMsOffset = 0;
    /**
     * Distance reading at the first sample of the current session, subtracted from every later
     * sample of that session.
     */
    private float mDistanceOffset = 0;
    /**
     * Session index of the previous sample; -1 makes the first sample that starts a session reset
     * the distance offset.
     */
    private int mSessionIndex = -1;
    private int mLevManufacturerCode;
    private int mLevNumberTravelAssistLevelsSupported;

    protected StdWorkoutDetailsDataLineGraph() {}

    //
    // DATA ACCESS
    //

    public void addGearData(long timeMs, @NonNull GearStatus gearStatus) {
        mGearChanges.add(new GearChange(timeMs, gearStatus));
    }

    /**
     * Writes one swim length's stroke rate and speed into the entries between the previous
     * length's end and timeMs. Example: samples at 0, 1000, 2000 and 3000 ms, previous length
     * ended at 1500 and this one at 3500 ms. The start index is 1 (the last time below 1500) and
     * the end index is 3 (the last time below 3500). Entries 1 and 2 get the values; the end index
     * itself is not written.
     */
    public void addSwimmingData(long timeMs, float stroke, float speed) {
        mPresentGraphTypes.add(StdWorkoutDetailsLineGraphType.STROKE_RATE);
        mPresentGraphTypes.add(StdWorkoutDetailsLineGraphType.SPEED);

        LineDataSet setStroke = mLineDataSets.get(StdWorkoutDetailsLineGraphType.STROKE_RATE);
        LineDataSet setSpeed = mLineDataSets.get(StdWorkoutDetailsLineGraphType.SPEED);

        // The sets exist only after the first addStdSample call. Returning here leaves
        // mLengthStartTimeMsOffset unchanged, even though both types were already marked present
        // above.
        if (setStroke == null || setSpeed == null) {
            Log.e(TAG, "addSwimmingData no LineDataSet's");
            return;
        }

        int dataStartIndex = 0;
        int dataEndIndex = 0;

        for (int i = 0; i < mDurationValues.size(); i++) {
            Long startTimeMs = mDurationValues.get(i);

            if (startTimeMs == null) {
                Log.w(TAG, "addSwimmingData durationValue null");
            } else {
                if (mLengthStartTimeMsOffset > startTimeMs) {
                    dataStartIndex = i;
                }
                if (timeMs > startTimeMs) {
                    dataEndIndex = i;
                }
            }
        }

        for (int i = dataStartIndex; i < dataEndIndex; i++) {
            setStroke.getEntryForIndex(i).setY(stroke);
            setSpeed.getEntryForIndex(i).setY(speed);
        }

        // The next length starts its range where this one ended.
        mLengthStartTimeMsOffset = timeMs;

        // setY changes entries in place, so the sets are told to recompute their cached min and
        // max.
        setStroke.notifyDataSetChanged();
        setSpeed.notifyDataSetChanged();
    }

    /**
     * Copies the speed values of one lap window (lap start to start plus total duration) into a
     * new set with x from 0. It uses the same last-index-below search as addSwimmingData, with the
     * end exclusive. Returns null only when no sample has been added.
     */
    @Nullable
    public LineData getLengthLineData(@NonNull StdPeriod lap, @NonNull Context context) {
        ArrayList<ILineDataSet> entries = new ArrayList<>();

        LineDataSet setSpeed = mLineDataSets.get(StdWorkoutDetailsLineGraphType.SPEED);

        if (setSpeed == null) {
            Log.e(TAG, "addLengthData no LineDataSet's");
            return null;
        }

        long splitStartTimeMs = lap.getStartTimeMs();
        long splitEndTimeMs = splitStartTimeMs + lap.getTotalDurationMs();

        int dataStartIndex = 0;
        int dataEndIndex = 0;

        for (int i = 0; i < mDurationValues.size(); i++) {
            Long startTimeMs = mDurationValues.get(i);

            if (startTimeMs == null) {
                Log.w(TAG, "addLengthData durationValue null");
            } else {
                if (splitStartTimeMs > startTimeMs) {
                    dataStartIndex = i;
                }
                if (splitEndTimeMs > startTimeMs) {
                    dataEndIndex = i;
                }
            }
        }

        // A new set is filled, so the stored full-range speed set keeps its own x values.
        LineDataSet speedSetSplit = StdWorkoutDetailsLineGraphType.SPEED.createLineDataSet(context);

        int x = 0;
        for (int i = dataStartIndex; i < dataEndIndex; i++) {
            Entry entry = setSpeed.getEntryForIndex(i);
            speedSetSplit.addEntry(new Entry(x, entry.getY()));
            x++;
        }

        speedSetSplit.setHighlightEnabled(true);
        speedSetSplit.setHighlightLineWidth(1.0f);
        speedSetSplit.setHighLightColor(Color.BLACK);

        entries.add(speedSetSplit);

        LineData lineData = new LineData(entries);
        lineData.setDrawValues(false);
        return lineData;
    }

    /**
     * Example: timestamps 0, 1000, 2000 ms. A split start of 1000 returns 1 by exact match, 1500
     * returns 2 (the first later sample), and 5000 returns 0.
     */
    public int getSplitStartIndexForFullRange(long splitStartTimeMs) {
        int defaultIdx = 0;
        // The long argument is boxed to Long, so equals matches an identical timestamp.
        int startIndex = mDurationValues.indexOf(splitStartTimeMs);

        if (startIndex > -1) {
            return startIndex;
        }

        for (int i = 0; i < mDurationValues.size(); i++) {
            Long startTimeMs = mDurationValues.get(i);

            if (startTimeMs == null) {
                Log.w(TAG, "getSplitStartIndexForFullRange durationValue null");
            } else {
                if (startTimeMs > splitStartTimeMs) {
                    return i;
                }
            }
        }

        return defaultIdx;
    }

    /**
     * Trim offsets are relative to the first sample. Values are always copied from the speed set;
     * graphType only chooses which new set createLineDataSet returns to hold them.
     */
    @Nullable
    public LineData getTrackEditTrimSplitLineData(@NonNull Context context, long startTrimOffsetTimeMs, long endTrimOffsetTimeMs, StdWorkoutDetailsLineGraphType graphType) {
        ArrayList<ILineDataSet> entries = new ArrayList<>();

        LineDataSet setSpeed = mLineDataSets.get(StdWorkoutDetailsLineGraphType.SPEED);

        if (setSpeed == null) {
            Log.e(TAG, "addLengthData no LineDataSet's");
            return null;
        }

        // Shifts the relative offsets to absolute timestamps. Example: first sample at 1000000 ms
        // and a start trim of 30000 gives 1030000. With no samples the offsets stay as given and
        // the copied set stays empty.
        if (!mDurationValues.isEmpty()) {
            long valueOffsetTime = mDurationValues.get(0);
            startTrimOffsetTimeMs += valueOffsetTime;
            endTrimOffsetTimeMs += valueOffsetTime;
        }

        int dataStartIndex = 0;
        int dataEndIndex = 0;

        for (int i = 0; i < mDurationValues.size(); i++) {
            Long startTimeMs = mDurationValues.get(i);

            if (startTimeMs == null) {
                Log.w(TAG, "addLengthData durationValue null");
            } else {
                if (startTrimOffsetTimeMs > startTimeMs) {
                    dataStartIndex = i;
                }
                if (endTrimOffsetTimeMs > startTimeMs) {
                    dataEndIndex = i;
                }
            }
        }

        LineDataSet speedSetSplit = graphType.createLineDataSet(context);

        int x = 0;
        for (int i = dataStartIndex; i < dataEndIndex; i++) {
            Entry entry = setSpeed.getEntryForIndex(i);
            speedSetSplit.addEntry(new Entry(x, entry.getY()));
            x++;
        }

        speedSetSplit.setHighlightEnabled(true);
        speedSetSplit.setHighlightLineWidth(1.0f);
        speedSetSplit.setHighLightColor(Color.BLACK);

        entries.add(speedSetSplit);

        LineData lineData = new LineData(entries);
        lineData.setDrawValues(false);
        return lineData;
    }

    public LineData getSessionLineDataWithPercentBuffer(StdWorkoutDetailsLineGraphType graphType, StdWorkoutDetailsData workoutData, int sessionIndex, Context context) {
        // Only available for multi sport
        if (workoutData.getWorkout().getCruxWorkoutType() != 62) {
            Log.e(TAG, "getSessionLineDataWithPercentBuffer not a multi-sport");
            return null;
        }

        boolean isLeftSideBufferAvailable = isLeftSideBufferAvailable(workoutData, sessionIndex);
        boolean isRightSideBufferAvailable = isRightSideBufferAvailable(workoutData, sessionIndex);

        List<StdPeriod> sessions = workoutData.getSessions();
        StdPeriod session = workoutData.getSession(sessionIndex);

        // The buffer is derived from the selected session's own duration and then taken out of its
        // neighbours.
        double bufferPercent = session.getCruxWorkoutType() == 63 ? MULTISPORT_TRANSITION_OFFSET_PERCENTAGE : MULTISPORT_LEG_OFFSET_PERCENTAGE;
        long bufferInSessionCountMs = (long) (session.getTotalDurationMs() * bufferPercent);

        StdPeriod selectedSession;
        // Position of the session in the list; it stays 0 if no session carries that session
        // index.
        int selectedSessionIndex = 0;
        for (int i = 0; i < sessions.size(); i++) {
            selectedSession = sessions.get(i);
            if (selectedSession.getSessionIndex() == sessionIndex) {
                selectedSessionIndex = i;
                break;
            }
        }

        ArrayList<ILineDataSet> entries = new ArrayList<>();

        LineDataSet setSpeed = mLineDataSets.get(graphType);

        long splitStartTimeMs = 0;
        // With a left buffer the window starts bufferInSessionCountMs before the previous session
        // ends. Example: previous session 0 to 3600000 ms and a 1200000 ms leg give a 120000 ms
        // buffer, so the window starts at 3480000.
        if (isLeftSideBufferAvailable) {
            StdPeriod prevSession = sessions.get(selectedSessionIndex - 1);
            splitStartTimeMs = prevSession.getStartTimeMs() + prevSession.getTotalDurationMs() - bufferInSessionCountMs;
        } else {
            splitStartTimeMs = session.getStartTimeMs();
        }

        long splitEndTimeMs;

        // With a right buffer the window runs bufferInSessionCountMs past the next session's
        // start; otherwise it ends at the selected session's end.
        if (isRightSideBufferAvailable) {
            StdPeriod nextSession = sessions.get(selectedSessionIndex + 1);
            splitEndTimeMs = nextSession.getStartTimeMs() + bufferInSessionCountMs;
        } else {
            splitEndTimeMs = session.getStartTimeMs() + session.getTotalDurationMs();
        }

        int dataStartIndex = 0;
        int dataEndIndex = 0;

        for (int i = 0; i < mDurationValues.size(); i++) {
            Long startTimeMs = mDurationValues.get(i);

            if (startTimeMs == null) {
                Log.w(TAG, "addLengthData durationValue null");
            } else {
                if (splitStartTimeMs > startTimeMs) {
                    dataStartIndex = i;
                }
                if (splitEndTimeMs > startTimeMs) {
                    dataEndIndex = i;
                }
            }
        }

        LineDataSet speedSetSplit = graphType.createLineDataSet(context);

        int x = 0;
        for (int i = dataStartIndex; i < dataEndIndex; i++) {
            Entry entry = setSpeed.getEntryForIndex(i);
            speedSetSplit.addEntry(new Entry(x, entry.getY()));
            x++;
        }

        speedSetSplit.setHighlightEnabled(true);
        speedSetSplit.setHighlightLineWidth(1.0f);
        speedSetSplit.setHighLightColor(Color.BLACK);

        entries.add(speedSetSplit);

        LineData lineData = new LineData(entries);
        lineData.setDrawValues(false);
        return lineData;
    }

    /**
     * False for the first session in the list, and when the previous session is shorter than the
     * buffer derived from this session. Example: a type 63 session of 120000 ms gives a 30000 ms
     * buffer, so a 20000 ms previous session returns false.
     */
    public boolean isLeftSideBufferAvailable(@NonNull StdWorkoutDetailsData workoutData, int sessionIndex) {
        StdPeriod session = workoutData.getSession(sessionIndex);

        double bufferPercent = session.getCruxWorkoutType() == 63 ? MULTISPORT_TRANSITION_OFFSET_PERCENTAGE : MULTISPORT_LEG_OFFSET_PERCENTAGE;
        long bufferInSessionCountMs = (long) (session.getTotalDurationMs() * bufferPercent);

        List<StdPeriod> sessions = workoutData.getSessions();
        StdPeriod firstSession = sessions.get(0);

        if (sessionIndex == firstSession.getSessionIndex()) {
            return false;
        }

        StdPeriod prevSession = null;
        for (int i = 0; i < sessions.size(); i++) {
            StdPeriod stdSession = sessions.get(i);
            if (stdSession.getSessionIndex() == sessionIndex) {
                prevSession = sessions.get(i - 1);
                break;
            }
        }

        if (prevSession.getTotalDurationMs() < bufferInSessionCountMs) {
            return false;
        }

        return true;
    }

    /**
     * Mirror of isLeftSideBufferAvailable: false for the last session in the list, or when the
     * next session is shorter than the buffer.
     */
    public boolean isRightSideBufferAvailable(@NonNull StdWorkoutDetailsData workoutData, int sessionIndex) {
        StdPeriod session = workoutData.getSession(sessionIndex);

        double bufferPercent = session.getCruxWorkoutType() == 63 ? MULTISPORT_TRANSITION_OFFSET_PERCENTAGE : MULTISPORT_LEG_OFFSET_PERCENTAGE;
        long bufferInSessionCountMs = (long) (session.getTotalDurationMs() * bufferPercent);

        List<StdPeriod> sessions = workoutData.getSessions();
        StdPeriod lastSession = sessions.get(sessions.size() - 1);

        if (sessionIndex == lastSession.getSessionIndex()) {
            return false;
        }

        StdPeriod nextSession = null;
        for (int i = 0; i < sessions.size(); i++) {
            StdPeriod stdSession = sessions.get(i);
            if (stdSession.getSessionIndex() == sessionIndex) {
                nextSession = sessions.get(i + 1);
                break;
            }
        }

        if (nextSession.getTotalDurationMs() < bufferInSessionCountMs) {
            return false;
        }

        return true;
    }

    /**
     * One bar per lap at x 0, 1, 2 and so on. Swim laps use average speed, defaulting to 0; other
     * laps use total duration in ms. An empty list returns an empty set without the bar width or
     * highlight settings.
     */
    @NonNull
    public BarData getLapSummaryBarData(@NonNull List<StdPeriod> laps, boolean isSwimWorkout) {
        BarDataSet barDataSet = StdWorkoutDetailsLineGraphType.SPEED.createBarDataSet();
        barDataSet.setBarBorderWidth(0.0f);

        if (laps.isEmpty()) {
            BarData barData = new BarData(barDataSet);
            barData.setDrawValues(false);
            return barData;
        }

        int x = 0;
        for (StdPeriod lap : laps) {
            float value = isSwimWorkout ? (float) lap.getValue(CruxDataType.SPEED, CruxAvgType.AVG, 0) :
                    lap.getTotalDurationMs();
            BarEntry entry = new BarEntry(x, value);
            barDataSet.addEntry(entry);
            x++;
        }

        barDataSet.setHighlightEnabled(true);

        BarData barData = new BarData(barDataSet);
        // A width of 1 x-unit with bars one unit apart leaves no gap between neighbouring bars.
        barData.setBarWidth(1f);
        barData.setDrawValues(false);
        return barData;
    }

    //
    // GEAR ACCESS
    //

    public boolean contains(@NonNull StdWorkoutDetailsLineGraphType lineGraphType) {
        return mPresentGraphTypes.contains(lineGraphType);
    }

    /**
     * Returns a copy, so callers cannot alter the stored map; LinkedHashMap keeps the stored map's
     * iteration order.
     */
    @Nullable
    public Map<Long, Float> getAvgPowerValues() {
        return mAvgPowerValues != null ? new LinkedHashMap<>(mAvgPowerValues) : null;
    }

    /**
     * An index at or past the end, or a null entry, gives 0.
     */
    public float getDistanceValue(int index) {
        if (index >= mDistanceValues.size()) {
            return 0;
        }

        Float distanceValue = mDistanceValues.get(index);
        return distanceValue != null ? distanceValue : 0;
    }

    /**
     * Milliseconds elapsed since the first sample: the timestamp at index minus the timestamp at
     * index 0 (startTimeDefaultValue.intValue() is 0). Example: first sample at 1000000 and index
     * sample at 1060000 gives 60000. A null timestamp counts as 0.
     */
    public long getDurationValue(int index) {
        if (index >= mDurationValues.size()) {
            return 0;
        }

        Long startTimeDefaultValue = 0L;
        Long startTime = mDurationValues.get(startTimeDefaultValue.intValue());

        if (startTime == null) {
            Log.w(TAG, "getDurationValue startDuration null");
            startTime = startTimeDefaultValue;
        }

        Long timeAtIndex = mDurationValues.get(index);

        if (timeAtIndex == null) {
            Log.w(TAG, "getDurationValue durationAtIndex time null");
            timeAtIndex = startTimeDefaultValue;
        }

        return timeAtIndex - startTime;
    }

    @Nullable
    public String getFavoriteGearName() {
        return mFavoriteGearName;
    }

    public int getGearChangeCountFront() {
        return mGearChangeCountFront;
    }

    public int getGearChangeCountRear() {
        return mGearChangeCountRear;
    }

    @NonNull
    public String getGearValue(int index) {
        if (index >= mGearValues.size()) {
            return "- x -";
        }

        String valueGear = mGearValues.get(index);
        return valueGear != null ? valueGear : "- x -";
    }

    public int getLevManufacturerCode() {
        return mLevManufacturerCode;
    }

    /**
     * POWER_CURVE builds a new set on each call. Every other type returns its stored full-length
     * set, so the highlight and fill settings below change that set in place. Any path returns a
     * LineData, which may be empty.
     */
    @SuppressWarnings("Duplicates")
    @Nullable
    public LineData getLineData(@NonNull StdWorkoutDetailsLineGraphType lineGraphType, @NonNull Context context) {
        final ArrayList<ILineDataSet> entries = new ArrayList<>();

        final LineDataSet lineDataSet;
        if (lineGraphType == StdWorkoutDetailsLineGraphType.POWER_CURVE) {
            lineDataSet = lineGraphType.createLineDataSet(context);

            if (mAvgPowerValues != null) {
                for (Long duration : mAvgPowerValues.keySet()) {
                    // x is log10 of the duration in seconds, clamped at 0. Example: 60000 ms gives
                    // 60 s and x of about 1.78; 500 ms gives about -0.30, which becomes 0.
                    float orderPos = (float) Math.log10(duration / 1000.0f);
                    if (orderPos < 0) {
                        orderPos = 0;
                    }
                    Float value = mAvgPowerValues.get(duration);

                    if (value != null) {
                        lineDataSet.addEntry(new BarEntry(orderPos, value));
                    }
                }
            }
        } else {
            // Elevation goes first, as a background, for every type except CLIMBING, and only when
            // some sample had elevation. It is the stored set, so its highlight stays off for
            // later callers too.
            if (lineGraphType != StdWorkoutDetailsLineGraphType.CLIMBING && mPresentGraphTypes.contains(StdWorkoutDetailsLineGraphType.ELEVATION)) {
                LineDataSet lineDataSetBackground = mLineDataSets.get(StdWorkoutDetailsLineGraphType.ELEVATION);

                if (lineDataSetBackground != null) {
                    // Elevation is drawn as a background without its own highlight
                    lineDataSetBackground.setHighlightEnabled(false);
                    entries.add(lineDataSetBackground);
                }
            }
            lineDataSet = mLineDataSets.get(lineGraphType);
        }

        // When the type has no set, the result holds only the elevation background, or nothing.
        if (lineDataSet != null) {
            lineDataSet.setHighlightEnabled(true);
            lineDataSet.setHighlightLineWidth(1.0f);
            lineDataSet.setHighLightColor(Color.BLACK);

            if (lineGraphType == StdWorkoutDetailsLineGraphType.CLIMBING) {
                // The fill baseline comes from the set's lowest value; see FillLineFormatter.
                lineDataSet.setFillFormatter(new FillLineFormatter(lineDataSet.getYMin()));
            }

            entries.add(lineDataSet);
        }

        LineData lineData = new LineData(entries);
        lineData.setDrawValues(false);
        return lineData;
    }

    /**
     * Falls back to heart rate, then speed, when the requested type has no data. If none of the
     * three has data, the request is returned unchanged.
     */
    @NonNull
    public StdWorkoutDetailsLineGraphType getAvailableLineGraphType(@NonNull StdWorkoutDetailsLineGraphType lineGraphType) {
        if (mPresentGraphTypes.contains(lineGraphType)) {
            return lineGraphType;
        } else if (mPresentGraphTypes.contains(StdWorkoutDetailsLineGraphType.HEARTRATE)) {
            return StdWorkoutDetailsLineGraphType.HEARTRATE;
        } else if (mPresentGraphTypes.contains(StdWorkoutDetailsLineGraphType.SPEED)) {
            return StdWorkoutDetailsLineGraphType.SPEED;
        }

        return lineGraphType;
    }

    public int getNumberTravelAssistLevelsSupported() {
        return mLevNumberTravelAssistLevelsSupported;
    }

    /**
     * Turns the travel assist level stored for one sample into readable text through ApiResources,
     * using the manufacturer code from onDecodeComplete. Returns "" for a null context, an index
     * at or past the end, or a null level.
     */
    @SuppressWarnings("Duplicates")
    @NonNull
    public String getTravelAssistLevelMode(@NonNull Context context, int index, int cruxManufacturer) {
        if (context == null) {
            Log.e(TAG, "getTravelAssistLevelMode context is null");
            return "";
        } else if (index >= mLevTravelAssistLevelValues.size()) {
            Log.e(TAG, "getTravelAssistLevelMode index out of bounds", index);
            return "";
        }

        Integer travelAssistLevel = mLevTravelAssistLevelValues.get(index);
        if (travelAssistLevel == null) {
            Log.e(TAG, "getTravelAssistLevelMode travelAssistLevelValue is null");
            return "";
        }
        return ApiResources.getManufacturerAssistModeReadable(context, mLevManufacturerCode, travelAssistLevel, cruxManufacturer);
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's data.
     */
    @NonNull
    public List<Integer> getTravelAssistLevelValues() {
        return mLevTravelAssistLevelValues;
    }

    /**
     * Sorts the stored list in place on every call, then returns that list itself.
     */
    @NonNull
    public List<Integer> getTravelAssistLevelsReported() {
        Collections.sort(mLevTravelAssistLevelsReported);
        return mLevTravelAssistLevelsReported;
    }

    //
    // CONTROL ACCESS
    //

    public void onDecodeComplete(@Nullable Map<Long, Float> avgPowerValues,
                                 int levManufacturerCode,
                                 int levNumberTravelAssistLevelsSupported) {
        Log.v(TAG, "onDecodeComplete");

        // Stores the decode results and then derives the gear statistics; gear changes added after
        // this call are not counted until it runs again.
        mAvgPowerValues = avgPowerValues;
        mLevManufacturerCode = levManufacturerCode;
        mLevNumberTravelAssistLevelsSupported = levNumberTravelAssistLevelsSupported;

        calculateGearData();
    }

    /**
     * Appends one sample. Every graph type gets exactly one entry at x equal to the current sample
     * count, and the parallel lists get their entries at the end. The window copies and the index
     * getters depend on this alignment.
     */
    protected void addStdSample(@NonNull StdSample stdSample, boolean newSessionStart, @NonNull Context context) {
        // Show data in the *order* of the graph types and make sure we add a value for each type
        for (StdWorkoutDetailsLineGraphType type : StdWorkoutDetailsLineGraphType.VALUES) {
            LineDataSet lineDataSet = mLineDataSets.get(type);
            if (lineDataSet == null) {
                lineDataSet = type.createLineDataSet(context);
                mLineDataSets.put(type, lineDataSet);
            }

            // Generic lookup; GEAR and LEV_TRAVEL_ASSIST_LEVEL replace it below.
            Double value = stdSample.getValue(type.getStdDataType());

            switch (type) {
                case GEAR:
                    Double frontGearDbl = stdSample.getValue(CruxDataType.GEAR_COUNT_FRONT);
                    Double rearGearDbl = stdSample.getValue(CruxDataType.GEAR_COUNT_REAR);

                    if (frontGearDbl == null || rearGearDbl == null) {
                        mGearValues.add("- x -");
                        value = null;
                    } else {
                        // Example: front 2 and rear 9 give 2 * 27 / 9 = 6 and the label "2x9". If
                        // either count is missing, the entry becomes 0 and the label "- x -".
                        value = frontGearDbl * 27 / rearGearDbl;
                        mGearValues.add(frontGearDbl.intValue() + "x" + rearGearDbl.intValue());
                    }
                    break;
                case LEV_TRAVEL_ASSIST_LEVEL:
                    Double levTravelAssistLevel = stdSample.getValue(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL);

                    if (levTravelAssistLevel != null) {
                        int levTravelAssistLevelInt = levTravelAssistLevel.intValue();
                        mLevTravelAssistLevelValues.add(levTravelAssistLevelInt);

                        // Keeps each reported level once, in first-seen order until
                        // getTravelAssistLevelsReported sorts it.
                        if (!mLevTravelAssistLevelsReported.contains(levTravelAssistLevelInt)) {
                            mLevTravelAssistLevelsReported.add(levTravelAssistLevelInt);
                        }
                        value = levTravelAssistLevel;
                    } else {
                        // 255 marks a sample without a travel assist level
                        mLevTravelAssistLevelValues.add(255);
                    }
                    break;
                default:
                    break;
            }

            float graphValue;

            // Every type gets an entry, missing values fall back to a default
            if (value != null) {
                // Values are scaled per type, and a type counts as present only once a real value
                // arrives.
                graphValue = value.floatValue() * type.getValueScaleFactor();
                mPresentGraphTypes.add(type);
            } else {
                // A missing travel assist level plots as 255, matching the 255 stored in
                // mLevTravelAssistLevelValues.
                graphValue = type == StdWorkoutDetailsLineGraphType.LEV_TRAVEL_ASSIST_LEVEL ? 255f : 0f;
            }

            // mXValues grows only at the end of this method, so every type in this loop uses the
            // same x.
            BarEntry barEntry = new BarEntry(mXValues.size(), graphValue);
            lineDataSet.addEntry(barEntry);
        }

        // A sample without distance counts as 0.
        float distance = (float) stdSample.getValue(CruxDataType.DISTANCE, 0d);

        // Distance restarts per session. Example: the next session begins at a reading of 5000, so
        // that sample stores 0 and a later reading of 5200 stores 200.
        if (newSessionStart && stdSample.getSessionIndex() != mSessionIndex) {
            mDistanceOffset = distance;
        }
        mSessionIndex = stdSample.getSessionIndex();

        mDistanceValues.add(distance - mDistanceOffset);

        // The raw timestamp is kept; getDurationValue makes it relative to the first sample.
        mDurationValues.add(stdSample.getTimeMs());
        mXValues.add(String.valueOf(mXValues.size()));
    }

    //
    // ANALYSIS
    //

    private void calculateGearData() {
        // Counts are reset so a repeat call recounts from scratch; mFavoriteGearName keeps its
        // previous value unless both most-used counts are found.
        mGearChangeCountFront = 0;
        mGearChangeCountRear = 0;

        Log.v(TAG, "calculateGearData", mGearChanges.size(), "gear changes");

        if (mGearChanges.isEmpty()) {
            return;
        }

        final Map<Integer, Long> durationsByCogCountFront = new HashMap<>();
        final Map<Integer, Long> durationsByCogCountRear = new HashMap<>();

        {
            // -1 means no change of that type yet; the first change of a type adds 0 ms.
            long prevGearChangeTimeMsFront = -1;
            long prevGearChangeTimeMsRear = -1;
            for (GearChange gearChange : mGearChanges) {
                Map<Integer, Long> durationsByCogCount;
                long prevGearChangeTimeMs;

                switch (gearChange.gearStatus.getGearType()) {
                    case 0: // front
                        mGearChangeCountFront++;
                        durationsByCogCount = durationsByCogCountFront;
                        prevGearChangeTimeMs = prevGearChangeTimeMsFront;
                        if (prevGearChangeTimeMs == -1) {
                            // First gear change
                            prevGearChangeTimeMsFront = prevGearChangeTimeMs = gearChange.timeMs;
                        }
                        break;
                    case 1: // rear
                        mGearChangeCountRear++;
                        durationsByCogCount = durationsByCogCountRear;
                        prevGearChangeTimeMs = prevGearChangeTimeMsRear;
                        if (prevGearChangeTimeMs == -1) {
                            // First gear change
                            prevGearChangeTimeMsRear = prevGearChangeTimeMs = gearChange.timeMs;
                        }
                        break;
                    default:
                        // Ignore others
                        continue;
                }

                // Time since the previous change of the same type is added to the current cog count
                long durationMs = gearChange.timeMs - prevGearChangeTimeMs;
                // Whichever map was chosen above tells which type's previous time to advance.
                if (durationsByCogCount == durationsByCogCountFront) {
                    prevGearChangeTimeMsFront = gearChange.timeMs;
                } else {
                    prevGearChangeTimeMsRear = gearChange.timeMs;
                }

                // Accumulate the values per cog count
                final int currentCogCount = gearChange.gearStatus.getCogCount();

                // Example: front changes at 0 ms to cog 2, at 10000 ms to cog 1, and at 25000 ms
                // to cog 2. Cog 2 collects 0 and then 15000, cog 1 collects 10000, so cog 2 is the
                // most used.
                Long priorDurationMs = durationsByCogCount.get(currentCogCount);
                if (priorDurationMs == null) {
                    priorDurationMs = 0L;
                }
                durationMs += priorDurationMs;

                durationsByCogCount.put(currentCogCount, durationMs);
            }
        }

        Log.v(TAG, "calculateGearData", mGearChangeCountFront, "front", mGearChangeCountRear, "rear changes");

        Integer mostUsedGearIndexFront = null;
        {
            long mostUsedGearDurationMsFront = -1;

            for (Map.Entry<Integer, Long> entry : durationsByCogCountFront.entrySet()) {
                Long durationMs = entry.getValue();
                if (durationMs == null) continue;

                // Strictly greater, so on a tie the first entry in HashMap iteration order is
                // kept.
                if (durationMs > mostUsedGearDurationMsFront) {
                    mostUsedGearDurationMsFront = durationMs;
                    mostUsedGearIndexFront = entry.getKey();
                }
            }
            Log.v(TAG, "calculateGearData mostUsedGearIndexFront=" + mostUsedGearIndexFront);
        }

        Integer mostUsedGearIndexRear = null;
        {
            long mostUsedGearDurationMsRear = -1;
            for (Map.Entry<Integer, Long> entry : durationsByCogCountRear.entrySet()) {
                if (entry.getValue() == null) continue;

                if (entry.getValue() > mostUsedGearDurationMsRear) {
                    mostUsedGearDurationMsRear = entry.getValue();
                    mostUsedGearIndexRear = entry.getKey();
                }
            }
            Log.v(TAG, "calculateGearData mostUsedGearIndexRear=" + mostUsedGearIndexRear);
        }

        // Set only when both front and rear had at least one change.
        if (mostUsedGearIndexFront != null && mostUsedGearIndexRear != null) {
            mFavoriteGearName = mostUsedGearIndexFront + "x" + mostUsedGearIndexRear;
        }
    }

    /**
     * Timestamp and status of one shift, exactly as passed to addGearData.
     */
    private static class GearChange {

        @NonNull final GearStatus gearStatus;
        final long timeMs;

        public GearChange(long timeMs, @NonNull GearStatus gearStatus) {
            this.gearStatus = gearStatus;
            this.timeMs = timeMs;
        }
    }

    /**
     * Fill baseline for the climbing graph: a minimum between 0 and 10 is used as is, and any
     * other minimum is lowered by 5. Examples: a minimum of 3 gives 3, 12 gives 7, and -2 gives
     * -7.
     */
    private static class FillLineFormatter implements IFillFormatter {

        float mYmin;

        FillLineFormatter(float min) {
            mYmin = min;
        }

        @Override
        public float getFillLinePosition(ILineDataSet ilineDataSet, LineDataProvider lineDataProvider) {
            float position = mYmin;
            if (position < 0 || position > 10) {
                position -= 5.0f;
            }
            return position;
        }
    }
}
