/*
 * Turns a running sensor's motion packets into step rate, average jerk per step, ground contact
 * time and vertical oscillation, and can also turn them into a smoothness score. Running MAM
 * packets are repacked as TXMAC packets, so both kinds go through process_TXMAC_Packet, which
 * diffs each packet against the one before it using counters that wrap at 8, 16 or 24 bits. All
 * mutable state sits in one MustLock object, guarded by synchronized(lock), while listener
 * callbacks are posted to mCallbackHandler. Smoothness needs a SpeedProvider from
 * enableSmoothness: either one the caller passes in, or a GpsConnector that this helper starts and
 * later stops.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.RunMotion;
import com.ralrevio.connector.capabilities.RunSmoothness;
import com.ralrevio.connector.capabilities.SpeedProvider;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.mam.MAM_Packet;
import com.ralrevio.connector.packets.mam.MAM_RunningInfo;
import com.ralrevio.connector.packets.txmac.TXMAC_Packet;
import com.ralrevio.connector.util.WFTimestamp3;
import com.ralrevio.connector.util.location.GpsConnector;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Running Motion & Smoothness Characteristic Helper
 */
public class MAM_Helper extends CharacteristicHelper implements RunMotion, RunSmoothness {

    /**
     * Largest gap, in ms, allowed between the motion data time and the speed sample time, as
     * measured by TimePeriod.betweenMilliseconds; if the gap is bigger, process_smoothness skips
     * the update.
     */
    private static final long MAX_TIMEDELTA_MS = 10000;

    private final Context mContext;

    /**
     * Both the monitor and the container for all mutable state; every field of it must be read or
     * written inside synchronized(lock).
     */
    private final MustLock lock = new MustLock();

    /**
     * Copy-on-write sets let add and remove run on any thread while posted runnables iterate them;
     * adding the same listener twice keeps a single entry.
     */
    private final CopyOnWriteArraySet<RunMotion.Listener> 
        mRunMotionListeners = new CopyOnWriteArraySet<RunMotion.Listener>();
    
    private final CopyOnWriteArraySet<RunSmoothness.Listener> 
        mRunSmoothnessListeners = new CopyOnWriteArraySet<RunSmoothness.Listener>();

    public MAM_Helper(Context context, CharacteristicHelper.Observer observer) {
        super(observer, "MAM_Helper");

        mContext = context;
    }

    // //////////////////////////////////////////////////////////////
    // RunMotion
    // //////////////////////////////////////////////////////////////
    
    @Override
    public void addListener(RunMotion.Listener listener) {
        mRunMotionListeners.add(listener);
    }

    @Override
    public void removeListener(RunMotion.Listener listener) {
        mRunMotionListeners.remove(listener);
    }

