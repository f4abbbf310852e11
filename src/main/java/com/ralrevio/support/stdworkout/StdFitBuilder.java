/*
 * Buffers workout data as a queue of one-second samples and writes each sample to a FIT file, plus
 * an optional CSV copy, once it is more than DELAY_WRITE_QUEUE_LENGTH_MS older than the flush
 * time. After open, callers add sensor values, raw messages and workout events (start, pause,
 * resume, lap, session, stop). Each one is attached to the sample for its second, and the queue is
 * extended forward a second at a time, carrying accumulated values along. flush hands old samples
 * to FileEncoderHelper, whose NULL/ACTIVE/PAUSED/STOPPED state decides which record, lap, session
 * and activity messages are written. The queue is guarded by the ML lock, a static device info
 * message describes the app, and close writes everything still queued.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.Mesg;
import com.garmin.fit.PowerZoneMesg;
import com.garmin.fit.Side;
import com.garmin.fit.SpeedZoneMesg;
import com.garmin.fit.TimerTrigger;
import com.garmin.fit.WahooPedalMonitorMesg;
import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderInstant;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.fit.CruxFitUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.map.StdMapPath;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class StdFitBuilder {
	private final static String TAG = "StdFitBuilder";

	/**
	 * Samples stay queued this long before flush writes them, so late or interpolated values can
	 * still reach their second; FitSample also uses it as the timeout for carrying pedal monitor
	 * messages forward.
	 */
	public final static int DELAY_WRITE_QUEUE_LENGTH_MS = 20000;

	/**
	 * Static, so it is shared by every builder instance; setAppInfo fills it in place and
	 * encodeAppDeviceInfoMesg stamps and writes the same object.
	 */
	private final static DeviceInfoMesg sAppDeviceInfoMesg = new DeviceInfoMesg();

	/**
	 * Configures the shared app device info message; call it before startWorkout, because
	 * encodeStart writes this message as it stands at that moment.
	 */
	public static void setAppInfo(int swapProduct, String swapProductName, String swapDescriptor,
			String hostSerialNumber, float swapSoftwareVersion, Integer swapHardwareVersion) {
		Log.d(TAG, "setAppInfo", swapProductName, swapDescriptor);
		sAppDeviceInfoMesg.setProduct(swapProduct);
		sAppDeviceInfoMesg.setProductName(swapProductName);
		final long fitSerialNumber = CruxFitUtils.get_fit_compatible_serial_number(hostSerialNumber);
		// The numeric serial number is set only when the conversion yields a positive value, but
		// the host serial string is still stored as a developer field below, so it is recorded
		// either way.
		if (fitSerialNumber > 0)
			sAppDeviceInfoMesg.setSerialNumber(fitSerialNumber);
		sAppDeviceInfoMesg.setSoftwareVersion(swapSoftwareVersion);
		if (swapHardwareVersion != null)
			sAppDeviceInfoMesg.setHardwareVersion(swapHardwareVersion.shortValue());
		sAppDeviceInfoMesg.setDescriptor(swapDescriptor);
		// Device index 0 belongs to the app; SensorData numbers sensors from 1, so they never
		// collide with it.
		sAppDeviceInfoMesg.setDeviceIndex((short) 0);
		sAppDeviceInfoMesg.setManufacturer(Manufacturer.WAHOO_FITNESS);
		sAppDeviceInfoMesg.addDeveloperField(
				StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.SerialNumber.create(hostSerialNumber));
	}

	/**
	 * Changes only the product name; every other field set by setAppInfo is kept.
	 */
	public static void setAppProductName(String name) {
		Log.d(TAG, "setAppProductName", name);
		sAppDeviceInfoMesg.setProductName(name);
	}

	/**
	 * Event and interpolated-value times must already fall on a whole second; any other value logs
	 * an assertion and is snapped with fixTimeMs so it still matches a queue key.
	 */
	private static long checkTime(long timeMs) {
		if (timeMs % 1000L != 0) {
			Log.assert_("Invalid timeMs", timeMs);
			timeMs = fixTimeMs(timeMs);
		}
		return timeMs;
	}

	/**
	 * Lock object that owns the delayed write queue; every read or change of the queue happens
	 * while holding it, and synchronized methods take the builder monitor first and ML second.
	 */
	private final MustLock ML = new MustLock();

	/**
	 * Per-sensor device indexes and gear configs, shared by addStdFitSensor and GearHelper while
	 * encoding.
	 */
	private final SensorData mSensorData = new SensorData();

	/**
	 * Passed to the activity message that encodeStop writes.
	 */
	private final long mUtcOffsetSec;

	/**
	 * Used as the file id time when checkOpen first opens the FIT file, not the time of the first
	 * sample.
	 */
	private final long mCreateTimeMs;

	/**
	 * Null before open and after close; flush does nothing while it is null, so data added then
	 * stays queued.
	 */
	private FileHelper mFiles;

	public StdFitBuilder(long createTimeMs, long utcOffsetSec) {
		mCreateTimeMs = createTimeMs;
		mUtcOffsetSec = utcOffsetSec;
	}

	/**
	 * Snaps the time without an assertion, creates queue seconds up to it if needed, and attaches
	 * the message to that sample; a time older than the first queued second logs an error and the
	 * message is dropped.
	 */
	public synchronized void add(long timeMs, Object stdMesg) {
		Log.v(TAG, "add", timeMs, stdMesg);
		final long fixTimeMs = fixTimeMs(timeMs);
		final FitSample sample = propagateQueue(fixTimeMs);
		if (sample != null)
			sample.addMesg(stdMesg);
		else
			Log.e(TAG, "add propagateQueue FAILED", fixTimeMs);
	}

	/**
	 * Uses the sample time unchanged, so propagateIndex asserts if it is not a whole second; every
	 * value is stored with sensor id 0 in that single second.
	 */
	public void add(StdSample stdSample) {
		final long timeMs = stdSample.getTimeMs();
		final FitSample sample = propagateQueue(timeMs);
		if (sample == null) {
			Log.assert_("propagateQueue returned unexpected null", timeMs, TimeInstant.nowMs());
			return; // unexpected null
		}
		// Types with no value are reported and skipped; the rest overwrite any value already held
		// for that second.
		for (CruxDataType cruxDataType : stdSample.getCruxDataTypes()) {
			final Double value = stdSample.getValue(cruxDataType);
			if (value != null)
				sample.addValue(0, cruxDataType, value);
			else
				Log.assert_("Unexpected missing", cruxDataType);
		}
	}

	/**
	 * The sensor gets its device index on first sight; the two flags choose whether a device info
	 * message and an SRM bike profile message are queued for the second of timeMs.
	 */
	public void addStdFitSensor(long timeMs, StdFitSensor stdSensor, boolean processCBD, boolean processCBP) {
		final short deviceIndex = mSensorData.getDeviceIndex(stdSensor);
		if (processCBD) {
			add(timeMs, StdFitUtils.encodeDeviceInfoMesg(timeMs, deviceIndex, stdSensor));
		}
		if (processCBP) {
			final int sensorId = stdSensor.getSensorId();
			add(timeMs, StdFitUtils.encodeSrmBikeProfileMesg(sensorId, deviceIndex, timeMs));
		}
	}

	/**
	 * Interpolated values must be on a whole second and are written into that sample and every
	 * later queued sample; regular values are snapped and written only into their own second.
	 * Example: queue 10 s, 11 s, 12 s; an interpolated value at 11 s sets 11 s and 12 s, a regular
	 * value that snaps to 11 s sets only 11 s.
	 */
	public synchronized void addValue(int sensorId, CruxDataType cruxDataType, long timeMs, double value,
			boolean isInterpolated) {
		final long fixTimeMs = isInterpolated ? checkTime(timeMs) : fixTimeMs(timeMs);
		final int nextIndex = propagateIndex(fixTimeMs);
		// propagateIndex returns -1 only when the second is earlier than everything still queued,
		// so the value is discarded rather than written to a wrong sample.
		if (nextIndex < 0) {
			Log.w(TAG, "onInterpolatedValue too old", sensorId, cruxDataType, fixTimeMs, value);
			return; // too old - abort
		}
		synchronized (ML) {
			int queueSize = ML.delayedWriteQueue.size();
			int newItemCnt = 0;
			for (int i = nextIndex; i < queueSize; i += 1) {
				final FitSample sample = ML.delayedWriteQueue.get(i);
				if (isInterpolated) {
					// propagateIndex returns the exact second, so the first sample should match; a
					// mismatch is only logged and the value is still applied.
					if (newItemCnt == 0) {
						// Interpolated value - must match the expected time
						if (sample.timeMs != fixTimeMs)
							Log.assert_("onInterpolatedValue first queue item MUST match the timestamp "
									+ sample.timeMs + " " + fixTimeMs);
					}
					sample.addValue(sensorId, cruxDataType, value);
					++newItemCnt;
				} else {
					// Regular sensor value - only update the next item
					sample.addValue(sensorId, cruxDataType, value);
					break;
				}
			}
		}
	}

	/**
	 * Writes every queued sample regardless of age, then closes the encoders and starts a media
	 * scan; a second call only logs. mFiles becomes null, so open may be called again.
	 */
	public synchronized void close(Context context) {
		if (mFiles == null) {
			Log.e(TAG, "close already closed");
			return;
		}
		Log.d(TAG, "close");
		// Must come before mFiles is cleared, because flush returns at once when mFiles is null.
		flushAll();
		mFiles.close(context);
		mFiles = null;
	}

	/**
	 * Flush anything older than (timeMs - DELAY_WRITE_QUEUE_LENGTH_MS)
	 * 
	 * @param timeMs
	 *            May be Long.MAX_VALUE to flush everything
	 */
	public synchronized void flush(long timeMs) {
		if (mFiles == null)
			return; // already closed
		// The FIT file is created lazily here, on the first flush, with the file id and developer
		// field definitions. If the encoder constructor throws, fitEncoder stays null, flush
		// returns below, and samples remain queued for the next attempt.
		mFiles.checkOpen(mCreateTimeMs); // ensure open if had data to write
		final FileEncoderHelper fitEncoder = mFiles.fitEncoder;
		if (fitEncoder == null) {
			Log.e(TAG, "flush checkOpen() FAILED");
			return; // unexpected
		}
		synchronized (ML) {
			// With Long.MAX_VALUE the queue is not extended; otherwise the seconds up to timeMs
			// are created first, carrying accumulated values, before older samples are written.
			if (timeMs != Long.MAX_VALUE) {
				final long fixTimeMs = fixTimeMs(timeMs);
				propagateIndex(fixTimeMs);
			}
			final Iterator<FitSample> iter = ML.delayedWriteQueue.iterator();
			while (iter.hasNext()) {
				final FitSample sample = iter.next();
				// Strictly greater than the window. Example: timeMs 100000 writes a sample at
				// 79000 (gap 21000) but keeps 80000 (gap 20000). With Long.MAX_VALUE every sample
				// passes. The queue is in ascending time, so the first sample that is too new ends
				// the loop.
				if ((timeMs - sample.timeMs) > DELAY_WRITE_QUEUE_LENGTH_MS) {
					sample.encode(fitEncoder, mFiles.csvEncoder);
					iter.remove();
				} else {
					break;
				}
			}
		}
	}

	public void flushAll() {
		Log.v(TAG, "flushAll");
		flush(Long.MAX_VALUE);
	}

	/**
	 * Treats the newest queued second as the current time, so it writes everything more than the
	 * window older than that without adding new seconds; the locks already held are re-entered by
	 * flush.
	 */
	public synchronized void flushOld() {
		synchronized (ML) {
			if (ML.delayedWriteQueue.isEmpty())
				return; // Nothing to flush
			FitSample last = ML.delayedWriteQueue.getLast();
			flush(last.timeMs);
		}
	}

	/**
	 * Returns the given location followed by all buffered locations not yet
	 * written to the fit file.
	 * 
	 * @param activeGeoLocation
	 */
	public StdMapPath getBufferedLocations(GeoLocation activeGeoLocation) {
		synchronized (ML) {
			final StdMapPath.Builder builder = new StdMapPath.Builder();
			if (activeGeoLocation != null) {
				builder.add(activeGeoLocation.getLatDeg(), activeGeoLocation.getLonDeg());
			}
			for (FitSample fitSample : ML.delayedWriteQueue) {
				final Double latDeg = fitSample.getValue(CruxDataType.LAT);
				final Double lonDeg = fitSample.getValue(CruxDataType.LON);
				if (latDeg != null && lonDeg != null) {
					builder.add(latDeg, lonDeg);
				}
			}
			return builder.build();
		}
	}

	/**
	 * Queues a LAP event; the lap end time is checked against timeMs, but a mismatch is only
	 * logged. The lap message is written at encode time only if the encoder is ACTIVE.
	 */
	public synchronized void newLap(long timeMs, StdPeriod lapPeriod) {
		final long fixTimeMs = checkTime(timeMs);
		final long lapEndMs = lapPeriod.getStartTimeMs() + lapPeriod.getTotalDurationMs();
		if (fixTimeMs != lapEndMs) {
			Log.e(TAG, "Lap end time mismatch", fixTimeMs, lapEndMs, fixTimeMs - lapEndMs);
		}
		Log.d(TAG, "newLap", fixTimeMs, lapPeriod);
		final FitSample sample = propagateQueue(fixTimeMs);
		if (sample != null) {
			sample.addEvent(FitEventType.LAP, lapPeriod);
		} else {
			Log.assert_("propagateQueue returned unexpected null", fixTimeMs, TimeInstant.nowMs());
		}
	}

	/**
	 * Queues a SESSION event; when encoded in ACTIVE state it writes the current lap and then the
	 * session message.
	 */
	public synchronized void newSession(long timeMs, StdPeriod sessionPeriod, StdPeriod lapCurrentPeriod) {
		final long fixTimeMs = checkTime(timeMs);
		Log.d(TAG, "newSession", fixTimeMs, sessionPeriod, lapCurrentPeriod);
		final FitSample sample = propagateQueue(fixTimeMs);
		if (sample != null) {
			sample.addEvent(FitEventType.SESSION, sessionPeriod, lapCurrentPeriod);
		} else {
			Log.assert_("propagateQueue returned unexpected null", fixTimeMs, TimeInstant.nowMs());
		}
	}

	public synchronized void open(StdFitFile stdFitFile) {
		open(stdFitFile.getFile());
	}

	/**
	 * Records only the file paths; nothing is created on disk until the first flush calls
	 * checkOpen. Opening twice without close throws.
	 */
	public synchronized void open(File fitFile) {
		if (mFiles != null)
			throw new IllegalStateException("Already open " + fitFile);
		Log.d(TAG, "open", fitFile);
		mFiles = new FileHelper(fitFile);
	}

	/**
	 * Queues a PAUSE event; at encode time it writes a timer stop event and moves ACTIVE to
	 * PAUSED, and any other state only logs an error.
	 */
	public synchronized void pauseWorkout(long timeMs, boolean manual) {
		Log.d(TAG, "pauseWorkout", timeMs);
		final long fixTimeMs = checkTime(timeMs);
		final FitSample sample = propagateQueue(fixTimeMs);
		if (sample != null) {
			sample.addEvent(FitEventType.PAUSE, manual);
		} else {
			Log.assert_("propagateQueue returned unexpected null", fixTimeMs, TimeInstant.nowMs());
		}
	}

	/**
	 * Queues a RESUME event that writes a timer start and moves PAUSED back to ACTIVE when
	 * encoded.
	 */
	public synchronized void resumeWorkout(long timeMs, boolean manual) {
		final long fixTimeMs = checkTime(timeMs);
		Log.d(TAG, "resumeWorkout", fixTimeMs);
		final FitSample sample = propagateQueue(fixTimeMs);
		if (sample != null) {
			sample.addEvent(FitEventType.RESUME, manual);
		} else {
			Log.assert_("propagateQueue returned unexpected null", fixTimeMs, TimeInstant.nowMs());
		}
	}

	/**
	 * Queues one heart-rate zone message per definition, indexed by array position; the ceiling is
	 * capped at 254 and the fraction dropped, so 300.0 becomes 254 and 170.9 becomes 170.
	 */
	public void setHrZones(long timeMs, ZoneDefn[] defns) {
		for (int i = 0; i < defns.length; i++) {
			ZoneDefn zoneDefn = defns[i];
			HrZoneMesg hrZoneMesg = new HrZoneMesg();
			final double max = zoneDefn.getCeil();
			final double max_short = Math.min(max, 254.0);
			hrZoneMesg.setMessageIndex(i);
			hrZoneMesg.setHighBpm((short) max_short);
			add(timeMs, hrZoneMesg);
		}
	}

	/**
	 * Same as the heart-rate zones, capped at 65534 and truncated to int.
	 */
	public void setPwrZones(long timeMs, ZoneDefn[] defns) {
		for (int i = 0; i < defns.length; i++) {
			ZoneDefn zoneDefn = defns[i];
			PowerZoneMesg pwrZoneMesg = new PowerZoneMesg();
			final double max = zoneDefn.getCeil();
			final double max_short = Math.min(max, 65534.0);
			pwrZoneMesg.setMessageIndex(i);
			pwrZoneMesg.setHighValue((int) max_short);
			add(timeMs, pwrZoneMesg);
		}
	}

	/**
	 * Same pattern for speed zones, capped at 65 and kept as float.
	 */
	public void setSpdZones(long timeMs, ZoneDefn[] defns) {
		for (int i = 0; i < defns.length; i++) {
			ZoneDefn zoneDefn = defns[i];
			SpeedZoneMesg spdZoneMesg = new SpeedZoneMesg();
			final double max = zoneDefn.getCeil();
			final double max_short = Math.min(max, 65);
			spdZoneMesg.setMessageIndex(i);
			spdZoneMesg.setHighValue((float) max_short);
			add(timeMs, spdZoneMesg);
		}
	}

	/**
	 * Unlike the other event methods, this one throws if open was not called. The START event is
	 * encoded only from NULL state, writing a timer start, the app device info, id, sport and
	 * workout messages, then setting ACTIVE.
	 */
	public synchronized void startWorkout(long timeMs, String appToken, int workoutNum, int cruxWorkoutType,
			String cruxWorkoutName) {
		assertOpen();

		final long fixTimeMs = checkTime(timeMs);
		Log.d(TAG, "startWorkout", fixTimeMs);

		final FitSample sample = propagateQueue(fixTimeMs);
		if (sample != null) {
			sample.addEvent(FitEventType.START, appToken, workoutNum, cruxWorkoutType, cruxWorkoutName);
		} else {
			Log.assert_("propagateQueue returned unexpected null", fixTimeMs, TimeInstant.nowMs());
		}
	}

	/**
	 * timeMs chooses the queue second, while lastActionMs is the time written into the stop
	 * messages; both must be whole seconds, and mismatches against the lap and workout end times
	 * are only logged.
	 */
	public synchronized void stopWorkout(long timeMs, long lastActionMs, StdPeriod workoutPeriod,
			StdPeriod sessionPeriod, StdPeriod lapCurrentPeriod) {
		final long fixTimeMs = checkTime(timeMs);
		final long fixLastActionMs = checkTime(lastActionMs);

		final long lapEndMs = lapCurrentPeriod.getStartTimeMs() + lapCurrentPeriod.getTotalDurationMs();
		if (fixLastActionMs != lapEndMs) {
			Log.e(TAG, "Lap end time mismatch", fixLastActionMs, lapEndMs, fixLastActionMs - lapEndMs);
		}

		final long workoutEndMs = workoutPeriod.getStartTimeMs() + workoutPeriod.getTotalDurationMs();
		if (fixLastActionMs != workoutEndMs) {
			Log.e(TAG, "Workout end time mismatch", fixLastActionMs, workoutEndMs, fixLastActionMs - workoutEndMs);
		}

		Log.d(TAG, "stopWorkout", fixTimeMs, fixLastActionMs);

		final FitSample sample = propagateQueue(fixTimeMs); // NB fixTimeMs may
															// be
															// different from
															// workoutEndMs
		if (sample != null) {
			sample.addEvent(FitEventType.STOP, fixLastActionMs, workoutPeriod, sessionPeriod, lapCurrentPeriod);
		} else {
			Log.assert_("propagateQueue returned unexpected null", fixTimeMs, TimeInstant.nowMs());
		}
	}

	/**
	 * Snaps the time without an assertion; the sport message is written at encode time whatever
	 * the encoder state.
	 */
	public synchronized void writeSportMesg(long timeMs, int cruxWorkoutType) {
		final long fixTimeMs = fixTimeMs(timeMs);
		Log.v(TAG, "writeSportMesg", fixTimeMs, CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType));
		final FitSample sample = propagateQueue(fixTimeMs);
		if (sample != null) {
			sample.addEvent(FitEventType.SPORT_MESG, cruxWorkoutType);
		} else {
			Log.assert_("propagateQueue returned unexpected null", fixTimeMs, TimeInstant.nowMs());
		}
	}

	/**
	 * Snaps the time without an assertion; the id message is written at encode time whatever the
	 * encoder state.
	 */
	public synchronized void writeWahooIdMesg(long timeMs, String appToken, int workoutNum, int cruxWorkoutType) {
		final long fixTimeMs = fixTimeMs(timeMs);
		Log.v(TAG, "writeWahooIdMesg", fixTimeMs, appToken, workoutNum,
				CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType));
		final FitSample sample = propagateQueue(fixTimeMs);
		if (sample != null) {
			sample.addEvent(FitEventType.WAHOO_ID_MESG, appToken, workoutNum, cruxWorkoutType);
		} else {
			Log.assert_("propagateQueue returned unexpected null", fixTimeMs, TimeInstant.nowMs());
		}
	}

	// Internal
	// ---------------------------------------------------------------------------------------------------------------

	private void assertOpen() {
		// Used only by startWorkout; the other entry points queue data whether or not a file is
		// open.
		if (mFiles == null)
			throw new IllegalStateException("Forgot to call open()");
	}

	/**
	 * @param timeMs
	 * @return The index the queue item for timeMs, or -1 if timeMs too old and
	 *         may be lost if you later call flush.
	 */
	private int propagateIndex(long timeMs) {
		final long fixTimeMs = checkTime(timeMs); // timeMs MUST be rounded to
													// an exact second
		synchronized (ML) {
			final int queueSize = ML.delayedWriteQueue.size();

			// An empty queue, at the start or after a full flush, begins again at any second with
			// no predecessor, so no accumulated values are carried into it.
			if (queueSize == 0) {
				final FitSample firstItem = new FitSample(fixTimeMs, null);
				ML.delayedWriteQueue.add(firstItem);
				return 0;
			}

			FitSample lastItem = ML.delayedWriteQueue.get(queueSize - 1);

			// Fast path: most additions are for the newest second.
			if (fixTimeMs == lastItem.timeMs) {
				return queueSize - 1; // perfect got the item we want
			}

			// Samples are only appended one second after the newest, so the queue holds
			// consecutive seconds; a time below the newest that is not found must be older than
			// the first sample still held.
			if (fixTimeMs < lastItem.timeMs) {
				// Try to match the requested item within the queue...
				for (int i = ML.delayedWriteQueue.size() - 1; i >= 0; --i) {
					if (fixTimeMs == ML.delayedWriteQueue.get(i).timeMs)
						return i;
				}

				final long nowTimeMs = TimeInstant.nowMs();
				final long earliestTimeMs = ML.delayedWriteQueue.getFirst().timeMs;
				Log.e(TAG, "propagateIndex failed to find queue item for" + fixTimeMs,
						nowTimeMs - fixTimeMs, "earliest is", earliestTimeMs, nowTimeMs - earliestTimeMs);
				return -1;
			}

			// Must propagate the data from lastItem and add items to the queue
			// so we are able to reflect a repeat or an interpolation of the
			// value at the requested time

			long timeToAdd = lastItem.timeMs + 1000L;
			// Fills every missing second, each copying accumulated values from the one before.
			// Example: newest 10000, request 13000 adds 11000, 12000 and 13000 and returns the
			// index of 13000.
			while (timeToAdd <= fixTimeMs) {
				lastItem = new FitSample(timeToAdd, lastItem);
				ML.delayedWriteQueue.add(lastItem);
				timeToAdd += 1000L;
			}
			return ML.delayedWriteQueue.size() - 1;
		}
	}

	private FitSample propagateQueue(long timeMs) {
		// Returns the sample itself, or null when the time is too old; callers log and drop their
		// data on null.
		synchronized (ML) {
			final int index = propagateIndex(timeMs);
			return index >= 0 ? ML.delayedWriteQueue.get(index) : null;
		}
	}

	// Statics
	// ---------------------------------------------------------------------------------------------------------------

	public static long fixTimeMs(long timeMs) {
		// Every queue key passes through here or checkTime, so lookups compare exact whole-second
		// values.
		return NumberUtils.roundDownTo(timeMs, 1_000L);
	}

	// Enums
	// ---------------------------------------------------------------------------------------------------------------

	private enum FileEncoderState {
		/**
		 * NULL before start, ACTIVE after start or resume, PAUSED after pause, STOPPED after stop;
		 * each encode method checks it and logs an error instead of writing when the state is
		 * wrong.
		 */
		NULL, ACTIVE, PAUSED, STOPPED
	}

	private enum FitEventType {
		/**
		 * Each type has its own positional argument layout, which encodeSample reads back with
		 * casts, so the order used by addEvent callers must match.
		 */
		START, STOP, SESSION, LAP, PAUSE, SPORT_MESG, WAHOO_ID_MESG, RESUME
	}

	// -----------------------------------------------------------------------------------------------------------
	// MustLock
	// -----------------------------------------------------------------------------------------------------------

	private static class MustLock {
		/**
		 * Ordered by ascending time with one sample per consecutive second; only hold or modify it
		 * while locked on the enclosing MustLock.
		 */
		final LinkedList<FitSample> delayedWriteQueue = new LinkedList<>();
	}

	// -----------------------------------------------------------------------------------------------------------
	// SensorData
	// -----------------------------------------------------------------------------------------------------------

	private static class SensorData {
		// Map of sensorId to deviceIndex
		final SparseIntArray sensorIdToDeviceIndex = //
				new SparseIntArray();

		// Map of sensorId to gears (used to map gearIndex to gearSize)
		final SparseArray<CruxBikeGearCfg> frontGears = new SparseArray<>();
		final SparseArray<CruxBikeGearCfg> rearGears = new SparseArray<>();

		/**
		 * First sight of a sensor id assigns size()+1, so the first sensor gets 1 and the second
		 * gets 2; the same id always returns its stored index. Gear configs 0 (front) and 1 (rear)
		 * are captured only at that first call.
		 */
		short getDeviceIndex(StdFitSensor stdSensor) {
			final int sensorId = stdSensor.getSensorId();
			int deviceIndex = sensorIdToDeviceIndex.get(sensorId, -1);
			if (deviceIndex == -1) {
				deviceIndex = sensorIdToDeviceIndex.size() + 1;
				sensorIdToDeviceIndex.put(sensorId, deviceIndex);
				frontGears.put(sensorId, stdSensor.getCruxBikeGearCfg(0));
				rearGears.put(sensorId, stdSensor.getCruxBikeGearCfg(1));
				stdSensor.setFitDeviceIndex(deviceIndex);
			}
			return (short) deviceIndex;
		}

		/**
		 * 0 is front and 1 is rear; any other index logs an assertion, and an unregistered sensor
		 * also yields null.
		 */
		CruxBikeGearCfg getCruxBikeGearCfg(int sensorId, int cogIndex) {
			switch (cogIndex) {
			case 0:
				return frontGears.get(sensorId);
			case 1:
				return rearGears.get(sensorId);
			default:
				Log.assert_(cogIndex);
				return null;
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// GearHelper
	// ---------------------------------------------------------------------------------------------------------------

	private class GearHelper {

		/**
		 * -1 means no gear has been emitted yet for that side; these fields persist across samples
		 * for one encoder.
		 */
		int cogIndexFront = -1;
		int cogToothCountFront = -1;

		int cogIndexRear = -1;
		int cogToothCountRear = -1;

		/**
		 * Emits a gear change event only when the sample's gear index for the given side differs
		 * from the last one emitted, looking up the tooth count in that sensor's config. Example:
		 * front index 1 with a config whose cog 1 has 50 teeth stores 1/50, and the event carries
		 * -1/-1 for a rear side not yet seen.
		 */
		EventMesg checkCreateGearEvent(FitSample sample, int cogIndex) {
			CruxDataType cruxDataType;
			switch (cogIndex) {
			case 0:
				cruxDataType = CruxDataType.GEAR_INDEX_FRONT;
				break;
			case 1:
				cruxDataType = CruxDataType.GEAR_INDEX_REAR;
				break;
			default:
				cruxDataType = null;
			}

			int prevCogIndex = -1;
			switch (cogIndex) {
			case 0:
				prevCogIndex = cogIndexFront;
				break;
			case 1:
				prevCogIndex = cogIndexRear;
				break;
			}

			// Seconds without a gear value, or with an unknown side, produce no event.
			final FitValue gearIndexValue = cruxDataType != null ? sample.values.get(cruxDataType) : null;
			if (gearIndexValue == null)
				return null; // No new info
			final int newCogIndex = (int) gearIndexValue.value;
			if (newCogIndex == prevCogIndex)
				return null; // No new info

			final int sensorId = gearIndexValue.sensorId;
			final CruxBikeGearCfg cruxBikeGearCfg = mSensorData.getCruxBikeGearCfg(sensorId, cogIndex);
			// On a missing config or an out-of-range index the stored state is left unchanged, so
			// a later sample with the same index is tried again.
			if (cruxBikeGearCfg == null) {
				Log.e(TAG, "checkCreateGearEvent StdBikeGearCfg not found for sensorId", sensorId);
				return null;
			} else if (newCogIndex >= cruxBikeGearCfg.getCogCount()) {
				Log.e(TAG, "checkCreateGearEvent StdBikeGearCfg doesn't not have a cogIndex", newCogIndex);
				return null;
			}
			final int newCogTeeth = cruxBikeGearCfg.getCogToothCount(newCogIndex);

			switch (cogIndex) {
			case 0:
				cogIndexFront = newCogIndex;
				cogToothCountFront = newCogTeeth;
				break;
			case 1:
				cogIndexRear = newCogIndex;
				cogToothCountRear = newCogTeeth;
				break;
			}

			final boolean frontDataReady = cogIndexFront != -1 && cogToothCountFront != -1;
			final boolean rearDataReady = cogIndexRear != -1 && cogToothCountRear != -1;

			if (frontDataReady || rearDataReady) {
				return StdFitUtils.encodeGearChangeEventMesg(sample.timeMs, cogIndex, //
						cogIndexFront, cogToothCountFront, //
						cogIndexRear, cogToothCountRear);
			} else {
				Log.d(TAG, "checkCreateGearEvent insufficient data to create EventMesg");
				return null;
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------
	// LevTravelAssistLevelHelper
	// -----------------------------------------------------------------------------------------------------------

	private static class LevTravelAssistLevelHelper {

		/**
		 * -1 means no level emitted yet, so the first level seen always produces an event.
		 */
		int prevLevTravelAssistLevel = -1;

		/**
		 * Writes an event only when the level differs from the last one emitted, so repeated
		 * per-second values produce a single event.
		 */
		EventMesg checkCreateLevTravelAssistLevelEvent(FitSample sample) {
			final FitValue levTravelAssistLevelValue = sample.values.get(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL);
			if (levTravelAssistLevelValue == null)
				return null; // No new info
			final int levTravelAssistLevel = (int) levTravelAssistLevelValue.value;
			if (levTravelAssistLevel == prevLevTravelAssistLevel)
				return null; // No new info
			prevLevTravelAssistLevel = levTravelAssistLevel;
			return StdFitUtils.encodeLevTravelAssistLevelEventMesg(sample.timeMs, levTravelAssistLevel);
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// FitSample
	// ---------------------------------------------------------------------------------------------------------------

	/**
	 * Data for a single one-second point in time.
	 * 
	 */
	private static final class FitSample implements CruxDataTypeProviderInstant {

		/**
		 * Whole-second key; the queue relies on samples being exactly 1000 ms apart.
		 */
		final long timeMs;

		/**
		 * Latest value per data type with its source sensor; a second addValue for the same type
		 * replaces the first.
		 */
		final Map<CruxDataType, FitValue> values = new EnumMap<>(CruxDataType.class);

		/**
		 * Created on first use, so seconds with no events or messages keep these null.
		 */
		Array<FitEvent> events = null;

		Array<Object> mesgs = null;

		// PedalMonitor data is received as one or two messages
		// (left, right or left & right)
		WahooPedalMonitorMesg pedalMonitorRightMesg = null;
		WahooPedalMonitorMesg pedalMonitorLeftMesg = null;
		/**
		 * Time of the newest pedal monitor message, used to decide how long the messages are
		 * carried into later seconds.
		 */
		long lastAddPedalMonitorMesgTimeMs = 0;

		/**
		 * Copies only values that support ACCUM averaging from the previous second; the FitValue
		 * objects are shared because they are immutable. Pedal messages are copied with a
		 * propagated timestamp while the last one is under the window old. Example: last at 100000
		 * is carried to 119000 but not 120000.
		 */
		FitSample(long timeMs, FitSample prev) {
			this.timeMs = timeMs;
			if (prev != null) {
				// Propagate historic (i.e. accumulation) data
				for (Map.Entry<CruxDataType, FitValue> entry : prev.values.entrySet()) {
					CruxDataType cruxDataType = entry.getKey();
					if (cruxDataType.supportsAvgType(CruxAvgType.ACCUM)) {
						// This is a historic data point
						values.put(cruxDataType, entry.getValue());
					}
				}

				if (timeMs - prev.lastAddPedalMonitorMesgTimeMs < DELAY_WRITE_QUEUE_LENGTH_MS) {
					// PedalMonitor data is assumed current unless its timed out
					if (prev.pedalMonitorRightMesg != null) {
						pedalMonitorRightMesg = WahooPedalMonitorMesg.copyPropagateTimestamp(prev.pedalMonitorRightMesg);
					}
					if (prev.pedalMonitorLeftMesg != null) {
						pedalMonitorLeftMesg = WahooPedalMonitorMesg.copyPropagateTimestamp(prev.pedalMonitorLeftMesg);
					}
					lastAddPedalMonitorMesgTimeMs = prev.lastAddPedalMonitorMesgTimeMs;
				}
			}
		}

		//
		// CruxDataTypeProvider
		//

		@Override
		public Double getValue(CruxDataType cruxDataType) {
			// Returns null when the type is absent; the overload below returns the given default
			// instead.
			final FitValue fitValue = values.get(cruxDataType);
			return fitValue != null ? Double.valueOf(fitValue.value) : null;
		}

		@Override
		public double getValue(CruxDataType cruxDataType, double defaultValue) {
			final FitValue fitValue = values.get(cruxDataType);
			return fitValue != null ? fitValue.value : defaultValue;
		}

		@Override
		public int getSensorId(CruxDataType cruxDataType) {
			// -1 when the type has no value in this second.
			final FitValue fitValue = values.get(cruxDataType);
			return fitValue != null ? fitValue.sensorId : -1;
		}

		@Override
		public String toString() {
			return "FitSample [" + timeMs + "]";
		}

		void addEvent(FitEventType fitEventType, Object... args) {
			// Events are encoded in the order they were added, so the order of calls decides the
			// order of messages in the file.
			Log.d(TAG, "addEvent", timeMs, fitEventType);
			if (events == null)
				events = new Array<>();
			events.add(new FitEvent(fitEventType, args));
		}

		/**
		 * Pedal monitor messages fill the right or left slot, where a later one replaces an
		 * earlier one and gets carried forward; any side other than RIGHT goes to the left slot.
		 * Other messages are written once, as added.
		 */
		void addMesg(Object stdMesg) {
			Log.d(TAG, "addMesg", timeMs, stdMesg);
			if (mesgs == null)
				mesgs = new Array<>();
			if (stdMesg instanceof WahooPedalMonitorMesg) {
				final WahooPedalMonitorMesg pedalMonitorMesg = (WahooPedalMonitorMesg) stdMesg;
				if (pedalMonitorMesg.getSide() == Side.RIGHT) {
					pedalMonitorRightMesg = pedalMonitorMesg;
				} else {
					pedalMonitorLeftMesg = pedalMonitorMesg;
				}
				lastAddPedalMonitorMesgTimeMs = pedalMonitorMesg.getTimeMs();
			} else {
				mesgs.add(stdMesg);
			}
		}

		/**
		 * FIT first, then the CSV row if the CSV encoder exists.
		 */
		void encode(FileEncoderHelper encoder, CsvEncoder csvEncoder) {
			encoder.encodeSample(this);
			if (csvEncoder != null)
				csvEncoder.encodeSample(this);
		}

		private void addValue(int sensorId, CruxDataType cruxDataType, double value) {
			FitValue fitValue = new FitValue(sensorId, value);
			values.put(cruxDataType, fitValue);
		}

		private void log() {
			// Builds its output only when verbose logging is on.
			if (!Log.isv())
				return;
			Log.v(TAG, "================= populateFit =================");
			Log.v(TAG, "timeMs", timeMs);
			if (events != null) {
				StringBuilder sb = new StringBuilder();
				for (FitEvent fitEvent : events) {
					sb.append(fitEvent.type).append(" ");
				}
				Log.v(TAG, "events", sb.toString());
			}
			if (mesgs != null) {
				StringBuilder sb = new StringBuilder();
				for (Object stdMesg : mesgs) {
					sb.append(stdMesg.getClass().getSimpleName()).append(" ");
				}
				Log.v(TAG, "mesgs", sb.toString());
			}
			for (Map.Entry<CruxDataType, FitValue> entry : values.entrySet()) {
				FitValue fitValue = entry.getValue();
				Log.v(TAG, "    ", entry.getKey(), fitValue.value, "from", fitValue.sensorId);
			}
			Log.v(TAG, "===============================================");
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// CsvEncoder
	// ---------------------------------------------------------------------------------------------------------------

	private static class CsvEncoder {

		final CsvLogger csvLogger;

		CsvEncoder(CsvLogger csvLogger) {
			this.csvLogger = csvLogger;
		}

		void close() {
			csvLogger.close();
		}

		/**
		 * One CSV row per sample: the timeMs cell plus a cell for each type present in the sample.
		 */
		void encodeSample(FitSample sample) {
			csvLogger.setCell("timeMs", sample.timeMs);
			for (Map.Entry<CruxDataType, FitValue> entry : sample.values.entrySet()) {
				final CruxDataType cruxDataType = entry.getKey();
				final FitValue fitValue = entry.getValue();
				csvLogger.setCell(cruxDataType, fitValue.value);
			}
			csvLogger.newLine();
		}

		static CsvEncoder create(File csvFile) {
			// Columns are timeMs followed by every CruxDataType in VALUES order.
			CsvLogger.Builder builder = new CsvLogger.Builder(csvFile, false);
			builder.addColumn("timeMs");
			for (CruxDataType cruxDataType : CruxDataType.VALUES) {
				builder.addColumn(cruxDataType);
			}
			try {
				return new CsvEncoder(builder.build());
			} catch (IOException e) {
				e.printStackTrace();
				// Null disables CSV output for now; checkOpen tries again on each flush while the
				// config file exists.
				return null;
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// FitValue
	// ---------------------------------------------------------------------------------------------------------------

	private static class FitValue {
		/**
		 * Immutable value and sensor pair, so it can be shared between propagated samples.
		 */
		final int sensorId;
		final double value;

		private FitValue(int sensorId, double value) {
			this.sensorId = sensorId;
			this.value = value;
		}

		@Override
		public String toString() {
			return "BFitValue [" + sensorId + " " + value + "]";
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// FitEvent
	// ---------------------------------------------------------------------------------------------------------------

	private static class FitEvent {
		final FitEventType type;
		/**
		 * Positional arguments whose types must match the casts in encodeSample for this type.
		 */
		final Object[] args;

		FitEvent(FitEventType fitEventType, Object... args) {
			this.type = fitEventType;
			this.args = args;
		}

		@Override
		public String toString() {
			return "BFitEvent [" + type + "]";
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// FileHelper
	// ---------------------------------------------------------------------------------------------------------------

	private class FileHelper {

		final File fitFile; // .fit

		final File csvFile; // .fit.csv

		FileEncoderHelper fitEncoder; // Created when first data needs to be
										// written
		CsvEncoder csvEncoder; // Created when first data needs to be written

		FileHelper(File fitFile) {
			this.fitFile = fitFile;
			// The CSV sits next to the FIT file under the same name with .csv appended.
			csvFile = new File(fitFile.getAbsolutePath() + ".csv");
		}

		/**
		 * Ensures the FIT and CSV files are open (they are only created when
		 * first data needs to be written)
		 * 
		 * @param timeMs
		 */
		void checkOpen(long timeMs) {
			// The FIT encoder is built once. If its constructor throws, it stays null and the next
			// flush tries again; if a later write throws, the encoder is kept.
			if (fitEncoder == null) {
				Log.d(TAG, "checkOpen opening", fitFile);
				try {
					fitEncoder = new FileEncoderHelper(fitFile);
					fitEncoder.encodeFileId(timeMs);
					fitEncoder.encodeDeveloperFieldMesgDefns();
				} catch (FitRuntimeException e) {
					Log.e(TAG, "checkOpen FitRuntimeException", fitFile, e);
					e.printStackTrace();
				}
			}
			// CSV logging runs only when that config file exists, and is checked on each flush
			// until an encoder is created.
			if (csvEncoder == null && StdFileManager.isSdCfgFileExists("cfg_StdFitBuilder_LogToCsv"))
				csvEncoder = CsvEncoder.create(csvFile);
		}

		void close(Context context) {
			// Each encoder is closed and cleared only if it was created.
			if (fitEncoder != null) {
				fitEncoder.close();
				fitEncoder = null;
			}
			if (csvEncoder != null) {
				csvEncoder.close();
				csvEncoder = null;
			}
			// Both paths are scanned even if the CSV was never created; a null context skips the
			// scan.
			if (context != null) {
				Log.d(TAG, "close start MediaScanner to update SD Card files");
				MediaScannerConnection.scanFile(context, //
						new String[] { fitFile.getAbsolutePath(), csvFile.getAbsolutePath() }, //
						null, //
						null);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// FileEncoderHelper
	// ---------------------------------------------------------------------------------------------------------------

	private class FileEncoderHelper extends FileEncoder {

		/**
		 * One helper per encoder, so the last-emitted gear and assist level start fresh for each
		 * file.
		 */
		final GearHelper gearHelper = new GearHelper();

		final LevTravelAssistLevelHelper levTravelAssistLevelHelper = new LevTravelAssistLevelHelper();

		/**
		 * Starts at NULL, the only state in which encodeFileId and encodeStart write anything.
		 */
		FileEncoderState state = FileEncoderState.NULL;

		FileEncoderHelper(File fitFile) {
			// FIT protocol 2.0 is the version that supports developer data fields, which this
			// encoder writes.
			super(fitFile, Fit.ProtocolVersion.V2_0);
		}

		/**
		 * Writes developer data ID messages first and field descriptions after them, before any
		 * sample is encoded, so messages that carry developer fields refer to fields already
		 * declared.
		 */
		void encodeDeveloperFieldMesgDefns() {
			write(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.CalibrationData.ID);
			write(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.BatteryData.ID);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.SmoothnessData.ID);
			write(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.CrankLength.ID);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.GlucoseData.ID);
			write(StdFitDevFields.StdFitDevFieldsEventMesg.LevTravelAssistLevelData.ID);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.LevTravelAssistLevelTizData.ID);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.AscentData.ID);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.AutoLapDurationSecData.ID);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.AutoLapDistanceMData.ID);
			write(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.SerialNumber.ID);
			write(StdFitDevFields.StdFitDevFieldsLapMesg.LapDistanceBeforeSnapData.ID);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.WorkoutTypeData.ID);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.WindSpeedData.ID);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.WindAdjustedSpeedData.ID);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.WindGradePowerRatioData.ID);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.WindTizData.ID);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.WindAdjustedSpeedAvgData.ID);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedData.ID);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedWindZoneData.ID);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.AirSpeedAvgData.ID);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.AirSpeedWindTizData.ID);

			write(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.CalibrationData.DESC);
			write(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.BatteryData.DESC);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.SmoothnessData.DESC);
			write(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.CrankLength.DESC);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.GlucoseData.DESC);
			write(StdFitDevFields.StdFitDevFieldsEventMesg.LevTravelAssistLevelData.DESC);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.LevTravelAssistLevelTizData.DESC);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.AscentData.DESC);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.AutoLapDurationSecData.DESC);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.AutoLapDistanceMData.DESC);
			write(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.SerialNumber.DESC);
			write(StdFitDevFields.StdFitDevFieldsLapMesg.LapDistanceBeforeSnapData.DESC);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.WorkoutTypeData.DESC);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.DescentData.DESC);
			write(StdFitDevFields.FitDateTimeData.DESC);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.WindSpeedData.DESC);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.WindAdjustedSpeedData.DESC);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.WindGradePowerRatioData.DESC);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.WindTizData.DESC);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.WindAdjustedSpeedAvgData.DESC);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedData.DESC);
			write(StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedWindZoneData.DESC);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.AirSpeedAvgData.DESC);
			write(StdFitDevFields.StdFitDevFieldsSessionMesg.AirSpeedWindTizData.DESC);
		}

		void encodeFileId(long timeMs) {
			// Only valid before start, which holds because checkOpen calls it right after
			// construction.
			if (state == FileEncoderState.NULL) {
				Log.v(TAG, "encodeFileId");
				write(StdFitUtils.encodeFileIdMesg(timeMs, sAppDeviceInfoMesg.getProduct(),
						sAppDeviceInfoMesg.getSerialNumber()));
			} else {
				Log.e(TAG, "encodeFileId unexpected state", state);
			}
		}

		void encodeLap(StdPeriod lapCurrentPeriod) {
			// Laps are written only while ACTIVE; a lap queued while paused is logged and dropped.
			if (state == FileEncoderState.ACTIVE) {
				Log.v(TAG, "encodeLap", lapCurrentPeriod);
				write(StdFitUtils.encodeLapMesg(lapCurrentPeriod));
			} else {
				Log.e(TAG, "encodeLap unexpected state", state);
			}
		}

		void encodePause(long timeMs, boolean manual) {
			// Writes a timer stop with a manual or auto trigger and moves to PAUSED; any other
			// state only logs.
			if (state == FileEncoderState.ACTIVE) {
				Log.v(TAG, "encodePause", timeMs);
				TimerTrigger timerTrigger = manual ? TimerTrigger.MANUAL : TimerTrigger.AUTO;
				write(StdFitUtils.encodeTimerEventMesg(timeMs, EventType.STOP, timerTrigger));
				state = FileEncoderState.PAUSED;
			} else {
				Log.e(TAG, "encodePause unexpected state", state);
			}
		}

		void encodeResume(long timeMs, boolean manual) {
			// Writes a timer start with a manual or auto trigger and moves back to ACTIVE; any
			// other state only logs.
			if (state == FileEncoderState.PAUSED) {
				Log.v(TAG, "encodeResume", timeMs);
				TimerTrigger timerTrigger = manual ? TimerTrigger.MANUAL : TimerTrigger.AUTO;
				write(StdFitUtils.encodeTimerEventMesg(timeMs, EventType.START, timerTrigger));
				state = FileEncoderState.ACTIVE;
			} else {
				Log.e(TAG, "encodeResume unexpected state", state);
			}
		}

		/**
		 * Order for one second: queued events, then the record message (flag true while ACTIVE,
		 * false while PAUSED), app device info when a local battery value exists, added messages,
		 * pedal monitor messages, gear events, and the assist level event. Seconds before start or
		 * after stop write no record and log an error.
		 */
		void encodeSample(FitSample sample) {
			final long timeMs = sample.timeMs;

			boolean stopEventEncoded = false;
			if (sample.events != null) {
				for (FitEvent fitEvent : sample.events) {
					switch (fitEvent.type) {
					case START:
						encodeStart(timeMs, (String) fitEvent.args[0], (Integer) fitEvent.args[1],
								(Integer) fitEvent.args[2], (String) fitEvent.args[3]);
						break;
					case STOP:
						// The record for the stop second is written before encodeStop, so it comes
						// ahead of the final lap and session messages.
						if (state == FileEncoderState.ACTIVE) {
							// Before stopping the laps, output a record for
							// the stop time
							write(StdFitUtils.encodeRecordMesg(timeMs, sample, true));
						} else if (state == FileEncoderState.PAUSED) {
							write(StdFitUtils.encodeRecordMesg(timeMs, sample, false));
						} else {
							Log.e(TAG, "encodeSample unexpected state", state);
						}
						// Note this will change the state to STOPPED
						encodeStop((Long) fitEvent.args[0], (StdPeriod) fitEvent.args[1], (StdPeriod) fitEvent.args[2],
								(StdPeriod) fitEvent.args[3]);
						stopEventEncoded = true;
						break;
					case SESSION:
						encodeSession((StdPeriod) fitEvent.args[0], (StdPeriod) fitEvent.args[1]);
						break;
					case LAP:
						encodeLap((StdPeriod) fitEvent.args[0]);
						break;
					case PAUSE:
						encodePause(timeMs, (Boolean) fitEvent.args[0]);
						break;
					case SPORT_MESG:
						encodeSportMesg((Integer) fitEvent.args[0]);
						break;
					case WAHOO_ID_MESG:
						encodeWahooIdMesg((String) fitEvent.args[0], (Integer) fitEvent.args[1],
								(Integer) fitEvent.args[2]);
						break;
					case RESUME:
						encodeResume(timeMs, (Boolean) fitEvent.args[0]);
						break;
					}
				}
			}

			// Prevents a second record for the stop second; battery info is also skipped for that
			// second.
			if (!stopEventEncoded) {
				if (state == FileEncoderState.ACTIVE) {
					write(StdFitUtils.encodeRecordMesg(timeMs, sample, true));
				} else if (state == FileEncoderState.PAUSED) {
					write(StdFitUtils.encodeRecordMesg(timeMs, sample, false));
				} else {
					Log.e(TAG, "encodeSample unexpected state", state);
				}

				// The app device info is written again for each second that holds a BATTERY_LOCAL
				// value.
				final FitValue batteryValue = sample.values.get(CruxDataType.BATTERY_LOCAL);
				if (batteryValue != null) {
					encodeAppDeviceInfoMesg(timeMs, (float) batteryValue.value);
				}
			}

			if (sample.mesgs != null) {
				for (Object stdMesg : sample.mesgs) {
					if (stdMesg instanceof Mesg) {
						write((Mesg) stdMesg);
					} else {
						Log.e(TAG, "encodeSample unsupported type", stdMesg);
					}
				}
			}

			// Written in every second the messages are carried forward, until the timeout in the
			// FitSample constructor stops them.
			if (sample.pedalMonitorRightMesg != null)
				write(sample.pedalMonitorRightMesg);
			if (sample.pedalMonitorLeftMesg != null)
				write(sample.pedalMonitorLeftMesg);

			final EventMesg frontGearEvent = gearHelper.checkCreateGearEvent(sample, 0);
			if (frontGearEvent != null) {
				Log.v(TAG, "encodeSample add frontGearEvent");
				write(frontGearEvent);
			}

			final EventMesg rearGearEvent = gearHelper.checkCreateGearEvent(sample, 1);
			if (rearGearEvent != null) {
				Log.v(TAG, "encodeSample add rearGearEvent");
				write(rearGearEvent);
			}

			final EventMesg levTravelAssistLevelEvent = levTravelAssistLevelHelper
					.checkCreateLevTravelAssistLevelEvent(sample);
			if (levTravelAssistLevelEvent != null) {
				Log.v(TAG, "encodeSample add levTravelAssistLevelEvent");
				write(levTravelAssistLevelEvent);
			}
		}

		void encodeSession(StdPeriod allPeriod, StdPeriod lapCurrentPeriod) {
			// Writes the current lap and then the session; allPeriod feeds the session message,
			// and its workout type is used only in the log.
			if (state == FileEncoderState.ACTIVE) {
				final int workoutType = allPeriod.getCruxWorkoutType();
				Log.v(TAG, "encodeSession", allPeriod, lapCurrentPeriod,
						CruxWorkoutType_.CruxWorkoutType.toString(workoutType));
				write(StdFitUtils.encodeLapMesg(lapCurrentPeriod));
				write(StdFitUtils.encodeSessionMesg(allPeriod));
			} else {
				Log.e(TAG, "encodeSession unexpected state", state);
			}
		}

		void encodeStart(long timeMs, String appToken, int workoutNum, int workoutType, String cruxWorkoutName) {
			// Only the first START is acted on; writes the timer start, app device info, id, sport
			// and workout messages, then sets ACTIVE so records are written from then on.
			if (state == FileEncoderState.NULL) {
				Log.v(TAG, "encodeStart", timeMs, "wt=" + CruxWorkoutType_.CruxWorkoutType.toString(workoutType),
						"name=" + cruxWorkoutName);
				write(StdFitUtils.encodeTimerEventMesg(timeMs, EventType.START, TimerTrigger.MANUAL));
				encodeAppDeviceInfoMesg(timeMs, null);
				write(StdFitUtils.encodeWahooIdMesg(appToken, workoutNum, workoutType));
				write(StdFitUtils.encodeSportMesg(workoutType));
				write(StdFitUtils.encodeWorkoutMesg(cruxWorkoutName));
				state = FileEncoderState.ACTIVE;
			} else {
				Log.e(TAG, "encodeStart unexpected state", state);
			}
		}

		void encodeStop(long timeMs, StdPeriod allPeriod, StdPeriod sessionPeriod, StdPeriod lapCurrentPeriod) {
			// A stop is accepted from ACTIVE or PAUSED; from NULL or STOPPED it only logs and
			// leaves the state unchanged.
			if (state == FileEncoderState.ACTIVE || state == FileEncoderState.PAUSED) {
				// Good
			} else {
				Log.e(TAG, "encodeStop unexpected state", state);
				return;
			}

			Log.v(TAG, "encodeStop", timeMs, allPeriod, sessionPeriod, lapCurrentPeriod);
			final StdWorkoutId stdWorkoutId = allPeriod.getStdWorkoutId();
			final String appToken = stdWorkoutId.getAppToken();
			final int workoutNum = stdWorkoutId.getWorkoutNum();
			// Writes in order: final lap, timer stop-all, session stop-disable-all event, id,
			// session and activity, using the builder's UTC offset. Once STOPPED, later events and
			// samples only log errors.
			write(StdFitUtils.encodeLapMesg(lapCurrentPeriod));
			write(StdFitUtils.encodeTimerEventMesg(timeMs, EventType.STOP_ALL, TimerTrigger.MANUAL));
			write(StdFitUtils.encodeEventMesg(timeMs, Event.SESSION, EventType.STOP_DISABLE_ALL));
			write(StdFitUtils.encodeWahooIdMesg(appToken, workoutNum, allPeriod.getCruxWorkoutType()));
			write(StdFitUtils.encodeSessionMesg(sessionPeriod));
			write(StdFitUtils.encodeActivityMesg(allPeriod, mUtcOffsetSec));
			state = FileEncoderState.STOPPED; // done
		}

		private void encodeAppDeviceInfoMesg(long timeMs, Float batteryLocalPercent) {
			Log.d(TAG, "encodeAppDeviceInfoMesg batteryLocalPercent=" + batteryLocalPercent);
			// Changes the shared static message in place, so its timestamp and battery field are
			// what any later write of it sends.
			sAppDeviceInfoMesg.setTimestamp(StdFitUtils.toFitDateTime(timeMs));
			if (batteryLocalPercent != null)
				sAppDeviceInfoMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.BatteryData
						.create(batteryLocalPercent));
			write(sAppDeviceInfoMesg);
		}

		private void encodeSportMesg(int cruxWorkoutType) {
			// Written whatever the encoder state.
			Log.v(TAG, "encodeSportMesg", CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType));
			write(StdFitUtils.encodeSportMesg(cruxWorkoutType));
		}

		private void encodeWahooIdMesg(String appToken, int workoutNum, int cruxWorkoutType) {
			// Written whatever the encoder state.
			Log.v(TAG, "encodeWahooIdMesg", appToken, workoutNum,
					CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType));
			write(StdFitUtils.encodeWahooIdMesg(appToken, workoutNum, cruxWorkoutType));
		}
	}
}
