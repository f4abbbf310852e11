/*
 * Runs an automatic running-speed calibration on a BLE device as a three-state machine (READY,
 * CALIBRATING, SENDING), and every event enters through dispatch. A start writes a default curve
 * and sets the activity type to running. After that, each device speed is compared with a
 * reference speed from a SpeedProvider, which is the phone GPS when none is given. The errors are
 * grouped by rounded km/h and averaged into a shifted curve, which is written back once a round
 * has enough samples. The device's answer to each written curve moves the machine between SENDING
 * and CALIBRATING until enough rounds pass, or until a disconnect, a failure, a timeout or a user
 * stop ends the session. All mutable state lives in one SharedState object that is also the lock,
 * and listeners hear of events through posts to the handler.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.timer.TickTimer;
import com.ralrevio.connector.capabilities.ActivityCalibration;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.RunCalibration;
import com.ralrevio.connector.capabilities.SpeedProvider;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.mam.MAM_Packet;
import com.ralrevio.connector.packets.mam.MAM_RunningData;
import com.ralrevio.connector.packets.txcp.TXCPR_GetActivityCalibrationPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_ResetActivityCalibrationPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_SetActivityCalibrationPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_SetActivityTypePacket;
import com.ralrevio.connector.util.math.Curve;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Accepts only the control-point characteristic. Commands go out through executeWriteCommand, and
 * their responses come back through processPacket, which turns them into state-machine events.
 */
public class RunCalib_Helper extends CharacteristicBase implements RunCalibration {

    private final Logger2 LOG = new Logger2("RunCalib_Helper");

    /**
     * Both the speed path and the revolution-packet path drop reference speeds below this or above
     * MAX_SPEED_KPH, so samples only come from 7 to 20 km/h inclusive.
     */
    private final static int MIN_SPEED_KPH = 7;

    private final static int MAX_SPEED_KPH = 20;

    private final static int MIN_ROUNDS = 2;                    // number of sent curves needed before success

    private final static int MIN_SAMPLES = 50;                  // speed samples needed before a new curve is sent

    private final static int MAX_REFERENCE_KPH = 20;

    /**
     * A reading 3001 ms away from the wall clock is skipped and one 3000 ms away is kept; the
     * check uses the absolute difference, so timestamps ahead of the clock are limited too.
     */
    private static final long STALE_SPEED_MS = 3000;

    private static final int RECENT_SAMPLE_COUNT = 5;

    /**
     * Only the SENDING state enforces this. The tick timer restarts on every state change, so each
     * SENDING phase gets its own 10 s window for the device to answer.
     */
    private static final long TIMEOUT_MS = 10000;

    /**
     * Written on start and used as the base whose C coefficient the first computed curve shifts; A
     * and B from here carry over into every later curve.
     */
    private static final Curve DEFAULT_CURVE = new Curve(310.3, -196.1, 33.3, 0.0);

    /**
     * Progress is logged only on ticks where the elapsed time is an exact multiple of 5000 ms.
     */
    private static final int LOG_INTERVAL_TICKS = 5;

    /**
     * A copy-on-write set, so callbacks posted to the handler can iterate while other threads add
     * or remove listeners; adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<RunCalibration.Listener> listeners = new CopyOnWriteArraySet<>();

    private final Context context;

    /**
     * Collects the speed errors for one rounded reference speed. A bucket counts toward the
     * average only once its filter yields a value.
     */
    private static class SpeedBucket {

        final com.ralrevio.connector.util.SampleFilter speedFilter = new com.ralrevio.connector.util.SampleFilter(50);

        final int speedKph; // KPH

        /**
         * The bucket's speed converted to m/s at construction.
         */
        final double referenceSpeed;

        SpeedBucket(int speedKph) {
            this.speedKph = speedKph;
            this.referenceSpeed = Speed.kphToMps(speedKph);
        }

        void addSample(double error) {
            speedFilter.add(error);
        }

        /**
         * Filtered offset of this bucket, or null when the filter has no result
         */
        Double getFiltered() {
            return speedFilter.getFiltered(20, RECENT_SAMPLE_COUNT, RECENT_SAMPLE_COUNT);
        }

    }

    /**
     * Per-start calibration data, created on user_start and discarded in finishCalibration.
     * curveIndex counts the computed curves that were written, not the default curve.
     */
    private static class CalibrationSession {