    @Override
    public void resetRunMotionData() {
        // After this, the next packet only seeds the timestamp accumulator and lastPacket, and
        // data appears from the packet after that; runSmoothnessData and the speed provider are
        // left as they are.
        synchronized (lock) {
            lock.accumMotionCount = 0;
            lock.deviceTimeAccumulator = null;
            lock.lastPacket = null;
            lock.runMotionData = null;
        }

        // Nothing is posted when no one listens.
        if (mRunMotionListeners.isEmpty()) return;
        
        // Listeners are called on the callback handler's thread, not on the thread that asked for
        // the reset.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RunMotion.Listener listener : mRunMotionListeners) {
                    listener.onRunMotionDataReset();
                }
            }
        });
    }

    private void notifyRunMotionData(final RunMotion.Data data) {
        if (mRunMotionListeners.isEmpty()) return;
        
        // Listeners get the same object that is stored in lock.runMotionData, so getRunMotionData
        // and the callback return identical data.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RunMotion.Listener listener : mRunMotionListeners) {
                    listener.onRunMotionData(data);
                }
            }
        });
    }

    private void notifyRunSmoothnessData(final RunSmoothness.Data data) {
        if (mRunSmoothnessListeners.isEmpty()) return;
        
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RunSmoothness.Listener listener : mRunSmoothnessListeners) {
                    listener.onRunSmoothnessData(data);
                }
            }
        });
    }

    // //////////////////////////////////////////////////////////////
    // RunSmoothness
    // //////////////////////////////////////////////////////////////

    @Override
    public void addListener(RunSmoothness.Listener listener) {
        mRunSmoothnessListeners.add(listener);
    }

    @Override
    public void removeListener(RunSmoothness.Listener listener) {
        mRunSmoothnessListeners.remove(listener);
    }

    @Override
    public RunMotion.Data getRunMotionData() {
        synchronized (lock) {
            return lock.runMotionData;
        }
    }

    @Override
    public RunSmoothness.Data getRunSmoothnessData() {
        synchronized (lock) {
            return lock.runSmoothnessData;
        }
    }

    @Override
    public void enableSmoothness() {
        synchronized (lock) {
            // Keeps a GPS provider that is already running instead of restarting it; a custom
            // provider, or no provider, is replaced by a new internal one.
            if ((lock.speedProvider != null) && lock.speedProviderInternal) {
                Log.d(TAG, "enableSmoothness internal gpsSpeedProvider already setup");
                return;
            }

            // Runs while still holding lock; that is allowed because Java monitors are reentrant.
            enableSmoothness(null);
        }
    }

    @Override
    public void enableSmoothness(SpeedProvider speedProvider) {
        Log.d(TAG, "enableSmoothness", speedProvider != null ? "custom" : "internal");

        synchronized (lock) {
            // Stops any internal GpsConnector before the provider reference is overwritten; a
            // custom provider is never stopped here.
            releaseSpeedProvider();
            if (speedProvider == null) {
                GpsConnector gpsConnector = new GpsConnector();
                gpsConnector.start(mContext, null);
                lock.speedProvider = gpsConnector;
                lock.speedProviderInternal = true;
            } else {
                lock.speedProvider = speedProvider;
                lock.speedProviderInternal = false;
            }
        }
    }

    @Override
    public void disableSmoothness() {
        Log.d(TAG, "disableSmoothness");
        // releaseSpeedProvider takes the lock itself; the provider is then cleared in a second,
        // separate locked section.
        releaseSpeedProvider();
        synchronized (lock) {
            lock.speedProvider = null;
            lock.speedProviderInternal = false;
        }
    }

    @Override
    public boolean isSmoothnessEnables() {
        synchronized (lock) {
            // True for any provider, internal or custom.
            return lock.speedProvider != null;
        }
    }

    // //////////////////////////////////////////////////////////////
    // CharacteristicHelper
    // //////////////////////////////////////////////////////////////

    @Override
    public void processPacket(Packet packet) {
        // Any other packet type is ignored.
        switch (packet.getPacketType()) {
            case Packet.PacketType.TXMAC_Packet:
                process_TXMAC_Packet((TXMAC_Packet) packet);
                break;

            case Packet.PacketType.MAM_Packet:
                process_MAM_Packet((MAM_Packet) packet);
                break;

            default:
                break;
        }
    }

    @Override
    protected void clearListeners() {
        mRunMotionListeners.clear();
        mRunSmoothnessListeners.clear();
        // Stops an internal GPS provider and drops it; a custom provider stays set, so smoothness
        // remains enabled with it.
        releaseSpeedProvider();
        synchronized (lock) {
            if (lock.speedProviderInternal) {
                lock.speedProvider = null;
                lock.speedProviderInternal = false;
            }
        }
    }

    // //////////////////////////////////////////////////////////////
    // Private
    // //////////////////////////////////////////////////////////////

    private void process_MAM_Packet(MAM_Packet packet) {
        ActivityType activityType = packet.getActivityType();
        if (activityType == null) {
            return;
        }

        // Only running activity is handled; other activity types are dropped silently.
        switch (activityType) {
            case RUNNING:
                process_MAM_Packet_Running(packet);
                break;
            default:
                break;
        }
    }

    private void process_MAM_Packet_Running(MAM_Packet packet) {
        // Both the motion count and the accumulated jerk are needed; a packet missing either is
        // logged and dropped.
        if (!packet.hasMotionCountInfo()) {
            Log.e(TAG, "process_MAM_Packet_Running no motion count info");
            return;
        }

        MAM_RunningInfo runningInfo = (MAM_RunningInfo) packet.getActivityInfo();
        if ((runningInfo == null) || !runningInfo.hasAccumJerk()) {
            Log.e(TAG, "process_MAM_Packet_Running no jerk info");
            return;
        }

        long timeMs = packet.getTimeMs();
        long upTimeMs = packet.getUpTimeMs();

        int ma_x = runningInfo.getAccumSquaredJerkX();
        int ma_y = runningInfo.getAccumSquaredJerkY();
        int ma_z = runningInfo.getAccumSquaredJerkZ();
        int motionCount = packet.getMotionCount();
        int motionCountTime = packet.getLastMotionEventTime_1024s();

        Integer gct = null;
        if (runningInfo.hasAccumGroundContactTimeMs()) {
            gct = runningInfo.getAccumGroundContactTimeMs();
        }
        // Cadence is passed as null, so the repacked packet carries no cadence.
        Integer cadence = null;
        Integer verticalOscillation = null;
        if (runningInfo.hasAccumVerticalOscillation()) {
            verticalOscillation = runningInfo.getAccumVerticalOscillationMm();
        }
        // Repacking lets MAM and TXMAC input share one differencing path, so lastPacket may come
        // from either source.
        TXMAC_Packet txmac_stats_packet = new TXMAC_Packet(timeMs, upTimeMs, ma_x, ma_y, ma_z, motionCount, motionCountTime,
                gct, cadence, verticalOscillation);
        process_TXMAC_Packet(txmac_stats_packet);
    }

    private void process_TXMAC_Packet(TXMAC_Packet packet) {
        synchronized (lock) {
            long deviceTimeMs = packet.getTimeMs();

            // The first packet after creation or reset seeds the accumulator with its 1/1024 s
            // motion time and its device time.
            if (lock.deviceTimeAccumulator == null) {
                lock.deviceTimeAccumulator = new WFTimestamp3(64 * 1000, 1024, "MAM_Helper");
                lock.deviceTimeAccumulator.updateTimestamp(packet.getMotionCountTime1024(), deviceTimeMs);
            }

            // Deltas need two samples, so the first packet only becomes the baseline and produces
            // no data.
            if (lock.lastPacket != null) {
                lock.deviceTimeAccumulator.updateTimestamp(packet.getMotionCountTime1024(), deviceTimeMs);
                TimeInstant motionDeviceTime = TimeInstant.fromMs(lock.deviceTimeAccumulator.getCurrentDeviceTimeMs());

                // The masks undo counter rollover: a motion count of 3 after 250 gives (3 - 250) &
                // 0xff = 9 steps.
                int deltaMotionCount = UINT8_WRAPPED_SUBTRACT(packet.getMotionCount(), lock.lastPacket.getMotionCount());
                // Same rule for the 24-bit jerk sums: 0x000010 after 0xFFFFF0 gives 0x20, which is
                // 32.
                int deltaX = UINT24_WRAPPED_SUBTRACT(packet.getMa_x(), lock.lastPacket.getMa_x());
                int deltaY = UINT24_WRAPPED_SUBTRACT(packet.getMa_y(), lock.lastPacket.getMa_y());
                int deltaZ = UINT24_WRAPPED_SUBTRACT(packet.getMa_z(), lock.lastPacket.getMa_z());

                // Running step total since the last reset, stored in the data as the motion count.
                lock.accumMotionCount += deltaMotionCount;

                // save computed stepRate and power
                Rate stepRate = Rate.ZERO;
                // The time step comes from the accumulator's last update rather than from packet
                // times; zero or a negative value leaves the rate at Rate.ZERO.
                double lastDeviceTimeDelta = lock.deviceTimeAccumulator.getLastDeviceTimeDeltaMs();
                if (lastDeviceTimeDelta > 0) {
                    // Steps per minute, for example 3 steps over 1000 ms gives 60000 * 3 / 1000 =
                    // 180.
                    double c = 60 * 1000.0 * deltaMotionCount / lastDeviceTimeDelta;
                    stepRate = Rate.fromEventsPerMinute(c);
                }

                // -1 marks a packet with no new steps. If these values reach calculateSmoothness
                // with a valid speed, sqrt(-3) gives NaN, the > 0 check fails and no smoothness is
                // produced.
                double dX = -1;
                double dY = -1;
                double dZ = -1;

                if (deltaMotionCount > 0) {
                    // Average rise in the squared-jerk sum per step, for each axis.
                    dX = deltaX / (double) deltaMotionCount;
                    dY = deltaY / (double) deltaMotionCount;
                    dZ = deltaZ / (double) deltaMotionCount;
                }

                // save computed gct
                TimePeriod gct = null;
                if (deltaMotionCount > 0) {
                    if (packet.hasGct() && lock.lastPacket.hasGct()) {
                        // Average contact time per step, for example 1200 to 1800 over 3 steps
                        // gives 600 / 3 = 200 ms; the long cast drops any fraction.
                        double gctDeltaAvgMs = (double) UINT16_WRAPPED_SUBTRACT(packet.getGctMs(), lock.lastPacket.getGctMs()) / deltaMotionCount;
                        gct = TimePeriod.fromMilliseconds((long) gctDeltaAvgMs);
                    }
                }

                // save computed verticalOsciallation
                Distance verticalOsciallation = null;
                if (deltaMotionCount > 0) {
                    if (packet.hasVerticalOsc() && lock.lastPacket.hasVerticalOsc()) {
                        // Average per step in millimetres, with the fraction kept: 30 mm over 4
                        // steps gives 7.5 mm.
                        double voDeltaAvgMm = (double) UINT16_WRAPPED_SUBTRACT(packet.getVerticalOsc(), lock.lastPacket.getVerticalOsc()) / deltaMotionCount;
                        verticalOsciallation = Distance.fromMillimeters(voDeltaAvgMm);
                    }
                }

                // The stored time is the packet's device time, which process_smoothness compares
                // with the speed sample's time.
                lock.runMotionData = new RunMotionData(deviceTimeMs, motionDeviceTime, lock.accumMotionCount, stepRate, dX, dY, dZ,
                        gct, verticalOsciallation);

                // Both capabilities are registered each time motion data is produced, even when no
                // speed provider is set.
                registerCapability(Capability.CapabilityType.RunMotion);
                registerCapability(Capability.CapabilityType.RunSmoothness);
                notifyRunMotionData(lock.runMotionData);

                // Runs after the motion notification and uses the runMotionData just built, while
                // still holding the lock.
                process_smoothness();
            }

            // Runs for every packet, including the first one, so the next packet always diffs
            // against this one.
            lock.lastPacket = packet;
        }
    }

    private void process_smoothness() {
        synchronized (lock) {
            // Guards against a call that comes before any motion data exists.
            if (lock.runMotionData == null) {
                Log.w(TAG, "process_smoothness cannot calculate smoothness, no runMotionData");
                return;
            }
            // Smoothness is turned off: no provider is set.
            if (lock.speedProvider == null) {
                return;
            }
            SpeedProvider.Data speedData = lock.speedProvider.getSpeedData();
            if (speedData == null) {
                Log.w(TAG, "process_smoothness cannot calculate smoothness, no speedData");
                return;
            }

            long runMotionTime = lock.runMotionData.getTimeMs();
            long speedDataTime = speedData.getTimeMs();

            TimePeriod delta = TimePeriod.betweenMilliseconds(runMotionTime, speedDataTime);
            // Motion and speed samples more than 10 s apart are not paired.
            if (delta.asMilliseconds() > MAX_TIMEDELTA_MS) {
                Log.w(TAG, "process_smoothness cannot calculate smoothness, runMotionData & speedData are too far apart. run="
                        + runMotionTime, "speedData=" + speedDataTime, "delta=" + delta);
                return;
            }

            // The per-step jerk averages of the three axes are combined with the current speed
            // into one score.
            double smoothness = RunSmoothnessCalculator.calculateSmoothness(lock.runMotionData.getMotionPowerX(),
                    lock.runMotionData.getMotionPowerY(), lock.runMotionData.getMotionPowerZ(), speedData.getSpeedMps());

            // A result of -1 (speed outside 1.5 to 9 m/s), or NaN, is not above zero, so the last
            // smoothness data stays as it is and nobody is notified.
            if (smoothness > 0) {
                int color = RunSmoothnessCalculator.colorForSmoothness(smoothness);
                lock.runSmoothnessData = new RunSmoothnessData(runMotionTime, smoothness, color, lock.runMotionData);

                notifyRunSmoothnessData(lock.runSmoothnessData);
            }
        }
    }

    private void releaseSpeedProvider() {
        synchronized (lock) {
            // Only a provider this helper created is cast to GpsConnector and stopped; the flag
            // makes the cast hold.
            if ((lock.speedProvider != null) && lock.speedProviderInternal) {
                // Release the GPS
                ((GpsConnector) lock.speedProvider).stop();
            }
        }
    }

    /**
     * Wrapped difference of two 16-bit counters, always in 0 to 65535.
     */
    private static int UINT16_WRAPPED_SUBTRACT(int a, int b) {
        return (a - b) & 0xffff;
    }

    /**
     * Wrapped difference of two 24-bit counters, always in 0 to 16777215.
     */
    private static int UINT24_WRAPPED_SUBTRACT(int a, int b) {
        return (a - b) & 0xffffff;
    }

    /**
     * Wrapped difference of two 8-bit counters, always in 0 to 255.
     */
    private static int UINT8_WRAPPED_SUBTRACT(int a, int b) {
        return (a - b) & 0xff;
    }

    // //////////////////////////////////////////////////////////////
    // Locked Data - Must be accessed within synchronized(lock)
    // //////////////////////////////////////////////////////////////

    private static final class MustLock {

        /**
         * Latest motion result, or null after a reset and until two packets have arrived.
         */
        RunMotion.Data runMotionData;
        
        /**
         * Latest smoothness result; a reset does not clear it.
         */
        RunSmoothness.Data runSmoothnessData;

        /**
         * Turns the 1/1024 s motion-event times into device milliseconds; null until the first
         * packet.
         */
        WFTimestamp3 deviceTimeAccumulator;

        /**
         * Steps added up from the wrapped deltas since the last reset.
         */
        int accumMotionCount;
        
        /**
         * The baseline for the next set of deltas; null means the next packet only seeds it.
         */
        TXMAC_Packet lastPacket;

        SpeedProvider speedProvider; // used by enableSmoothness

        /**
         * Decides whether releaseSpeedProvider may stop the provider and whether clearListeners
         * drops it.
         */
        boolean speedProviderInternal; // true if the provider was created by this helper
    }

    /**
     * Holds one motion result; every field is final and is set once in the constructor.
     */
    private static class RunMotionData extends CapabilityData implements RunMotion.Data {

        private final TimeInstant mMotionDeviceTime;
        private final long mMotionCount;

        private final Rate mStepRate;

        /**
         * Average squared-jerk rise per step on each axis, or -1 when the packet added no steps.
         */
        private final double mMotionPowerX;
        private final double mMotionPowerY;
        private final double mMotionPowerZ;

        /**
         * Null when there were no new steps or when either packet lacked the value.
         */
        private final TimePeriod mAvgGroundContactTime;
        private final Distance mAvgVerticalOscillation;

        public RunMotionData(long timeMs, TimeInstant motionDeviceTime, long motionCount, Rate stepRate, double motionPowerX,
                double motionPowerY, double motionPowerZ, TimePeriod gct, Distance verticalOscillation) {
            super(timeMs);

            mMotionDeviceTime = motionDeviceTime;
            mMotionCount = motionCount;
            mStepRate = stepRate;
            mMotionPowerX = motionPowerX;
            mMotionPowerY = motionPowerY;
            mMotionPowerZ = motionPowerZ;
            mAvgGroundContactTime = gct;
            mAvgVerticalOscillation = verticalOscillation;
        }

        @Override
        public TimePeriod getAvgGroundContactTime() {
            return mAvgGroundContactTime;
        }

        @Override
        public Distance getAvgVerticalOscillation() {
            return mAvgVerticalOscillation;
        }

        @Override
        public long getMotionCount() {
            return mMotionCount;
        }

        @Override
        public TimeInstant getMotionDeviceTime() {
            return mMotionDeviceTime;
        }

        @Override
        public double getMotionPowerX() {
            return mMotionPowerX;
        }

        @Override
        public double getMotionPowerY() {
            return mMotionPowerY;
        }

        @Override
        public double getMotionPowerZ() {
            return mMotionPowerZ;
        }

        @Override
        public Rate getStepRate() {
            return mStepRate;
        }

        @Override
        public String toString() {
            return "RunMotionData [gct=" + mAvgGroundContactTime + " vertOcs=" + mAvgVerticalOscillation + " devTime=" + mMotionDeviceTime + " motionCount=" + mMotionCount + " x="
                    + mMotionPowerX + " y=" + mMotionPowerY + " z=" + mMotionPowerZ + " stepRate=" + mStepRate + "]";
        }
    }
    
    /**
     * Holds one smoothness result together with the motion data it was computed from, both stamped
     * with the same time.
     */
    private static class RunSmoothnessData extends CapabilityData implements RunSmoothness.Data {
        
        private final double smoothness;
        
        /**
         * An Android color int from colorForSmoothness.
         */
        private final int color;
        
        private final RunMotion.Data runMotionData;
        
        public RunSmoothnessData(long timeMs, double smoothness, int color, RunMotion.Data runMotionData) {
            super(timeMs);
            this.smoothness = smoothness;
            this.color = color;
            this.runMotionData = runMotionData;
        }

        @Override
        public double getSmoothness() {
            return smoothness;
        }
        
        @Override
        public int getColor() {
            return color;
        }
        
        @Override
        public RunMotion.Data getRunMotionData() {
            return runMotionData;
        }
        
        @Override
        public String toString() {
            return "RunSmoothnessData [smoothness=" + smoothness + ", color=" + color + "]";
        }
    }

}
