/*
 * Turns device packets whose activity type is X_COUNTING into an XMotion.Data snapshot holding the
 * accumulated motion count, the last motion time, and the moving, correct-position and
 * incorrect-position times. processPacket filters the packets, and processPacket_xmotion feeds the
 * raw rolling counters into accumulators kept in MustLock. A new immutable XMotionData is built
 * only when an accumulator reports a change. All accumulator state and the latest snapshot are
 * read and written under the mMustLock monitor, so getXMotionData, resetXMotionData and packet
 * processing do not interleave. Listeners hear of new data or a reset through tasks posted to
 * mCallbackHandler.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.XMotion;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.mam.MAM_Packet;
import com.ralrevio.connector.packets.mam.MAM_XCountInfo;
import com.ralrevio.connector.util.CodedValueAccumulator;
import com.ralrevio.connector.util.WFTimestamp3;

import java.util.concurrent.CopyOnWriteArraySet;

public class XMotion_Helper extends CharacteristicHelper implements XMotion {

	/**
	 * Holds all mutable state and also serves as the monitor, so its fields are only touched
	 * inside synchronized (mMustLock).
	 */
	private static class MustLock {

		CodedValueAccumulator accumMotionCount;

		CodedValueAccumulator accumMovingTime_1024s;

		CodedValueAccumulator accumCorrectPosTime_1024s;

		CodedValueAccumulator accumIncorrectPosTime_1024s;

		/**
		 * Null means no packet has been seen since construction or the last reset;
		 * processPacket_xmotion uses this to decide whether to create the count and device-time
		 * accumulators.
		 */
		MAM_Packet lastPacket;

		WFTimestamp3 deviceTimeAccumulator;

		/**
		 * Latest snapshot returned by getXMotionData; null until the first X_COUNTING packet and
		 * again after a reset.
		 */
		Data data;

	}

	/**
	 * Immutable snapshot passed to listeners; its time fields are null when the packet that
	 * produced it did not carry them.
	 */
	private static class XMotionData extends CapabilityData implements Data {

		private final long accumMotionCount;

		private final TimeInstant lastMotionDeviceTime;

		private final TimePeriod accumMovingTime;

		private final TimePeriod accumCorrectPosTime;

		private final TimePeriod accumIncorrectPosTime;

		private final DeviceOrientation deviceOrientation;

		public XMotionData(long timestamp, long accumMotionCount, TimeInstant lastMotionDeviceTime, TimePeriod accumMovingTime,
				TimePeriod accumCorrectPosTime, TimePeriod accumIncorrectPosTime, DeviceOrientation deviceOrientation) {
			super(timestamp);
			this.accumMotionCount = accumMotionCount;
			this.lastMotionDeviceTime = lastMotionDeviceTime;
			this.accumMovingTime = accumMovingTime;
			this.accumCorrectPosTime = accumCorrectPosTime;
			this.accumIncorrectPosTime = accumIncorrectPosTime;
			this.deviceOrientation = deviceOrientation;
		}

		@Override
		public TimePeriod getAccumCorrectPosTime() {
			return accumCorrectPosTime;
		}

		@Override
		public TimePeriod getAccumIncorrectPosTime() {
			return accumIncorrectPosTime;
		}

		@Override
		public long getAccumMotionCount() {
			return accumMotionCount;
		}

		@Override
		public TimePeriod getAccumMovingTime() {
			return accumMovingTime;
		}

		@Override
		public DeviceOrientation getDeviceOrientation() {
			return deviceOrientation;
		}

		@Override
		public TimeInstant getLastMotionDeviceTime() {
			return lastMotionDeviceTime;
		}

		@Override
		public String toString() {
			return "XMotionData [accumCorrectPosTime=" + accumCorrectPosTime + " accumIncorrectPosTime=" + accumIncorrectPosTime
					+ " accumMotionCount=" + accumMotionCount + " accumMovingTime=" + accumMovingTime + " deviceOrientation="
					+ deviceOrientation + " lastMotionDeviceTime=" + lastMotionDeviceTime + " " + getTimeMs() + "]";
		}

	}

	/**
	 * Copy-on-write so posted notification tasks can iterate while listeners are added or removed.
	 */
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<XMotion.Listener>();

	private final MustLock mMustLock = new MustLock();

	public XMotion_Helper(Observer observer) {
		super(observer, "XMotion_Helper");
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public Data getXMotionData() {
		synchronized (mMustLock) {
			return mMustLock.data;
		}
	}

	@Override
	public void processPacket(Packet packet) {
		// Only packets of type 103 are cast to MAM_Packet, and of those only X_COUNTING activity
		// reaches the accumulator logic; all other packets are ignored.
		if (packet.getPacketType() == 103) {
			MAM_Packet mamPacket = (MAM_Packet) packet;
			if (mamPacket.getActivityType() == ActivityType.X_COUNTING) {
				processPacket_xmotion(mamPacket);
			}
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void resetXMotionData() {
		Log.d(TAG, "resetXMotionData");

		// Dropping the accumulators makes the next packet start a new baseline, as if it were the
		// first one received.
		synchronized (mMustLock) {
			mMustLock.deviceTimeAccumulator = null;
			mMustLock.lastPacket = null;
			mMustLock.accumMotionCount = null;
			mMustLock.accumMovingTime_1024s = null;
			mMustLock.accumCorrectPosTime_1024s = null;
			mMustLock.accumIncorrectPosTime_1024s = null;
			mMustLock.data = null;
		}
		
		// Called outside the lock; it only posts a task, and it posts nothing when no listener is
		// registered.
		notifyXMotionDataReset();
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	private void processPacket_xmotion(MAM_Packet lastPacket) {
		final long timeMs = lastPacket.getTimeMs();
		MAM_XCountInfo activityInfo = (MAM_XCountInfo) lastPacket.getActivityInfo();

		synchronized (mMustLock) {
			boolean dataChanged = false;

			// On the first packet the raw values become each accumulator's starting point, and a
			// snapshot is published even though nothing has been accumulated yet.
			if (mMustLock.lastPacket == null) {
				// NOTE Device's epoch rolls over after 64000 epoch counts.
				// Device's epoch is counted using units of 1024ths of a second.
				mMustLock.deviceTimeAccumulator = new WFTimestamp3(64000, 1024, "TXMAC_Helper");
				mMustLock.deviceTimeAccumulator.updateTimestamp(lastPacket.getLastMotionEventTime_1024s(), timeMs);

				mMustLock.accumMotionCount = new CodedValueAccumulator(lastPacket.getMotionCount(), timeMs,
						lastPacket.getMotionCountRollover());

				dataChanged = true;
			} else {
				// The non-short-circuit OR keeps every accumulator updated even after an earlier
				// one has already reported a change.
				dataChanged |= mMustLock.deviceTimeAccumulator.updateTimestamp(lastPacket.getLastMotionEventTime_1024s(), timeMs);
				dataChanged |= mMustLock.accumMotionCount.registerValue(lastPacket.getMotionCount(), timeMs);
			}

			TimePeriod accumMovingTime = null;
			// Each timed value is optional per packet, and its accumulator is created the first
			// time that value appears, independently of lastPacket, so it can start later than the
			// motion count.
			if (activityInfo.hasAccumMovingTime()) {
				final int accumMovingTime_1024s = activityInfo.getAccumMovingTime_1024s();
				if (mMustLock.accumMovingTime_1024s == null) {
					mMustLock.accumMovingTime_1024s = new CodedValueAccumulator(accumMovingTime_1024s, timeMs, 65535);
					dataChanged = true;
				} else {
					dataChanged |= mMustLock.accumMovingTime_1024s.registerValue(accumMovingTime_1024s, timeMs);
				}
				// Accumulated units are 1024ths of a second, so 2048 becomes a 2.0 second period;
				// dividing as a double keeps fractions such as 512 giving 0.5 s.
				accumMovingTime = TimePeriod.fromSeconds(mMustLock.accumMovingTime_1024s.getAccumulatedValue() / (double) 1024);
			}

			TimePeriod accumCorrectPosTime = null;
			if (activityInfo.hasAccumCorrectPosTime()) {
				final int accumCorrectPosTime_1024s = activityInfo.getAccumCorrectPosTime_1024s();
				if (mMustLock.accumCorrectPosTime_1024s == null) {
					mMustLock.accumCorrectPosTime_1024s = new CodedValueAccumulator(accumCorrectPosTime_1024s, timeMs, 65535);
					dataChanged = true;
				} else {
					dataChanged |= mMustLock.accumCorrectPosTime_1024s.registerValue(accumCorrectPosTime_1024s, timeMs);
				}
				accumCorrectPosTime = TimePeriod.fromSeconds(mMustLock.accumCorrectPosTime_1024s.getAccumulatedValue() / (double) 1024);
			}

			TimePeriod accumIncorrectPosTime = null;
			if (activityInfo.hasAccumIncorrectPosTime()) {
				final int accumIncorrectPosTime_1024s = activityInfo.getAccumIncorrectPosTime_1024s();
				if (mMustLock.accumIncorrectPosTime_1024s == null) {
					mMustLock.accumIncorrectPosTime_1024s = new CodedValueAccumulator(accumIncorrectPosTime_1024s, timeMs, 65535);
					dataChanged = true;
				} else {
					dataChanged |= mMustLock.accumIncorrectPosTime_1024s.registerValue(accumIncorrectPosTime_1024s, timeMs);
				}
				accumIncorrectPosTime = TimePeriod.fromSeconds(mMustLock.accumIncorrectPosTime_1024s.getAccumulatedValue() / (double) 1024);
			}

			// Stored even when nothing changed, so the next packet takes the update branch instead
			// of re-creating the accumulators.
			mMustLock.lastPacket = lastPacket;

			// Without a change the previous snapshot stays and listeners hear nothing. When a
			// change is published, any time value absent from this packet is null in the new
			// snapshot, even if its accumulator holds a total. The capability is registered again
			// on each published change.
			if (dataChanged) {
				final long accumMotionCount = mMustLock.accumMotionCount.getAccumulatedValue();
				final TimeInstant lastMotionDeviceTime = TimeInstant.fromMs(mMustLock.deviceTimeAccumulator.getCurrentDeviceTimeMs());
				final DeviceOrientation deviceOrientation = activityInfo.getDeviceOrientation();
				mMustLock.data = new XMotionData(timeMs, accumMotionCount, lastMotionDeviceTime, accumMovingTime, accumCorrectPosTime,
						accumIncorrectPosTime, deviceOrientation);
				registerCapability(Capability.CapabilityType.XMotion);
				notifyXMotionData(mMustLock.data);
			}
		}
	}

	/**
	 * Posts one task that hands the same snapshot to every listener present when the task runs; it
	 * is called with mMustLock held and makes no listener calls itself.
	 */
	private void notifyXMotionData(final XMotion.Data data) {
		Log.v(TAG, "notifyXMotionData", data);
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onXMotionData(data);
				}
			}
		});
	}

	/**
	 * Uses the same posting pattern as notifyXMotionData to announce that the accumulated values
	 * were cleared.
	 */
	private void notifyXMotionDataReset() {
		Log.v(TAG, "notifyXMotionDataReset");
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onXMotionDataReset();
				}
			}
		});
	}
}
