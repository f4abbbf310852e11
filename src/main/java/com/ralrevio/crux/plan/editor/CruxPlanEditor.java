package com.ralrevio.crux.plan.editor;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.CruxToString;
import com.ralrevio.crux.plan.CruxPlanActionType;
import com.ralrevio.crux.plan.CruxPlanGraphPoint;
import com.ralrevio.cruxjni.crux.plan.CruxPlanCfg;
import com.ralrevio.cruxjni.crux.plan.CruxPlanStatsCalculator;
import com.ralrevio.cruxjni.crux.utility.CruxVectorXy;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Editor used to view/edit a Systm plan
 */
public class CruxPlanEditor extends CruxObject {

    private static final String TAG = "CruxPlanEditor";

    private static final double UNSET_DOUBLE = Double.MAX_VALUE;

    /**
     * Starts at 1 and is incremented before use, so the first request id is 2. Because it is
     * atomic, ids stay unique per editor even across threads.
     */
    private final AtomicInteger mNextRequestId = new AtomicInteger(1);

    @Override
    protected String TAG() {
        return TAG;
    }

    protected int nextRequestId() {
        return mNextRequestId.incrementAndGet();
    }

    /**
     * Load a plan from its file system path
     *
     * @param filePath The plan file system path
     * @return Success of loading the plan
     */
    public boolean load(@NonNull String filePath) {
        return load(mCppObj, filePath);
    }

    /**
     * Save a plan to its file system path
     *
     * @param filePath The plan file system path
     * @return Success of saving the plan
     */
    public boolean save(@NonNull String filePath) {
        return save(mCppObj, filePath);
    }

    /**
     * @return The streams in the plan
     */
    @MainThread
    @NonNull
    public ReadOnlyArray<CruxPlanStreamEditor> getStreams() {
        // Each call takes a fresh id, and the response fetched below with getCruxResponse is
        // looked up by that id.
        final int requestId = nextRequestId();
        if (!get_streams(mCppObj, requestId)) {
            Log.e(TAG, "getStreams get_streams FAILED");
            // Every failure path returns the shared empty constant, never null.
            return EMPTY_STREAMS;
        }
        final CruxResponse response = getCruxResponse(requestId);
        if (response == null) {
            Log.e(TAG, "getStreams no cruxResponse", requestId);
            return EMPTY_STREAMS;
        }
        // The array is keyed by the native method name and holds native stream handles as Long
        // values.
        final CruxResponseArray array = response.getArray("get_streams");
        if (array == null) {
            Log.e(TAG, "getStreams no streams");
            return EMPTY_STREAMS;
        }
        final Array<CruxPlanStreamEditor> ret = new Array<>();
        // Entries that are not Long are logged and skipped, so the result can be shorter than the
        // native array.
        for (Object cppObj : array) {
            if (cppObj instanceof Long) {
                ret.add(new CruxPlanStreamEditor((long) cppObj));
            } else {
                Log.e(TAG, "getStreams not a long", cppObj);
            }
        }
        return new ReadOnlyArray<>(ret);
    }

    /**
     * Get the specified stream
     *
     * @param atIndex The stream index
     * @return The stream, or null if one cannot be accessed
     */
    @Nullable
    public CruxPlanStreamEditor getStream(int atIndex) {
        final long cppInstance = get_stream(mCppObj, atIndex);
        // A zero handle means there is no stream at that index.
        if (cppInstance == 0) return null;
        return new CruxPlanStreamEditor(cppInstance);
    }

    /**
     * Delete/remove the specified stream
     *
     * @param atIndex The stream index
     * @return Success of deleting the stream
     */
    @MainThread
    public boolean deleteSteam(int atIndex) {
        return delete_stream(mCppObj, atIndex);
    }

    /**
     * Move/re-order a stream within the plan
     *
     * @param from The moving stream index
     * @param to   The destination stream index
     * @return Success of moving the stream
     */
    @MainThread
    public boolean moveStream(int from, int to) {
        Log.v(TAG, "moveStream", from, to);
        return move_stream(mCppObj, from, to);
    }