        final boolean usesInternalGps;

        public CalibrationSession(SpeedProvider speedProvider, boolean usesInternalGps) {
            this.speedProvider = speedProvider;
            this.usesInternalGps = usesInternalGps;
        }

        Curve curve; // Current sent curve

        Curve calibrationCurve; // new calib curve to be sent

        final SpeedProvider speedProvider;

        int curveIndex = 0;

        final Map<Integer, SpeedBucket> buckets = new TreeMap<>(); // key is the rounded kph

        /**
         * Counts the measurements since the last written curve. setCurve zeroes it, so each round
         * needs a fresh MIN_SAMPLES before the next write.
         */
        int samples = 0;

        void addMeasurement(Speed ref, Speed measured) {
            // This method is called for every new measurement
            final int speedKPH = (int) Math.round(ref.getKph());
            SpeedBucket bucket = buckets.get(speedKPH); // key is KPH
            if (bucket == null) {
                bucket = new SpeedBucket(speedKPH);
                buckets.put(speedKPH, bucket);
            }

            // The error is in km/h and is positive when the device reads faster than the reference.
            bucket.addSample(measured.getKph() - ref.getKph());
            // This counts every measurement across all buckets, not per bucket. The reference and
            // device speeds are kept for the getters and the progress notification.
            this.samples++;
            this.refSpeed = ref;
            this.measuredSpeed = measured;
        }

        /**
         * Called after a computed curve is written. The new curve becomes the base for the next
         * round, and the buckets start empty, so errors measured against the previous curve do not
         * enter the next average.
         */
        void setCurve(Curve calibrationCurve) {
            samples = 0;
            buckets.clear();
            this.curve = calibrationCurve;
            this.curveIndex++;
        }

        /**
         * Each written round is worth 50 points, and the current round adds up to 50 more in
         * proportion to samples over MIN_SAMPLES. With curveIndex 1 and 25 samples, 25*100/50 is
         * 50, halved to 25, giving 75; past 50 samples the round part stays at 50.
         */
        int getProgress() {
            int maxBucketSamples = Math.min(100, samples * 100 / MIN_SAMPLES);
            return curveIndex * 50 + maxBucketSamples * 50 / 100;
        }

        /**
         * Latest reference and device speeds from addMeasurement, plus the corrected speed from
         * processMamPacket; each stays null until its path first sets it.
         */
        public Speed refSpeed;
        public Speed measuredSpeed;
        public Speed correctedSpeed;
    }

    /**
     * rscm_speed carries the device speed as its only argument, and user_start carries the
     * SpeedProvider, or null for the internal GPS.
     */
    private static enum Event {
        user_start, user_stop, user_reset, timer_tick, rscm_speed,
        device_disconnected, send_calib_success, send_calib_failed
    }

    private static enum State {
        READY, CALIBRATING, SENDING
    }

    /**
     * Holds the state, session, last result and revolution counters. It is also the monitor for
     * the synchronized blocks in this class, so readers on other threads see consistent values.
     */
    private static class SharedState {
        State state = State.READY;
        CalibrationSession session;
        Result result;

        /**
         * The counters sit outside the session, so finishCalibration leaves them in place and a
         * later session continues from the same counters.
         */
        com.ralrevio.connector.util.RolloverCounter wheelCounter;
        com.ralrevio.connector.util.RolloverCounter crankCounter;
    }

    private final SharedState state = new SharedState();

    /**
     * Fires timer_tick once a second. setState starts it on leaving READY and stops it on
     * returning to READY.
     */
    private final TickTimer tickTimer = TickTimer.create(1000, "RunCalib_Helper", new Runnable() {
        @Override
        public void run() {
            dispatch(Event.timer_tick);
        }
    });

    /**
     * Returns the latest candidate curve, which rscm_speed recomputes on every accepted sample, so
     * it may not have been written to the device yet. It is null with no session or before any
     * bucket has a filtered value.
     */
    public Curve getCurve() {
        synchronized (state) {
            if (state.session != null) {
                return state.session.calibrationCurve;
            }
            return null;
        }
    }

    /**
     * These getters read session fields under the lock and return null when no calibration is
     * running.
     */
    @Override
    public Speed getReferenceSpeed() {
        synchronized (state) {
            if (state.session != null) {
                return state.session.refSpeed;
            }
            return null;
        }
    }

