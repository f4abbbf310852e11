package com.ralrevio.support.autopause;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;

import java.text.DecimalFormat;
import java.util.Objects;

/**
 * Detects if someone is moving, used by {@link StdAutoPauseManager}.
 */
public abstract class StdAutoPauseProcessor {
    private static final String TAG = "StdAutoPauseProcessor";

    private static final DecimalFormat DF1 = new DecimalFormat("0.0");

    //
    // vars
    //

    private final Parent mParent;

    /**
     * Null until a subclass sets a state. The manager treats null as unknown and skips it when
     * deciding.
     */
    private Boolean mIsMoving;

    //
    // ctor
    //

    public StdAutoPauseProcessor(Parent parent) {
        mParent = parent;
    }

    //
    // StdAutoPauseProcessor
    //

    /**
     * Called on each poll of the manager.
     *
     * @param now poll time in ms
     */
    public abstract void onPoll(long now);

    /**
     * Called so that the current state can be logged to a CSV file.
     *
     * @param csvLogger logger receiving the current row
     */
    public abstract void populateCsvData(CsvLogger csvLogger);

    /**
     * Called so that CSV logging can be initialized.
     *
     * @param builder builder receiving the columns
     */
    public abstract void populateCsvHeader(CsvLogger.Builder builder);

    /**
     * @return true/false/null
     */
    public Boolean isMoving() {
        return mIsMoving;
    }

    /**
     * @return if known motion status is true
     */
    public boolean isDefinitelyMoving() {
        // Read once into a local so the null check and the unboxing see the same value.
        Boolean isMoving = mIsMoving;
        return (isMoving != null) && isMoving;
    }

    /**
     * @return if known motion status is false
     */
    public boolean isDefinitelyNotMoving() {
        Boolean isMoving = mIsMoving;
        return (isMoving != null) && !isMoving;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // SUBCLASS METHODS
    // ///////////////////////////////////////////////////////////////////////////////

    protected Parent getParent() {
        return mParent;
    }

    /**
     * Returns the current motion status if known, otherwise the default.
     *
     * @param defaultValue value returned when the motion status is unknown
     * @return current motion status or defaultValue
     */
    protected boolean isDefinitelyMoving(boolean defaultValue) {
        Boolean isMoving = mIsMoving;
        return (isMoving != null) ? isMoving : defaultValue;
    }

    /**
     * Stores and logs only on change, so repeated polls with the same state stay quiet.
     */
    protected void setMoving(Boolean isMoving, String logMsg) {
        if (!Objects.equals(mIsMoving, isMoving)) {
            Log.v(TAG, "setMoving", isMoving, logMsg);
            mIsMoving = isMoving;
        }
    }

    protected static String kphStr(double speedMps) {
        // DecimalFormat is not thread-safe, so the shared instance is used under its own lock. For
        // example, 2.5 m/s gives "9.0kph".
        synchronized (DF1) {
            return (DF1.format(Speed.mps_to_kph(speedMps)) + "kph");
        }
    }

    //
    // Parent
    //

    public interface Parent {
        /**
         * The threshold in m/s. V1 reloads it from the profile after a relevant cfg change.
         */
        float getAutoPauseSpeedMps();
    }

}