    /**
     * Create and add a new stream to the plan
     *
     * @return The stream, or null if one cannot be created
     */
    @MainThread
    @Nullable
    public CruxPlanStreamEditor addStream() {
        final long cppInstance = add_stream(mCppObj);
        if (cppInstance == 0) return null;
        return new CruxPlanStreamEditor(cppInstance);
    }

    /*
     * Scale
     */

    /**
     * Set the scale
     *
     * @param percent insert 80 for 80%
     * @return Success
     */
    @MainThread
    public boolean setScalePercent(int percent) {
        return set_scale_percent(mCppObj, percent);
    }

    /**
     * @return the scale in percent
     */
    public int getScalePercent() {
        return get_scale_percent(mCppObj);
    }

    /*
     * Plan level conveniences
     */

    @MainThread
    public int getProgressType() {
        return get_progress_type(mCppObj);
    }

    @MainThread
    public int getPrimaryActionType() {
        return get_primary_action_type(mCppObj);
    }

    /**
     * @return The name (null if not available or empty)
     */
    public String getName() {
        // 5, 6 and 3 are value indices passed to the generic action value accessors. The getter
        // and setter of each field must use the same index.
        return getActionValueStr(5);
    }

    /**
     * @param name The new name
     * @return Success
     */
    @MainThread
    public boolean setName(String name) {
        return setActionValue(5, name);
    }

    /**
     * @return The description without HTML tags (null if not available or empty)
     */
    public String getDescription() {
        final String htmlDescription = getActionValueStr(6);
        if (htmlDescription == null) {
            return null;
        }
        // Tags are stripped first. Then literal escape text (the two-character sequences \r\n, \n
        // and \r, not control characters) is turned into real newlines.
        String description = htmlDescription.replaceAll("<[^>]+>", "");
        // \r\n must be replaced before \n and \r. Otherwise "a\r\nb" would end up with two
        // newlines instead of one.
        description = description.replace("\\r\\n", "\n");
        description = description.replace("\\n", "\n");
        description = description.replace("\\r", "\n");
        description = description.trim();
        // One replaceAll pass does not fully collapse a run: three spaces become two, and four
        // become two. The loop repeats until no double space is left.
        while (description.contains("  ")) {
            description = description.replaceAll(" {2}", " ");
        }
        return description;
    }

    /**
     * @param description The new description
     * @return Success
     */
    @MainThread
    public boolean setDescription(String description) {
        return setActionValue(6, description);
    }

    /**
     * @return The user scheduled string (null if not available)
     */
    public String getScheduled() {
        return getActionValueStr(3);
    }

    /**
     * @return The user scheduled time at local midnight (null if not available)
     */
    @Nullable
    public TimeInstant getScheduledStartTime() {
        final String scheduled = getScheduled();
        if (scheduled == null) return null;
        return CruxPlanActionType.getScheduledStartTimeAsLocalMidnight(scheduled);
    }

    /**
     * @param dateStr The scheduled string
     * @return Success
     */
    @MainThread
    public boolean setScheduled(String dateStr) {
        return setActionValue(3, dateStr);
    }

    /*
     * The following methods allow you to get and set any plan or action value.
     */

    /**
     * @param valueIndex The BfValueIndex
     * @return The String value (null if not available or empty)
     */
    @Nullable
    @MainThread
    public String getActionValueStr(int valueIndex) {
        // Empty strings from native code are reported as null. A value cleared with null or ""
        // therefore looks the same as an unset one.
        final String ret = get_action_value_str(mCppObj, valueIndex);
        return (TextUtils.isEmpty(ret)) ? null : ret;
    }

    /**
     * @param valueIndex The BfValueIndex
     * @return The numeric value (null if not available)
     */
    @Nullable
    public Double getActionValueNum(int valueIndex) {
        // Double.MAX_VALUE is the "not available" default, so a stored value of exactly
        // Double.MAX_VALUE also reads as null.
        final double ret = getActionValueNum(valueIndex, Double.MAX_VALUE);
        return (ret != Double.MAX_VALUE) ? ret : null;
    }

