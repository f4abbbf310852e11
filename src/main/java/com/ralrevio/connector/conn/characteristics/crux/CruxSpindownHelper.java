/*
 * Bridges spin-down control and results between a CruxSensor and the SpinDown capability. Start,
 * abort, in-progress and target-speed queries go straight to the sensor. processPacket caches the
 * latest bike speed, and onCruxEvent turns spin-down events into listener callbacks posted to
 * mCallbackHandler. The cached speed and the last completed result live in a MustLock object and
 * are read and written only inside synchronized blocks on it. The capability is registered once
 * the device connects, and each completed result is stored before its callback is posted.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorSpindownResult;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxSpindownHelper extends CruxHelper implements SpinDown {

	/**
	 * Groups the fields shared by the packet path, the event path and the getters; its instance is
	 * also the monitor that guards them.
	 */
	private static class MustLock {
		CruxSpindownResult lastResult;
		/**
		 * A negative value marks that no SPEED_BIKE reading has arrived yet; getSpindownSpeed
		 * returns null until one does.
		 */
		double speedBikeMps = -1.0d;
	}

	/**
	 * A copy-on-write set keeps a listener added twice only once. The posted callbacks iterate a
	 * snapshot, so listeners may add or remove themselves during a callback.
	 */
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	private final MustLock lock = new MustLock();

	public CruxSpindownHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
		super(cruxSensor, observer, "CruxSpindownHelper");
	}

	@Override
	public boolean abortSpindown() {
		return getCruxSensor().spindown_abortSpindown();
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public SpinDownResult getLastSpinDownResult() {
		synchronized (lock) {
			return lock.lastResult;
		}
	}

	@Override
	public Speed getSpindownSpeed() {
		synchronized (lock) {
			// Example: before any speed packet the field is -1.0 and null is returned; after a
			// SPEED_BIKE instant value of 8.5 this returns Speed.fromMps(8.5).
			return lock.speedBikeMps < 0 ? null : Speed.fromMps(lock.speedBikeMps);
		}
	}

	@Override
	public Speed getSpindownTargetSpeed() {
		float speed = getCruxSensor().spindown_getTargetSpeedMps();
		// A target of exactly 0 is returned as null; any other value, such as 7.5, is wrapped as
		// Speed.fromMps(7.5).
		return (speed == 0) ? null : Speed.fromMps(speed);
	}

	@Override
	public boolean isSpindownInProgress() {
		return getCruxSensor().spindown_isInProgress();
	}

	@Override
	public void onCruxEvent(int group, int eventId, Object eventData) {
		// Only the SPINDOWN group is handled; events of other groups are dropped without reaching
		// the superclass handler.
		switch (group) {
		case CruxSensorEvent.SPINDOWN:
			onCruxSensorSpindownEvent(eventId, eventData);
			break;
		}
	}

	@Override
	public void processPacket(Packet packet) {
		final int packetType = packet.getPacketType();

		switch (packetType) {
		case Packet.PacketType.CruxRateAccumPacket:
			// The cast relies on every packet of this type being a CruxRateAccumPacket. Only
			// SPEED_BIKE instant values update the cached speed; other rate types are ignored.
			CruxRateAccumPacket ratePacket = (CruxRateAccumPacket) packet;
			CruxDataType rateType = ratePacket.getInstantType();
			if (rateType == CruxDataType.SPEED_BIKE) {
				synchronized (lock) {
					lock.speedBikeMps = ratePacket.getInstantValue();
				}
			}
			break;
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	@Override
	public boolean sendStartSpinDown() {
		return getCruxSensor().spindown_startSpindown();
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();

		// SpinDown is advertised only after the superclass has handled the connection.
		registerCapability(Capability.CapabilityType.SpinDown);
	}

	/**
	 * Returns null when the observer has no FirmwareVersion capability or that capability has no
	 * version name.
	 */
	private String getFirmwareVersion() {
		FirmwareVersion firmwareVersion = (FirmwareVersion) getObserver().getCurrentCapability(Capability.CapabilityType.FirmwareVersion);
		if (firmwareVersion == null) {
			return null;
		}
		final String version = firmwareVersion.getCurrentVersionName();
		return version == null ? null : version;
	}

	/**
	 * Follows the same pattern for the serial number, which is read from the DeviceInfo capability
	 * and may be null.
	 */
	private String getSerialNumber() {
		DeviceInfo deviceInfo = (DeviceInfo) getObserver().getCurrentCapability(Capability.CapabilityType.DeviceInfo);
		if (deviceInfo == null) {
			return null;
		}
		final String serialNumber = deviceInfo.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
		return serialNumber == null ? null : serialNumber;
	}

	private void notifyOnSpindownComplete(final CruxSpindownResult spindownResult) {
		Log.v(TAG, "notifyOnSpindownComplete", spindownResult);
		// Nothing is posted when no listener is registered. Otherwise the loop runs later inside
		// the posted Runnable, so it calls whatever listeners are present at that time.
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onSpindownComplete(spindownResult);
			}
		});
	}

	private void notifyOnSpindownFailed(final ErrorCode errorCode) {
		Log.v(TAG, "notifyOnSpindownFailed", errorCode);
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onSpindownFailed(errorCode);
			}
		});
	}

	private void notifyOnSpindownStarted() {
		Log.v(TAG, "notifyOnSpindownStarted");
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onSpindownStarted();
			}
		});
	}

	private void notifyOnSpindownStateChanged() {
		Log.v(TAG, "notifyOnSpindownStateChanged");
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onSpindownStateChanged();
			}
		});
	}

	private void onCruxSensorSpindownEvent(int spindownEvent, Object eventObject) {
		// Event ids 0 to 4 are mapped here; any other id is ignored.
		switch (spindownEvent) {
		case 0: // started
			notifyOnSpindownStarted();
			break;
		case 3: // state changed
			notifyOnSpindownStateChanged();
			break;
		case 4: // complete
			final CruxSpindownResult result;
			// The payload is expected to be a native pointer boxed as Long. The three values are
			// copied out of it at once into a Java object, so the result does not depend on the
			// pointer afterwards.
			if (eventObject instanceof Long) {
				final long pointerToSpindownResult = (Long) eventObject;
				// A non-positive pointer, or a payload that is not a Long, still yields a result,
				// but with offset, temperature and time all set to -1.
				if (pointerToSpindownResult > 0) {
					final float timeSec = CruxSensorSpindownResult.get_spindown_time_sec(pointerToSpindownResult);
					final float tempDeg = CruxSensorSpindownResult.get_temperature_deg_c(pointerToSpindownResult);
					final int offset = CruxSensorSpindownResult.get_zero_offset(pointerToSpindownResult);

					result = new CruxSpindownResult(getFirmwareVersion(), getSerialNumber(), offset, tempDeg, timeSec);
				} else {
					Log.e(TAG, "onCruxSensorSpindownEvent", "deallocated pointer for", "spindownEvent=" + spindownEvent);
					result = new CruxSpindownResult(getFirmwareVersion(), getSerialNumber(), -1, -1, -1);
				}
			} else {
				Log.e(TAG, "onCruxSensorSpindownEvent COMPLETE no eventObject");
				result = new CruxSpindownResult(getFirmwareVersion(), getSerialNumber(), -1, -1, -1);
			}

			// Stored before listeners are notified, so getLastSpinDownResult already returns this
			// result when their callback runs.
			synchronized (lock) {
				lock.lastResult = result;
			}

			notifyOnSpindownComplete(result);

			break;
		// Timeout and not-connected both end in onSpindownFailed and are told apart only by their
		// ErrorCode.
		case 2: // timeout
			notifyOnSpindownFailed(ErrorCode.SPIN_DOWN_TIMEOUT);
			break;
		case 1: // not connected
			notifyOnSpindownFailed(ErrorCode.CONNECTION_ERROR);
			break;
		}
	}

	/**
	 * Immutable value object. Firmware version and serial number are captured at completion time
	 * and may be null, and -1 fills the numeric fields when the sensor supplied no data.
	 */
	private static class CruxSpindownResult implements SpinDownResult {
		final String mFirmwareVersion;
		final String mSerialNumber;
		final int mOffset;
		final float mTempDeg;
		final float mTimeSec;

		CruxSpindownResult(String firmwareVersion, String serialNumber, int offset, float tempDeg, float timeSec) {
			mFirmwareVersion = firmwareVersion;
			mSerialNumber = serialNumber;
			mOffset = offset;
			mTempDeg = tempDeg;
			mTimeSec = timeSec;
		}

		@Override
		public String getFirmwareVersion() {
			return mFirmwareVersion;
		}

		@Override
		public int getResultOffset() {
			return mOffset;
		}

		@Override
		public float getResultTemp() {
			return mTempDeg;
		}

		@Override
		public float getResultTime() {
			return mTimeSec;
		}

		@Override
		public String getSerialNumber() {
			return mSerialNumber;
		}

		@Override
		public String toString() {
			return "CruxSpindownResult [ " + "sn=" + mSerialNumber + " fw=" + mFirmwareVersion + " offset=" + mOffset + " temp=" + mTempDeg + " time="
					+ mTimeSec + "]";
		}
	}


}
