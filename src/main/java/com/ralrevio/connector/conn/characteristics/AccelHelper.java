/*
 * Holds the latest accelerometer sample, both with and without gravity, and passes each new sample
 * to listeners. Samples arrive only through onAccelerometerChanged, which stores them under the
 * lock, notifies listeners and registers the Accelerometer capability on the first sample. Readers
 * either get a Data snapshot or copy three floats into their own array. V2 listeners are called at
 * once on the caller's thread and legacy listeners through mCallbackHandler. Instances built as
 * primary also feed a static listener set shared by every instance.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.connector.capabilities.Accelerometer;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.packets.Packet;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccelHelper extends CharacteristicHelper implements Accelerometer {

    /**
     * Shared by all instances, but only instances constructed with isPrimary true send samples to
     * it; callers manage it through the static add and remove methods.
     */
    private static final CopyOnWriteArraySet<ListenerV2> sPrimaryListeners = new CopyOnWriteArraySet<>();

    //-------------------------------------------------------------------------------
    // Implementation

    private final boolean mIsPrimary;

    @Deprecated
    private final Set<Listener> mListeners = new CopyOnWriteArraySet<>();
    private final Set<ListenerV2> mListenersV2 = new CopyOnWriteArraySet<>();

    //
    // MUST LOCK (lock) when accessing
    //

    private static class MustLock {
        /**
         * Both arrays stay null until the first sample. They are the caller's arrays, kept by
         * reference and not copied, and readers use indexes 0 to 2 as x, y and z.
         */
        float[] accelWithGravity;
        float[] accelNoGravity;
        /**
         * upTimeNs is the timestamp passed in with the sample; timeMs comes from
         * TimeInstant.nowMs() when the sample is stored.
         */
        long upTimeNs;
        long timeMs;
    }

    private final MustLock lock = new MustLock();

    public AccelHelper(Observer observer, boolean isPrimary) {
        super(observer, "AccelHelper");
        mIsPrimary = isPrimary;
    }

    @Deprecated
    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void addListener(ListenerV2 listener) {
        mListenersV2.add(listener);
    }

    @Override
    public Data getAccelerometerData() {
        synchronized (lock) {
            if (lock.accelWithGravity != null && lock.accelNoGravity != null) {
                // The snapshot shares the stored arrays rather than copying them; null is returned
                // until both arrays have been set.
                return new AccelerometerData(lock.timeMs, lock.accelWithGravity, lock.accelNoGravity, lock.upTimeNs);
            }
            return null;
        }
    }

    @Override
    public long getAccelerometerDataNoGravity(float[] dst) {
        // Returns 0 for a destination that is not exactly three long and when no sample exists
        // yet; otherwise it copies x, y, z into dst and returns the stored upTimeNs.
        if (dst.length != 3)
            return 0;

        synchronized (lock) {
            if (lock.accelNoGravity == null)
                return 0;

            System.arraycopy(lock.accelNoGravity, 0, dst, 0, 3);
            return lock.upTimeNs;
        }
    }

    @Override
    public long getAccelerometerDataWithGravity(float[] dst) {
        // Same contract as the no-gravity variant, but reads the with-gravity array.
        if (dst.length != 3)
            return 0;

        synchronized (lock) {
            if (lock.accelWithGravity == null)
                return 0;

            System.arraycopy(lock.accelWithGravity, 0, dst, 0, 3);
            return lock.upTimeNs;
        }
    }

    /**
     * Does nothing, because accelerometer data reaches this helper only through
     * onAccelerometerChanged.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    public void onAccelerometerChanged(float[] withGravity, float[] noGravity, long upTimeNs) {
        synchronized (lock) {
            // Checked before the overwrite so that registerCapability runs for the first sample
            // only.
            boolean wasUnset = lock.accelWithGravity == null;

            lock.accelWithGravity = withGravity;
            lock.accelNoGravity = noGravity;
            lock.upTimeNs = upTimeNs;
            lock.timeMs = TimeInstant.nowMs();

            // Listeners are notified while the lock is held; the nested getAccelerometerData call
            // enters the same monitor again, which Java allows.
            notifyAccelerometerData(lock.timeMs, withGravity, noGravity, upTimeNs);

            if (wasUnset)
                registerCapability(Capability.CapabilityType.Accelerometer);
        }
    }

    @Deprecated
    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void removeListener(ListenerV2 listener) {
        mListenersV2.remove(listener);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
        mListenersV2.clear();
    }

    /**
     * V2 and primary listeners get the raw values on the calling thread. Legacy listeners share
     * one Data snapshot posted to mCallbackHandler, which is built only when at least one of them
     * is registered.
     */
    private void notifyAccelerometerData(final long timeMs, final float[] withGravity, final float[] noGravity, final long upTimeNs) {
        for (ListenerV2 listener : mListenersV2)
            listener.onAccelerometerData(timeMs, withGravity, noGravity, upTimeNs);

        if (mIsPrimary) {
            for (ListenerV2 listener : sPrimaryListeners)
                listener.onAccelerometerData(timeMs, withGravity, noGravity, upTimeNs);
        }

        if (!mListeners.isEmpty()) {
            final Data data = getAccelerometerData();

            if (data != null) {
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : mListeners)
                            listener.onAccelerometerData(data);
                    }
                });
            }
        }
    }

    /**
     * Wraps the two arrays by reference; each getter picks the with-gravity or no-gravity array
     * and reads index 0, 1 or 2.
     */
    private static class AccelerometerData extends CapabilityData implements Data {
        final float[] accelWithGravity;
        final float[] accelNoGravity;
        final long timeNs;

        AccelerometerData(long timeMs, float[] accelWithGravity, float[] accelNoGravity, long timeNs) {
            super(timeMs);
            this.accelWithGravity = accelWithGravity;
            this.accelNoGravity = accelNoGravity;
            this.timeNs = timeNs;
        }

        @Override
        public float getAccelerationX(boolean withGravity) {
            if (withGravity)
                return accelWithGravity[0];
            else
                return accelNoGravity[0];
        }

        @Override
        public float getAccelerationY(boolean withGravity) {
            if (withGravity)
                return accelWithGravity[1];
            else
                return accelNoGravity[1];
        }

        @Override
        public float getAccelerationZ(boolean withGravity) {
            if (withGravity)
                return accelWithGravity[2];
            else
                return accelNoGravity[2];
        }

        @Override
        public long getUpTimeNs() {
            return timeNs;
        }

        @Override
        public String toString() {
            // Only the with-gravity values appear in the text.
            return "AccelerometerData [" + Arrays.toString(accelWithGravity) + " timeNs=" + timeNs + "]";
        }
    }

    public static void addPrimaryListener(ListenerV2 listener) {
        sPrimaryListeners.add(listener);
    }

    public static void removePrimaryListener(ListenerV2 listener) {
        sPrimaryListeners.remove(listener);
    }
}