    /**
     * @param valueIndex     The BfValueIndex
     * @param default_double The value to return if the actual value is not available
     * @return The numeric value (or default_double if not available)
     */
    @MainThread
    public double getActionValueNum(int valueIndex, double default_double) {
        return get_action_value_num(mCppObj, valueIndex, default_double);
    }

    /**
     * Create or overwrite the specified action value
     *
     * @param valueIndex The BfValueIndex
     * @param num        The numeric value
     * @return Success
     */
    @MainThread
    public boolean setActionValue(int valueIndex, double num) {
        return set_action_value_num(mCppObj, valueIndex, num);
    }

    /**
     * Create or overwrite the specified action value
     *
     * @param valueIndex The BfValueIndex
     * @param str        The String value
     * @return Success
     */
    @MainThread
    public boolean setActionValue(int valueIndex, @Nullable String str) {
        // Null is sent as "" so native code never receives null. Reading the value back then
        // yields null again through getActionValueStr.
        if (str == null) {
            str = "";
        }
        return set_action_value_str(mCppObj, valueIndex, str);
    }

    /**
     * @return The location type (or 255 if not set)
     */
    public int getLocationType() {
        // Returns 255 when index 44 has no value. The double is truncated to int.
        return (int) getActionValueNum(44, 255);
    }

    /*
     * The following methods explode the plan and then allow you to access the exploded intervals
     */

    /**
     * Explode the plan into its exploded intervals so you can iterate over them or calculate
     * the exploded duration or distance
     *
     * @param cfg Optional athlete config or null to explode with default and be used for SystmTss calculations
     * @return Success
     */
    @MainThread
    public boolean explode(@Nullable CruxPlanCfg cfg) {
        Log.v(TAG, "explode", CruxToString.cruxPlanCfg(cfg));

        // Native explode runs first. Graph points and Systm metrics are rebuilt only if it
        // succeeds.
        if (!explode(mCppObj)) {
            return false;
        }

        final Array<CruxPlanGraphPoint> points = new Array<>();

        // Passing 0 instead of a config handle makes native code explode with its defaults.
        final long graphPoints = alloc_exploded_graph_points(mCppObj, (cfg != null ? cfg.getBorrowedInstance() : 0));
        if (graphPoints == 0) {
            // On this failure and the earlier one, mGraphPoints and the Systm metrics keep the
            // values of the last successful explode.
            return false;
        }

        // The wrapper owns the native point vector. The calculator only borrows it, so the wrapper
        // is destroyed after the calculator.
        final CruxVectorXy graphPointsWrapper = CruxVectorXy.createWrapperFromOwnedInstance(graphPoints);

        for (int i = 0; i < graphPointsWrapper.getLength(); i++) {
            final float x = graphPointsWrapper.getX(i);
            final float y = graphPointsWrapper.getY(i);
            final float z = graphPointsWrapper.getZ(i);

            // z is stored as an int, truncated toward zero.
            final CruxPlanGraphPoint point = new CruxPlanGraphPoint(x, y, (int) z);

            points.add(point);
        }

        // SystmTss
        final int ftp = (null != cfg) ? cfg.get4dpPowerOrDefault(3, this.getLocationType()) : 200;
        // With no config, FTP defaults to 200. With a config, it comes from
        // cfg.get4dpPowerOrDefault using the plan's location type.
        final CruxPlanStatsCalculator calculator = CruxPlanStatsCalculator.createWrapper(ftp);
        calculator.addAllFromExplodedGraphPowerPoints(graphPointsWrapper.getBorrowedInstance());
        final float dbgIf = calculator.getIntensityFactor();
        final int dbgTss = calculator.getTss();

        Log.v(TAG, "explode ftp=" + ftp, "intensityFactor=" + dbgIf, "tss=" + dbgTss);

        mSystmIntensityFactor = dbgIf;
        mSystmTss = dbgTss;

        calculator.destroy();
        graphPointsWrapper.destroy();

        // Points are first collected into a local list, so mGraphPoints is replaced only after all
        // native reads have finished.
        mGraphPoints.clear();
        mGraphPoints.addAll(points);
        return true;
    }

