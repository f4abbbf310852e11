/*
 * Collects instant, delta and rate-accumulated readings from one or more CruxCapability objects
 * and keeps the latest value per data type for getValue. Every reading first passes
 * isPreferredSource, which keeps one preferred source per data type and lets a new source take
 * over only when CruxDataSource.compare ranks it better; rejected readings are only counted.
 * Accepted instant readings update the value table, adding power-to-weight for bike power, then
 * feed the power moving-average set and the notification hooks. The table, source map and counters
 * live in MustLock and are touched only under its lock.
 */
package com.ralrevio.support.stdprocessors;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogTable;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;
import com.ralrevio.crux.track.CruxWorkoutState;
import com.ralrevio.crux.track.CruxWorkoutStateEventType;
import com.ralrevio.cruxjni.crux.data_types.CruxDataSource;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.IOException;

/**
 * Generic Processor that consumes {@link CruxCapability} classes.
 */
public class StdCruxCapabilityProcessor extends StdProcessor {

	/**
	 * Every capability added shares the same listener and callback objects, so their readings
	 * merge into one table.
	 */
	private final Array<CruxCapability> mCaps = new Array<CruxCapability>();

	public StdCruxCapabilityProcessor(Parent parent, CruxCapability cap) {
		super(parent, "StdCruxCapabilityProcessor");
		addCap(cap);
	}

	/**
	 * Can also be called after construction; capabilities added later receive workout-state
	 * changes too.
	 */
	public void addCap(CruxCapability cap) {
		mCaps.add(cap);
		Log.v(TAG, "addCap", cap, mCaps.size(), "caps");

		cap.addListener(mCruxCapabilityListener);
		// Lets the capability read current app values through StdApp.getValue.
		cap.setCruxCapabilityCallback(mCruxCapabilityCallback);
	}

	@Override
	public StdValue getValue(CruxDefn cruxDefn) {
		final CruxDataType cdt = cruxDefn.getCruxDataType();

		final MyValue myValue;

		// The table takes precedence: any stored value for this type, even a zero, is returned as
		// Known with its stored time. Only types never stored fall through to the moving-average
		// set, which is queried outside the lock.
		synchronized (ML) {
			myValue = ML.values.get(cdt.getCode());
			if (myValue != null) {
				return StdValue.Known(cruxDefn, myValue.timeMs, myValue.value);
			}
		}

		return mStdPowerMovAvgSet.getValue(cruxDefn);
	}

	/**
	 * @return true if this is a trainer or fitness equipment with no non-zero power, speed or cadence in the last
	 *         minute
	 */
	public boolean isIdleFitnessEquipment() {
		ProductType pt = getProductType();

		// Such equipment counts as idle only when power, speed and cadence all lack a positive
		// value in the last 60 s. A type never received counts as not recent, so a trainer that
		// has sent nothing reads as idle.
		if (pt.isTrainer() || pt.getSensorType() == HardwareConnectorTypes.SensorType.FITNESS_EQUIP) {
			boolean powerRecentlyNonZero = hasRecentNonZeroValue(CruxDataType.POWER, 60000);
			boolean speedRecentlyNonZero = hasRecentNonZeroValue(CruxDataType.SPEED, 60000);
			boolean cadenceRecentlyNonZero = hasRecentNonZeroValue(CruxDataType.CADENCE, 60000);

			boolean isIdleFitnessEquipment = !powerRecentlyNonZero && !speedRecentlyNonZero && !cadenceRecentlyNonZero;
			return isIdleFitnessEquipment;
		} else {
			return false;
		}
	}

	@Override
	public void onPoll(long seqNum) {
		super.onPoll(seqNum);
		// Logs the preferred-source table once every 30 polls (seqNum 0, 30, 60 and so on).
		if (seqNum % 30 == 0) {
			synchronized (ML) {
				LogTable lt = new LogTable("CDT", "Source");

				for (int ii = 0; ii < ML.preferredSources.size(); ii++) {
					int index = ii;

					int cdt = ML.preferredSources.keyAt(index);
					int src = ML.preferredSources.get(cdt);

					Object col1 = CruxDataType.toString(cdt);
					Object col2 = CruxDataSource.toString(src);
					lt.addRow(col1, col2);
				}

				lt.log(TAG.tag, TAG.getPrefix());
			}
		}
	}

