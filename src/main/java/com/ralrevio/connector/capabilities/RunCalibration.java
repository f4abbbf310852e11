package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Speed;

/**
 * Deprecated capability. Start calls return a Result straight away, but progress and the final
 * outcome come later through Listener, so callers need to handle both.
 */
@Deprecated
public interface RunCalibration extends Capability {

    /**
     * success() is true only for SUCCESS. BUSY, TIMEOUT and USER_CANCELLED all count as failure,
     * so callers that want to retry must check the value itself.
     */
    public enum Result {
        BUSY, CONNECTION_ERROR, DEVICE_ERROR, SUCCESS, TIMEOUT, USER_CANCELLED;
        public boolean success() {
            return this == SUCCESS;
        }
    }

    /**
     * One listener receives callbacks for the automatic procedure and for the one-shot get, send
     * and reset requests.
     */
    public interface Listener {

        /**
         * Radio calibration procedure has started.
         */
        public void onCalibrationStarted();

        /**
         * Radio calibration procedure has stopped.
         */
        public void onCalibrationStopped(Result result);

        /**
         * Calibration progress changed.
         *
         * @param progress       0-100%
         * @param currentSpeed   the current calibration factor applied (null if unknown)
         * @param referenceSpeed the reference speed (null if unknown)
         * @param calibratedSpeed a 'calibrated' TSS speed if calibration factor applied (null if unknown)
         */
        public void onCalibrationProgress(int progress, Speed currentSpeed, Speed referenceSpeed, Speed calibratedSpeed);

        /**
         * The result of a getCalibration()
         *
         * @param data    the calibration data (null iff success == false)
         */
        public void onGetCalibration(boolean success, ActivityControl.CalibrationData data);

        /**
         * The result of a sendCalibration(...)
         */
        public void onCalibrationSent(ActivityControl.CalibrationData data);

        /**
         * The result of a resetCalibration()
         */
        public void onResetCalibration(boolean success);
    }

    /**
     * Register before starting calibration. A failed start reports DEVICE_ERROR through
     * onCalibrationStopped at once, so a listener added afterwards misses it.
     */
    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    //
    // API
    //

    /**
     * If busy will always return false.
     *
     * @return true iff an automatic radio calibration procedure is currently running.
     */
    public boolean isCalibrating();

    /**
     * If failed to start calibration with external speed provider then will immediately call onCalibrationStopped(DEVICE_ERROR).
     * <p/>
     * If successfully started, return DEVICE_ERROR iff already calibrating.
     *
     * @return [busy, connection_error, device_error, success]
     */
    public Result startAutoCalibration(SpeedProvider speedProvider);

    /**
     * If failed to start calibration with internal speed provider then will immediately call onCalibrationStopped(DEVICE_ERROR).
     * <p/>
     * If successfully started, return DEVICE_ERROR iff already calibrating.
     *
     * @return [busy, connection_error, device_error, success]
     */
    public Result startAutoCalibration();

    /**
     * Thread safe means to stop the calibration procedure.
     * <p/>
     * If successfully stopped, will call onCalibrationStopped(USER_CANCELLED).
     * If not currently calibrating then will do nothing.
     */
    public void stopAutoCalibration();

    /**
     * Return the current progress [0-100]%
     * <p/>
     * Returns 0 IFF is not calibrating.
     */
    public int getProgress();

    /**
     * Return the last 'current' speed provided to the calibration procedure.
     * This is the speed obtained from a connected speed/cadence bike speed/cadence sensor (CSC).
     * <p/>
     * Returns null IFF is not calibration (or if the calibration procedure was started
     * using an external SpeedProvider).
     *
     * @return the last current speed of the bike-mounted speed sensor
     */
    public Speed getLastCurrentSpeed();

    /**
     * Return the last 'reference' speed provided to the calibration procedure.
     * This is the speed obtained from a connected perfect HR sensor if available, else from a
     * foot pod.
     * <p/>
     * Returns null IFF is not calibrating (or if the calibration procedure was stated
     * using an external SpeedProvider).
     *
     * @return the last reference speed reading
     */
    public Speed getLastReferenceSpeed();

    /**
     * Return 'calibrated' speed provider with the last calibration factor reported for the device.
     * <p/>
     * Returns null IFF have not received a calibration factor or not calibrating.
     *
     * @return the last reported speed from the device whilst calibrating
     */
    public Speed getLastCalibratedSpeed();

    /**
     * Return the result of the last completed calibration procedure.
     * <p/>
     * Returns null IFF is not currently calibrating (or have yet to calibrate).
     */
    public Result getLastCalibrationResult();

    //
    // New...
    //

    public Result sendResetCalibration();

    /**
     * Like sendResetCalibration, this returns a Result rather than the calibration data.
     */
    public Result sendGetCalibration();
}