    /**
     * @return The number of exploded intervals
     */
    public int getExplodedIntervalCount() {
        return get_exploded_interval_count(mCppObj);
    }

    /**
     * Get the specified exploded interval
     *
     * @param atIndex The interval index
     * @return The exploded interval instance, or null if one cannot be accessed
     */
    @Nullable
    @MainThread
    public CruxPlanIntervalEditor getExplodedInterval(int atIndex) {
        final long cppInstance = get_exploded_interval(mCppObj, atIndex);
        if (cppInstance == 0) return null;
        return new CruxPlanIntervalEditor(cppInstance);
    }

    /**
     * @param useDesign Whether to use the design distance
     * @return The exploded distance in metres
     */
    @MainThread
    public double getExplodedDistanceM(boolean useDesign) {
        return get_exploded_distance_m(mCppObj, useDesign);
    }

    /**
     * @param useDesign Whether to use the design duration
     * @return The exploded duration in seconds
     */
    @MainThread
    public double getExplodedDurationSec(boolean useDesign) {
        return get_exploded_duration_sec(mCppObj, useDesign);
    }

    /*
     * The following metrics are calculated during the call to explode()
     */

    private float mSystmIntensityFactor;
    /**
     * Both metrics are 0 until the first successful explode. After that they hold the last
     * computed values.
     */
    private int mSystmTss;

    /**
     * @return The intensity factor
     */
    public float getSystmIntensityFactor() {
        return mSystmIntensityFactor;
    }

    /**
     * @return The TSS (training stress score)
     */
    public int getSystmTss() {
        return mSystmTss;
    }

    private final Array<CruxPlanGraphPoint> mGraphPoints = new Array<>();

    @MainThread
    public int getGraphPointCount() {
        return mGraphPoints.size();
    }

    @MainThread
    @NonNull
    public CruxPlanGraphPoint getGraphPoint(int atIndex) {
        final CruxPlanGraphPoint point = mGraphPoints.get(atIndex);
        // The fallback point keeps the NonNull contract when Array.get yields null for this index.
        if (point != null) return point;
        Log.e(TAG, "getGraphPoint no graph point", atIndex);
        return new CruxPlanGraphPoint(0.0, 0.0);
    }

    // LIFECYCLE **************************************************************

    public CruxPlanEditor() {
        // The native editor is created here, and every method below uses its handle.
        initCppObj(create_cpp_obj());
    }

    @Override
    protected void onDestroyCppObj(long cppInstance) {
        destroy_cpp_obj(cppInstance);
    }

    // NATIVE *****************************************************************

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppInstance);

    private native boolean load(long cppObj, String filePath);

    private native boolean save(long cppObj, String filePath);

    private static final ReadOnlyArray<CruxPlanStreamEditor> EMPTY_STREAMS = new ReadOnlyArray<>();

    private native boolean get_streams(long cppObj, int requestId);

    private native long get_stream(long cppObj, int atIndex);

    private native boolean delete_stream(long cppObj, int atIndex);

    private native boolean move_stream(long cppObj, int from, int to);

    private native long add_stream(long cppObj);

    private native boolean set_scale_percent(long cppObj, int percent);

    private native int get_scale_percent(long cppObj);

    @Nullable
    private native String get_action_value_str(long cppObj, int valueIndex);

    private native double get_action_value_num(long cppObj, int valueIndex,
                                               double default_double);

    private native boolean set_action_value_num(long cppObj, int valueIndex,
                                                double num);

    private native boolean set_action_value_str(long cppObj, int valueIndex,
                                                @Nullable String str);

    private native int get_primary_action_type(long cppObj);

    private native int get_progress_type(long cppObj);

    private native boolean explode(long cppObj);

    private native int get_exploded_interval_count(long cppObj);

    private native long get_exploded_interval(long cppObj, int atIndex);

    private native double get_exploded_distance_m(long cppObj, boolean useDesign);

    private native double get_exploded_duration_sec(long cppObj, boolean useDesign);

    private native long alloc_exploded_graph_points(long cppObj, long cppPlanCfgInst);

}