    @Override
    public Speed getMeasuredSpeed() {
        synchronized (state) {
            if (state.session != null) {
                return state.session.measuredSpeed;
            }
            return null;
        }
    }

    @Override
    public Speed getCorrectedSpeed() {
        synchronized (state) {
            if (state.session != null) {
                return state.session.correctedSpeed;
            }
            return null;
        }
    }

    @Override
    public Result getResult() {
        synchronized (state) {
            return state.result;
        }
    }

    @Override
    public int getProgress() {
        synchronized (state) {
            if (state.session != null) {
                return state.session.getProgress();
            }
            return -1;
        }
    }

    @Override
    public boolean isCalibrating() {
        synchronized (state) {
            return state.session != null;
        }
    }

    @Override
    protected void onEnabled() {
        super.onEnabled();
        // The capability is advertised only when that feature flag is enabled.
        if (com.ralrevio.connector.util.Features.isEnabled(3)) {
            addCapability(Capability.CapabilityType.RunCalibration);
        }
    }

    @Override
    public void processPacket(@NonNull Packet packet) {
        switch (packet.getType()) {
            // Both revolution packet types share one handler, which branches on the type again.
            case TXMAC_Packet: {
                processMamPacket(packet);
                break;
            }
            case MAM_Packet: {
                processMamPacket(packet);
                break;
            }
            case RSCM_Packet: {
                com.ralrevio.connector.packets.rscm.RSCM_Packet rscmPacket = (com.ralrevio.connector.packets.rscm.RSCM_Packet) packet;
                if (rscmPacket.hasSpeed()) {
                    double kph = rscmPacket.getSpeedKph();
                    // Zero or negative speeds never become events, so a stopped device adds no
                    // samples.
                    if (kph > 0) {
                        Speed speed = Speed.fromKph(kph);
                        dispatch(Event.rscm_speed, speed);
                    }
                } else {
                    LOG.error("processPacket rscmPacket has no speed");
                }
                break;
            }
            // The device's answer to a written curve is what moves SENDING forward; the write
            // call's own result was already checked in sendCalibration.
            case TXCPR_SetActivityCalibrationPacket: {
                if (((TXCPR_SetActivityCalibrationPacket) packet).isSuccess()) {
                    dispatch(Event.send_calib_success);
                } else {
                    dispatch(Event.send_calib_failed);
                }
                break;
            }
            case TXCPR_GetActivityCalibrationPacket: {
                TXCPR_GetActivityCalibrationPacket getPacket = (TXCPR_GetActivityCalibrationPacket) packet;

                // Responses for other activity types are dropped without notifying listeners.
                if (getPacket.getActivityType() == ActivityType.RUNNING) {
                    RunCalibrationValues calib = RunCalibrationValues.create(getPacket.getCalibrationData());
                    notifyGetCalibration(getPacket.isSuccess(), calib);
                }

                break;
            }
            case TXCPR_ResetActivityCalibrationPacket: {
                TXCPR_ResetActivityCalibrationPacket resetPacket = (TXCPR_ResetActivityCalibrationPacket) packet;

                if (resetPacket.getActivityType() == ActivityType.RUNNING) {
                    notifyResetCalibration(resetPacket.isSuccess());
                }

                break;
            }
        }
    }