	@Override
	public void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event) {
		switch (event) {
		case START:
			Log.v(TAG, "onSessionEvent", workoutId, event);
			// Only START resets the moving averages; stored latest values and preferred sources
			// carry over between sessions.
			mStdPowerMovAvgSet.reset();
			break;
		default:
			break;
		}
	}

	@Override
	public void onWorkoutStateChanged(int oldState, int newState, int eventType) {
		// plumb out to all Caps
		Log.v(TAG, "onWorkoutStateChanged", CruxWorkoutState.toString(oldState), "to",
				CruxWorkoutState.toString(newState), CruxWorkoutStateEventType.toString(eventType));
		// Forwarded to every capability added so far, in the order they were added.
		for (CruxCapability cap : mCaps) {
			cap.onWorkoutStateChanged(oldState, newState, eventType);
		}
	}

	@Override
	public void toJson(JsonWriter writer, boolean verbose) throws IOException {
		super.toJson(writer, verbose);

		synchronized (ML) {
			writer.beginObject("values");
			{
				// ageSec is measured against wall-clock now, and nonZeroAgeSec against uptime, the
				// clock nonZeroUpTimeMs is stored on; e.g. a value stamped 5 s ago gives ageSec 5.
				final long nowMs = TimeInstant.nowMs();
				final long upTimeMs = TimePeriod.upTimeMs();

				for (int ii = 0; ii < ML.values.size(); ii++) {
					int index = ii;

					int cdt = ML.values.keyAt(index);
					MyValue myValue = ML.values.get(cdt);

					writer.beginObject(CruxDataType.toString(cdt));

					writer.put("value", myValue.value);

					// Entries whose time is zero or negative get no age field.
					if (myValue.timeMs > 0) {
						writer.put("ageSec", (int) ((nowMs - myValue.timeMs) / 1000));
					}

					if (myValue.nonZeroUpTimeMs > 0) {
						writer.put("nonZeroAgeSec", (int) ((upTimeMs - myValue.nonZeroUpTimeMs) / 1000));
					}

					// Types stored without passing isPreferredSource, such as derived
					// power-to-weight, have no entry here and read as SparseIntArray's default 0.
					int src = ML.preferredSources.get(cdt);
					writer.put("source", CruxDataSource.toString(src));

					writer.endObject();
				}
			}
			writer.endObject();

			writer.put("passedValues", ML.passedValueCount);
			writer.put("blockedValues", ML.blockedValueCount);
		}

		// Written outside the lock; only each capability's toString() is used.
		writer.beginArray("caps");
		for (CruxCapability cap : mCaps) {
			writer.put(cap.toString());
		}
		writer.endArray();
	}

	///////////////////////////////////////////////////////////////////////
	// Internals
	///////////////////////////////////////////////////////////////////////

	private static class MyValue {

		/**
		 * Names the type in the refresh request that setValue raises.
		 */
		final int cdtCode;

		/**
		 * Reading time supplied by the capability; stale zeros from the wheel-revs source leave it
		 * unchanged.
		 */
		long timeMs;

		double value;

		/**
		 * Uptime of the last positive value; it stays 0 until one arrives.
		 */
		long nonZeroUpTimeMs;

		private MyValue(int cdtCode) {
			this.cdtCode = cdtCode;
		}

		/**
		 * @param wndMs window in milliseconds
		 * @return true if a recent value > 0 is available.
		 */
		boolean hasRecentNonZeroValue(long wndMs) {
			return !TimePeriod.upTimeHasElapsed(nonZeroUpTimeMs, wndMs);
		}

		void setValue(double value) {
			this.value = value;
			if (value > 0) {
				// A positive value with none seen in the last 60 s asks StdPreferredProcessors for
				// a refresh tagged with the type name plus -NonZero. This check must run before
				// nonZeroUpTimeMs is updated; otherwise it would always see a recent value.
				if (!hasRecentNonZeroValue(60000)) {
					StdPreferredProcessors.get().refreshSoon(CruxDataType.toString(cdtCode) + "-NonZero");
				}
				nonZeroUpTimeMs = TimePeriod.upTimeMs();
			}
		}
	}

	private static class MustLock {
		// All values passed on by this Capability.
		final SparseArray<MyValue> values = new SparseArray<MyValue>();

		// preferred value source for each CruxDataType
		final SparseIntArray preferredSources = new SparseIntArray();

		/**
		 * Readings accepted and rejected by isPreferredSource, reported by toJson.
		 */
		int passedValueCount = 0;
		int blockedValueCount = 0;
	}

	private final MustLock ML = new MustLock();

	private final StdPowerMovAvgSet mStdPowerMovAvgSet = new StdPowerMovAvgSet();

	private final CruxCapability.CruxCapabilityCallback mCruxCapabilityCallback = new CruxCapability.CruxCapabilityCallback() {

		@Override
		public CruxDefnValue onCruxGetValue(CruxDefn cruxDefn) {
			StdValue stdValue = StdApp.getValue(cruxDefn);
			return stdValue.getCruxDefnValue();
		}

	};

	private final CruxCapability.Listener mCruxCapabilityListener = new CruxCapability.Listener() {

		// Time of the last non-zero wheel-revs value; zero values more than 30 seconds later no longer refresh the
		// timestamp.
		long timeMs_WheelRevs = -1L;

		@Override
		public void onCruxInstantData(CruxCapability.CruxInstantData instantData) {
			final long timeMs = instantData.getTimeMs();
			final CruxDataType cruxDataType = instantData.getInstantType();
			final int cdtCode = cruxDataType.getCode();
			final double value = instantData.getInstantValue();
			final int source = instantData.getSource();

			if (!isPreferredSource(cruxDataType, source)) { // Filter out values from non-preferred sources
				return;
			}

			// null means the timestamp is always updated; only the wheel-revs source sets it.
			Boolean updateTimestamp = null;
			// Example: a positive value at 10 000 ms, then zeros at 25 000 ms (15 s later, time
			// updated) and 45 000 ms (35 s later, not updated). The stored time stays at 25 000 ms
			// while the stored value becomes 0.
			if (source == 26) { // wheel-revs source
				if (timeMs_WheelRevs == -1) {
					timeMs_WheelRevs = timeMs;
				}
				if (value > 0) {
					timeMs_WheelRevs = timeMs;
					updateTimestamp = true;
				} else if (timeMs - timeMs_WheelRevs > 30000) {
					updateTimestamp = false; // This 0 value is > 30 seconds old
				} else {
					updateTimestamp = true;
				}
			}

			synchronized (ML) {
				final MyValue val = registerValue(cdtCode);

				if (updateTimestamp == null || updateTimestamp) {
					val.timeMs = timeMs;
				}

				// The value is stored even when the timestamp is not refreshed.
				val.setValue(value);

				switch (cruxDataType) {
				case POWER_BIKE:
					double weightKg = StdCfgUser.getWeightKg();
					// Skipped unless a positive weight is configured, which also avoids dividing
					// by zero; e.g. 250 W at 80 kg stores 3.125.
					if (weightKg > 0) {
						MyValue val2w = registerValue(CruxDataType.POWER_TO_WEIGHT.getCode());
						val2w.timeMs = timeMs;
						val2w.setValue(value / weightKg);
					}
					break;
				default:
					break;
				}
			}

			// Both calls run after the lock is released.
			mStdPowerMovAvgSet.onCruxInstantData(timeMs, cruxDataType, value);

			checkNotifyInstantData(cruxDataType, timeMs, value);
		}

		///////////////////////////////////////////////////////////////////////
		// Data Callback Listener Methods
		///////////////////////////////////////////////////////////////////////

		@Override
		public void onCruxDeltaData(CruxCapability.CruxDeltaData deltaData) {
			final long timeMs = deltaData.getTimeMs();
			final CruxDataType cruxDataType = deltaData.getAccumType();
			final double value = deltaData.getDeltaValue();
			final long updateTimestampMs = deltaData.getDeltaMs();

			final int source = deltaData.getSource();

			if (!isPreferredSource(cruxDataType, source)) { // Filter out values from non-preferred sources
				return;
			}

			// Delta readings never touch the value table; they only feed the moving averages and
			// the delta notification.
			mStdPowerMovAvgSet.onCruxDeltaData(cruxDataType, updateTimestampMs, value);

			checkNotifyDeltaData(cruxDataType, timeMs, updateTimestampMs, updateTimestampMs, value);
		}

		@Override
		public void onCruxRateAccumData(CruxCapability.CruxRateAccumData rateAccumData) {
			final CruxDataType cruxDataType = rateAccumData.getInstantType();
			final int source = rateAccumData.getSource();
			// An accepted reading is source-checked three times, each adding to the counters: here
			// and in onCruxInstantData for the instant type, and in onCruxDeltaData for the
			// accumulated type.
			if (!isPreferredSource(cruxDataType, source)) { // Filter out values from non-preferred sources
				return;
			}

			// The same rate-accum object is handled as both instant and delta data.
			onCruxInstantData(rateAccumData);
			onCruxDeltaData(rateAccumData);
			checkNotifyRateAccumData(rateAccumData);
		}

	};

	private boolean hasRecentNonZeroValue(CruxDataType cdt, long wndMs) {
		synchronized (ML) {
			MyValue myValue = ML.values.get(cdt.getCode());
			if (myValue == null) {
				return false;
			} else {
				return myValue.hasRecentNonZeroValue(wndMs);
			}
		}
	}

	private boolean isPreferredSource(CruxDataType cruxDataType, int source) {
		final int cdt = cruxDataType.getCode();
		final String debugDesc_CdtCode = CruxDataSource.toString(source);

		synchronized (ML) {
			// A type with no entry reads as 255, and that default is compared with the incoming
			// source as if it were the current preference.
			int prefSource = ML.preferredSources.get(cdt, 255);
			if (prefSource == source) {
				++ML.passedValueCount;
				return true;
			}

			// Once a better source takes over, readings from the former one are blocked; nothing
			// here moves the preference back.
			boolean isBetter = CruxDataSource.compare(cdt, prefSource, source);
			if (isBetter) {
				ML.preferredSources.put(cdt, source);
				Log.v(TAG, "isPreferredSource assign " + cruxDataType, "from", CruxDataSource.toString(prefSource),
						"to", debugDesc_CdtCode);
				++ML.passedValueCount;
				return true;
			} else {
				++ML.blockedValueCount;
				return false;
			}
		}
	}

	/**
	 * Creates and stores the entry the first time a type is seen; callers already inside ML
	 * re-enter the same lock.
	 */
	private MyValue registerValue(int cdtCode) {
		synchronized (ML) {
			MyValue registeredValue = ML.values.get(cdtCode, null);
			if (registeredValue == null) {
				registeredValue = new MyValue(cdtCode);
				ML.values.put(cdtCode, registeredValue);
			}
			return registeredValue;
		}
	}

}