    @Override
    public void addListener(RunCalibration.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(RunCalibration.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public Result startAutoCalibration() {
        LOG.debug("startAutoCalibration internal GPS speedProvider");
        // The cast makes the varargs call pass a one-element array holding null instead of a null
        // array, and handleReady reads that null as a request for the internal GPS.
        return dispatch(Event.user_start, (SpeedProvider) null);
    }

    @Override
    public Result startCalibrationWithSpeedProvider(SpeedProvider speedProvider) {
        LOG.debug("startAutoCalibration custom speedProvider");
        // A null provider here behaves the same as startAutoCalibration.
        return dispatch(Event.user_start, speedProvider);
    }

    @Override
    public Result resetCalibration() {
        LOG.debug("sendResetCalibration");
        // Goes through the state machine, so the reset is written only in READY; during a session
        // this returns BUSY.
        return dispatch(Event.user_reset);
    }

    @Override
    public Result readCalibration() {
        // Bypasses the state machine, so it can be sent during a session. The values arrive later
        // as a TXCPR_GetActivityCalibrationPacket and reach listeners through
        // notifyGetCalibration; the return value reflects only the write.
        BTLEQueueResult result = executeWriteCommand(TXCPR_GetActivityCalibrationPacket.encodeRequest(ActivityType.RUNNING, 0),
                Packet.Type.TXCPR_GetActivityCalibrationPacket);
        LOG.logResult(result.isSuccess(), "sendGetCalibration executeWriteCommand", result);
        return result.isSuccess() ? Result.SUCCESS : Result.CONNECTION_ERROR;
    }

    @Override
    public void stopAutoCalibration() {
        LOG.debug("stopAutoCalibration");
        // In READY the stop is only logged; otherwise the session ends with USER_CANCELLED.
        dispatch(Event.user_stop);
    }

    @Override
    protected void clearListeners() {
        listeners.clear();
    }

    public RunCalib_Helper(Context context, CharacteristicBase.BTLEConnection btleConnection, BTLECharacteristic.Type type) {
        super(btleConnection, type);

        // Fails at construction if the helper is wired to any other characteristic.
        if (type != BTLECharacteristic.Type.TICKRX_CONTROL_POINT) {
            throw new AssertionError("Unexpected characteristic " + type);
        }

        this.context = context;
    }

    @Override
    protected void onDisconnected() {
        super.onDisconnected();

        // A disconnect in CALIBRATING or SENDING ends the session with CONNECTION_ERROR and stops
        // the internal GPS if one was started.
        dispatch(Event.device_disconnected);
    }

    /**
     * Routes an event by the current state. Internal events return null, while user_start and
     * user_reset return SUCCESS, BUSY or CONNECTION_ERROR. The state is read under the lock, and
     * the handler then takes the lock on its own.
     */
    private RunCalibration.Result dispatch(Event event, Object... args) {
        final State currentState = getState();
        switch (currentState) {
            case CALIBRATING:
                return handleCalibrating(event, args);
            case READY:
                return handleReady(event, args);
            case SENDING:
                return handleSending(event, args);
            default:
                throw new AssertionError("Unexpected enum constant " + currentState);
        }
    }

    private RunCalibration.Result handleCalibrating(Event event, Object[] args) {
        switch (event) {
            case device_disconnected:
                finishCalibration(Result.CONNECTION_ERROR);
                return null;
            case send_calib_failed:
                logUnexpectedEvent(event);
                return null;
            case send_calib_success:
                logUnexpectedEvent(event);
                return null;
            case user_reset:
                logUnexpectedEvent(event);
                return Result.BUSY;
            case user_start:
                // Starting again while a session runs leaves the session untouched.
                return Result.BUSY;
            case user_stop:
                finishCalibration(Result.USER_CANCELLED);
                return null;
            case rscm_speed: synchronized (state) {
                CalibrationSession session = state.session;
                if (session == null) {
                    return null;
                }
                // The reference is read when the device speed arrives, which pairs it with
                // whatever the provider last reported.
                SpeedProvider.SpeedData refSpeedData = session.speedProvider.getSpeedData();

                if (refSpeedData == null) {
                    LOG.error("rscm_speed refSpeedData is null");
                    return null;
                }

                long timestamp = refSpeedData.getTimeMs();
                // For example, a reference 2500 ms old passes and one 3500 ms old is skipped
                // without counting as a sample.
                long staleSpeedMs = Math.abs(System.currentTimeMillis() - timestamp);
                if (staleSpeedMs > STALE_SPEED_MS) {
                    LOG.warn("rscm_speed refSpeedData is stale ", staleSpeedMs, "ms");
                    return null;
                }

                Speed refSpeed = refSpeedData.getSpeed();
                double refSpeedKPH = refSpeed.getKph();

                // The range check uses the reference speed, not the device speed, so the device
                // may read outside 7 to 20 km/h and still be sampled.
                if (refSpeedKPH < MIN_SPEED_KPH) {
                    LOG.warn("rscm_speed refSpeedKph too slow", refSpeedKPH);
                    return null;
                }

                if (refSpeedKPH > MAX_SPEED_KPH) {
                    LOG.warn("rscm_speed refSpeedKph too fast", refSpeedKPH);
                    return null;
                }

                Speed measuredSpeed = (Speed) args[0];

                session.addMeasurement(refSpeed, measuredSpeed);

                // Progress is posted before the curve is recomputed. correctedSpeed here is the
                // value from the last revolution packet and may still be null.
                notifyCalibrationProgress(session.getProgress(), refSpeed, measuredSpeed, session.correctedSpeed);

                // Recomputed from all buckets on every sample, replacing the previous candidate;
                // it stays null until some bucket's filter yields a value.
                session.calibrationCurve = applyAverageOffset(session.curve, session.buckets.values());

                // With MIN_SAMPLES at 50, the 50th accepted sample of a round triggers a write. If
                // no bucket has a filtered value yet, each later sample checks again.
                if (session.samples >= MIN_SAMPLES) {
                    if (session.calibrationCurve != null) {
                        if (sendCalibration(session.calibrationCurve)) {
                            LOG.debug("rscm_speed sendCalibration OK", session.calibrationCurve);
                            // setCurve runs only after a successful write, so the next round
                            // measures against the curve just sent and curveIndex counts it.
                            session.setCurve(session.calibrationCurve);
                            com.ralrevio.connector.util.report.CalibrationReport.reportCurve(context, session.calibrationCurve.getC());
                            notifyAutoCalibrationSent(RunCalibrationValues.create(session.calibrationCurve));
                            // SENDING now waits for the device's response, and speed samples are
                            // ignored until it arrives.
                            setState(State.SENDING);
                        } else {
                            LOG.warn("rscm_speed sendCalibration FAILED");
                            // A failed write ends the whole session rather than retrying.
                            finishCalibration(Result.CONNECTION_ERROR);
                        }
                    } else {
                        LOG.warn("rscm_speed insufficient data to create curve");
                    }
                }

                return null;
            }
            case timer_tick:
                // Unlike SENDING, this state has no timeout; it lasts until a round fills or a
                // stop, disconnect or write failure ends it.
                if (tickTimer.getElapsedMs() % (1000L * LOG_INTERVAL_TICKS) == 0) {
                    LOG.debug("Still", getState());
                }
                return null;
            default:
                throw new AssertionError("Unexpected enum constant " + event);
        }
    }

    private Result handleReady(Event event, Object[] args) {
        // The whole READY handler runs under the lock, including the writes in user_reset and
        // user_start.
        synchronized (state) {
            switch (event) {
                case device_disconnected:
                    logIgnoredEvent(event);
                    return null;
                case send_calib_failed:
                    logUnexpectedEvent(event);
                    return null;
                case send_calib_success:
                    logIgnoredEvent(event);
                    return null;
                case user_reset: {
                    final BTLEQueueResult btleQueueResult = executeWriteCommand(
                            TXCPR_ResetActivityCalibrationPacket.encodeRequest(ActivityType.RUNNING),
                            Packet.Type.TXCPR_ResetActivityCalibrationPacket);
                    if (btleQueueResult.isSuccess()) {
                        LOG.debug("user_reset executeWriteCommand OK");
                        return Result.SUCCESS;
                    } else {
                        LOG.warn("user_reset executeWriteCommand FAILED");
                        return Result.CONNECTION_ERROR;
                    }
                }
                // The default curve is written first, then the activity type. If either write
                // fails, this returns CONNECTION_ERROR and no session is created.
                case user_start:
                    // start from the default curve
                    if (sendCalibration(DEFAULT_CURVE)) {
                        if (sendSetActivityTypeRunning2()) {
                            LOG.debug("user_start sendCalibration(DEFAULT_CURVE) OK");
                            SpeedProvider speedProvider = (SpeedProvider) args[0];
                            if (speedProvider == null) {
                                // The internal GPS is started here and stopped in
                                // finishCalibration, which checks usesInternalGps before casting
                                // the provider back.
                                com.ralrevio.connector.GpsSpeedProvider internalGps = new com.ralrevio.connector.GpsSpeedProvider();
                                internalGps.start(context);
                                state.session = new CalibrationSession(internalGps, true);
                            } else {
                                state.session = new CalibrationSession(speedProvider, false);
                            }
                            notifyCalibrationStarted();
                            // Clearing the last result marks the new session as unfinished for
                            // getResult.
                            state.result = null;
                            // The default curve becomes the base, but setCurve is not called, so
                            // curveIndex stays 0 and the answer to this first write does not count
                            // as a round.
                            state.session.curve = DEFAULT_CURVE;
                            // SENDING waits for the device to accept the default curve; success
                            // then moves to CALIBRATING.
                            setState(State.SENDING);
                            return Result.SUCCESS;
                        } else {
                            LOG.warn("user_start sendSetActivityTypeRunning() FAILED");
                            return Result.CONNECTION_ERROR;
                        }
                    } else {
                        LOG.warn("user_start sendCalibration(DEFAULT_CURVE) FAILED");
                        return Result.CONNECTION_ERROR;

                    }
                case user_stop:
                    logIgnoredEvent(event);
                    return null;
                case timer_tick:
                    logUnexpectedEvent(event);
                    return null;
                case rscm_speed:
                    // Speed samples outside a session are discarded without logging.
                    return null;
                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }
    }

    private Result handleSending(Event event, Object[] args) {
        synchronized (state) {
            switch (event) {
                case device_disconnected:
                    finishCalibration(Result.CONNECTION_ERROR);
                    return null;
                case send_calib_failed:
                    finishCalibration(Result.DEVICE_ERROR);
                    return null;
                case send_calib_success:
                    // Worked through: the default curve is accepted at curveIndex 0 and the first
                    // computed one at 1, both below MIN_ROUNDS of 2, so each returns to
                    // CALIBRATING. The second computed curve raises curveIndex to 2, and its
                    // acceptance ends with SUCCESS.
                    if (state.session.curveIndex >= MIN_ROUNDS) {
                        finishCalibration(Result.SUCCESS);
                    } else {
                        setState(State.CALIBRATING);
                    }
                    return null;
                case user_reset:
                    logUnexpectedEvent(event);
                    return Result.BUSY;
                case user_start:
                    return Result.BUSY;
                case user_stop:
                    finishCalibration(Result.USER_CANCELLED);
                    return null;
                case timer_tick:
                    // Elapsed time restarts on each state change, so the limit covers only the
                    // wait for this one response: 10001 ms times out and 10000 does not.
                    long timeMS = tickTimer.getElapsedMs();
                    if (timeMS % (1000L * LOG_INTERVAL_TICKS) == 0) {
                        LOG.debug("Still", getState());
                    }
                    if (timeMS > TIMEOUT_MS) {
                        finishCalibration(Result.TIMEOUT);
                    }
                    return null;
                case rscm_speed:
                    // Samples that arrive while a curve is in flight are dropped rather than added
                    // to the freshly cleared buckets.
                    logIgnoredEvent(event);
                    return null;
                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }
    }

    private void logUnexpectedEvent(Event event) {
        LOG.warn("Unexpected event", event, "in state", getState());
    }

    private void logIgnoredEvent(Event event) {
        LOG.verbose("Ignoring event", event, "in state", getState());
    }

    private State getState() {
        synchronized (state) {
            return state.state;
        }
    }

    /**
     * Returns the previous state. Only a real change touches the timer, and any change into
     * CALIBRATING or SENDING restarts it from zero.
     */
    private State setState(State newState) {
        synchronized (state) {
            final State oldState = state.state;
            if (state.state != newState) {
                state.state = newState;
                LOG.debug("setState", oldState, ">>", newState);
                LOG.mark(newState.toString());
                if (newState == State.READY) {
                    tickTimer.stop();
                } else {
                    tickTimer.restart();
                }
            }
            return oldState;
        }
    }

    /**
     * Listeners and the report see the result before the session is cleared. Afterwards getResult
     * returns it, the session getters return null, and setState stops the timer.
     */
    private void finishCalibration(Result result) {
        LOG.verbose("goto_READY", result.name());
        notifyCalibrationStopped(result);
        com.ralrevio.connector.util.report.CalibrationReport.reportResult(context, result);
        synchronized (state) {
            state.result = result;
            if (state.session != null) {
                if (state.session.usesInternalGps) {
                    ((com.ralrevio.connector.GpsSpeedProvider) state.session.speedProvider).stop();
                }
            }
            state.session = null;
            setState(State.READY);
        }
    }

    /**
     * Encodes the curve through RunCalibrationValues and reports only whether the write succeeded;
     * the device's verdict comes later as send_calib_success or send_calib_failed.
     */
    private boolean sendCalibration(Curve curve) {
        LOG.debug("sendCalibration", curve);
        RunCalibrationValues values = RunCalibrationValues.create(curve);
        return executeWriteCommand(TXCPR_SetActivityCalibrationPacket.encodeRequest(ActivityType.RUNNING, 0, values.encode(0)),
                Packet.Type.TXCPR_SetActivityCalibrationPacket).isSuccess();
    }

    private boolean sendSetActivityTypeRunning2() {
        LOG.debug("sendSetActivityTypeRunning");
        return executeWriteCommand(TXCPR_SetActivityTypePacket.encodeRequest(ActivityType.RUNNING),
                Packet.Type.TXCPR_SetActivityTypePacket).isSuccess();
    }

    /**
     * Derives correctedSpeed from wheel and crank revolution counts by passing their ratio through
     * the candidate curve; it never adds calibration samples.
     */
    private void processMamPacket(Packet packet) {
        synchronized (state) {
            if (state.session == null) {
                // Not calibrating.
                return;
            }

            final long timestamp;
            final int wheelRevCount;
            final int crankRevCount;

            if (packet.getType().equals(Packet.Type.TXMAC_Packet)) {
                com.ralrevio.connector.packets.txmac.TXMAC_Packet TXM = (com.ralrevio.connector.packets.txmac.TXMAC_Packet) packet;
                timestamp = TXM.getTimeMs();
                wheelRevCount = TXM.getWheelRevs();
                crankRevCount = TXM.getCrankRevs();
            } else {
                MAM_Packet MAM = (MAM_Packet) packet;

                // MAM packets in other activity modes are skipped, while TXMAC packets have no
                // such check.
                if (MAM.getActivityType() != ActivityType.RUNNING) {
                    LOG.debug("process_MAM_Packet MAM not in running mode", MAM.getActivityType());
                    return; // ignore!
                }

                MAM_RunningData mamData = (MAM_RunningData) MAM.getData();
                timestamp = MAM.getTimeMs();
                wheelRevCount = mamData.getWheelRevs();
                crankRevCount = MAM.getCrankRevs();
            }

            // The same null, range and staleness checks as the rscm_speed path apply, and they run
            // before the counters, so packets without a usable reference do not advance them.
            SpeedProvider.SpeedData refSpeedData = state.session.speedProvider.getSpeedData();

            if (refSpeedData == null) {
                LOG.error("process_MAM_Packet refSpeedData is null");
                return;
            }

            Speed refSpeed = refSpeedData.getSpeed();
            double refSpeedKPH = refSpeed.getKph();

            if (refSpeedKPH < MIN_SPEED_KPH) {
                LOG.warn("process_MAM_Packet refSpeedKph too slow", refSpeedKPH);
                return;
            }

            if (refSpeedKPH > MAX_SPEED_KPH) {
                LOG.warn("process_MAM_Packet refSpeedKph too fast", refSpeedKPH);
                return;
            }

            long timeStampMs = refSpeedData.getTimeMs();

            long staleSpeedMs = Math.abs(System.currentTimeMillis() - timeStampMs);
            if (staleSpeedMs > STALE_SPEED_MS) {
                LOG.warn("process_MAM_Packet refSpeedData is stale ", staleSpeedMs, "ms");
                return;
            }

            // The first accepted packet only seeds the counters, with maximum values of 65535 for
            // the wheel and 255 for the crank, so no corrected speed exists until a second packet.
            if (state.wheelCounter == null) {
                // First packet: start the rollover counters
                state.wheelCounter = new com.ralrevio.connector.util.RolloverCounter(wheelRevCount, timestamp, 65536 - 1);
                state.crankCounter = new com.ralrevio.connector.util.RolloverCounter(crankRevCount, timestamp, 256 - 1);
            } else {
                state.wheelCounter.update(wheelRevCount, timestamp);
                state.crankCounter.update(crankRevCount, timestamp);

                double wheelRevs = state.wheelCounter.getValue();
                double crankRevs = state.crankCounter.getValue();

                // A zero crank count would divide by zero, and no curve exists until a bucket has
                // a filtered value, so both conditions gate the evaluation.
                if (crankRevs > 0 && state.session.calibrationCurve != null) { // must have session curve!
                    // For example, 2000 wheel revolutions over 1 crank revolution gives 2000 / 1 /
                    // 1000 = 2.0 as the curve input.
                    double silmutatedTestSpeed = wheelRevs / crankRevs / 1000.0;

                    double synthesizedSpeedKPH = state.session.calibrationCurve.evaluate(silmutatedTestSpeed);
                    state.session.correctedSpeed = Speed.fromKph(synthesizedSpeedKPH);
                }
            }
        }
    }

    /**
     * Each notify method checks for listeners on the calling thread, then delivers on the
     * handler's thread. The arguments are captured as finals, so reassigning session fields later
     * does not change a queued notification.
     */
    private void notifyCalibrationProgress(final int progress, final Speed refSpeed, final Speed measuredSpeed, final Speed correctedSpeed) {
        LOG.trace("notifyCalibrationProgress", progress, refSpeed, measuredSpeed, correctedSpeed);
        if (!listeners.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (RunCalibration.Listener listener : listeners) {
                        listener.onCalibrationProgress(progress, refSpeed, measuredSpeed, correctedSpeed);
                    }
                }
            });
        }
    }

    private void notifyResetCalibration(final boolean success) {
        LOG.trace("notifyResetCalibration", success);
        if (!listeners.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (RunCalibration.Listener listener : listeners) {
                        listener.onCalibrationReset(success);
                    }
                }
            });
        }
    }

    private void notifyCalibrationStarted() {
        LOG.trace("notifyCalibrationStarted");
        if (!listeners.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (RunCalibration.Listener listener : listeners) {
                        listener.onCalibrationStarted();
                    }
                }
            });
        }
    }

    private void notifyCalibrationStopped(final Result result) {
        LOG.trace("notifyCalibrationStopped", result);
        if (!listeners.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (RunCalibration.Listener listener : listeners) {
                        listener.onCalibrationStopped(result);
                    }
                }
            });
        }
    }

    private void notifyGetCalibration(final boolean success, final RunCalibrationValues calibration) {
        LOG.trace("notifyGetCalibration", success, calibration);
        if (!listeners.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (RunCalibration.Listener listener : listeners) {
                        listener.onCalibrationRead(success, calibration);
                    }
                }
            });
        }
    }

    private void notifyAutoCalibrationSent(final ActivityCalibration.CalibrationValues autoCalibration) {
        LOG.trace("notifyAutoCalibrationSent", autoCalibration);
        if (!listeners.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (RunCalibration.Listener listener : listeners) {
                        listener.onAutoCalibrationSent(autoCalibration);
                    }
                }
            });
        }
    }

    /**
     * Every valid bucket weighs the same, whatever its sample count. Offsets of 0.2 and 0.4 km/h
     * average to 0.3, so a C of 33.3 becomes 33.0. A and B are kept and D is always 0.
     */
    private static Curve applyAverageOffset(Curve currentCurve,
                                            Collection<SpeedBucket> speedBuckets) {
        // Buckets whose filter has no value yet are skipped. If none qualify, the result is null,
        // which the caller logs as insufficient data.
        List<SpeedBucket> validBuckets = toValidSamples(speedBuckets);
        if (!validBuckets.isEmpty()) {
            double total = 0;
            for (SpeedBucket bucket : validBuckets) {
                total += bucket.getFiltered();
            }
            double averageOffset = total / validBuckets.size();
            double a = currentCurve.getA();
            double b = currentCurve.getB();
            // A positive average error means the device reads fast, so C is lowered by that
            // amount.
            double c = currentCurve.getC() - averageOffset;
            double d = 0;
            return new Curve(a, b, c, d);
        } else {
            return null;
        }
    }

    /**
     * Keeps only buckets with a filtered value, in the TreeMap's ascending speed order. It calls
     * getFiltered once per bucket, and applyAverageOffset calls it again for the kept ones.
     */
    private static List<SpeedBucket> toValidSamples(Collection<SpeedBucket> collection) {
        final List<SpeedBucket> list = new ArrayList<>();
        for (SpeedBucket item : collection) {
            if (item.getFiltered() != null) {
                list.add(item);
            }
        }
        return list;
    }

}
