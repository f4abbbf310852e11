/*
 * Writes a workout to a file as Training Center XML, either on a background task (exportAsync) or
 * directly on a worker thread (exportSync). exportSync writes the root and activity header and an
 * optional Creator block. It then writes either one summary lap from the whole workout when there
 * are no samples, or, through writeLaps, one Lap per lap index with a Trackpoint per active
 * sample. Device identity set by setAppInfo lives in static fields shared by every export, so it
 * must be set before exporting to take effect. Progress flows from the sample loop to the listener
 * as percentages, and write failures end as a false result rather than an exception.
 */
package com.ralrevio.support.export;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * See documentation at:
 * 
 * http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd
 */
public class ExporterTcx {
	
	private static final String TAG = "ExporterTcx";
	
	/**
	 * Device identity for the Creator block; it is used only when all three are non-null, and
	 * setAppInfo sets them together.
	 */
	private static String sName;
	private static String sAntProductId;
	private static String sSerialNumber;
	
	/**
	 * The caller's listener gets progress through the task's progress updates. It is notified
	 * only when the task finishes, even if cancelled: of completion when exportSync wrote the
	 * file, else of failure.
	 */
	public static void exportAsync(final StdWorkout stdWorkout, 
								   final File file, 
								   final int dateFmt,
								   final ShareSiteType shareSiteType,
								   final Exporter.ExportListener listener) {
		
		// The task's Integer progress values carry percent, sample index and sample count in that
		// order, matching the unpacking in onProgressUpdate.
		new AsyncTask<Void, Integer, Boolean>(TAG, "exportAsync") {

			@Override
			protected Boolean onBackground(Void[] params) {
				return exportSync(stdWorkout, file, dateFmt, shareSiteType, new Exporter.ExportListener() {
					
					@Override
					public void onExportProgress(int percent,
												 int sampleIdx, 
												 int sampleCt) {
						publishProgress(percent, sampleIdx, sampleCt);
					}
					
					@Override
					public void onExportComplete() {
						// Only call when async complete
					}
				});
			}
			
			@Override
			protected void onComplete(Boolean result, boolean wasCancelled) {
				if (listener != null) {
					Exporter.notifyExportResult(listener, result);
				}
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				if (listener != null) {
					listener.onExportProgress(values[0], values[1], values[2]);
				}
			}
		}.start();
	}

	/**
	 * @return true if successful
	 */
	public static boolean exportSync(final StdWorkout stdWorkout, 
									 final File file, 
									 final int dateFmt,
									 final ShareSiteType shareSiteType,
									 final Exporter.ExportListener listener) {
		// Asserts that this runs on a worker thread, since the whole file is written synchronously
		// here.
		ThreadChecker.assertWorker();
		
		final String tcxActivityType = CruxWorkoutTypeUtilsV2.getTcxActivityType(stdWorkout.getCruxWorkoutType());
		Log.d(TAG, "exportSync", stdWorkout, file, dateFmt);
		
		// An empty workout is only logged, not rejected; it still produces a file with a single
		// summary lap from writeLapFromWorkout.
		if (stdWorkout.getSampleCount() == 0) {
			Log.w(TAG, "export no samples");
		}
		
		BufferedWriter bw = null;
		try {
			// Any existing file at this path is overwritten.
			bw = new BufferedWriter(new FileWriter(file.getAbsoluteFile()));
			
			bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			bw.write("<TrainingCenterDatabase ");
			bw.write("xsi:schemaLocation=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd\" ");
			bw.write("xmlns:ns5=\"http://www.garmin.com/xmlschemas/ActivityGoals/v1\" ");
			bw.write("xmlns:ns4=\"http://www.garmin.com/xmlschemas/ProfileExtension/v1\" ");
			bw.write("xmlns:ns3=\"http://www.garmin.com/xmlschemas/ActivityExtension/v2\" ");
			bw.write("xmlns:ns2=\"http://www.garmin.com/xmlschemas/UserProfile/v2\" ");
			bw.write("xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\" ");
			bw.write("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
			bw.write(">");
			
			bw.write("<Activities>");
			bw.write("<Activity ");
			bw.write("Sport=\"" + tcxActivityType + "\"");
			bw.write(">");
			
			// Activity
			bw.write("<Id>" + Exporter.ExporterDateFmt.fmt(stdWorkout.getStartTime(), dateFmt) + "</Id>");
			
			// The Creator identity is chosen in this order: app info from setAppInfo when all
			// three fields are set, else a fixed device identity when barometric elevation is
			// present, else no Creator element at all.
			if (sName != null && sAntProductId != null && sSerialNumber != null) {
				bw.write("<Creator xsi:type=\"Device_t\">");
				bw.write("<Name>" + sName + "</Name>");
				bw.write("<UnitID>" + sSerialNumber + "</UnitID>");
				bw.write("<ProductID>" + sAntProductId + "</ProductID>");
				bw.write("<Version>");
				bw.write("<VersionMajor>1</VersionMajor>");
				bw.write("<VersionMinor>0</VersionMinor>");
				bw.write("<BuildMajor>0</BuildMajor>");
				bw.write("<BuildMinor>0</BuildMinor>");
				bw.write("</Version></Creator>");
			} else if (stdWorkout.contains(CruxDataType.ELEVATION_BAROM)) {
				bw.write("<Creator xsi:type=\"Device_t\">");
				
				// The fixed name depends on the share site: one name when shareSiteType reports
				// isStrava, another otherwise, including when shareSiteType is null.
				if (shareSiteType != null && shareSiteType.isStrava()) {
					bw.write("<Name>RFLKT+</Name>");
				} else {
					bw.write("<Name>Edge800</Name>");
				}
				
				bw.write("<UnitID>0123456789</UnitID>");
				bw.write("<ProductID>1169</ProductID>");
				bw.write("<Version>");
				bw.write("<VersionMajor>1</VersionMajor>");
				bw.write("<VersionMinor>0</VersionMinor>");
				bw.write("<BuildMajor>0</BuildMajor>");
				bw.write("<BuildMinor>0</BuildMinor>");
				bw.write("</Version></Creator>");
			}
			
			// With samples, laps are rebuilt per lap index with track points; without them only
			// the workout totals are available.
			if (stdWorkout.getSampleCount() > 0) {
				writeLaps(stdWorkout, bw, dateFmt, listener);
			} else {
				writeLapFromWorkout(stdWorkout, bw, dateFmt);
			}

			bw.write("</Activity>");
			bw.write("</Activities>");
			bw.write("</TrainingCenterDatabase>");
			bw.flush();
			
		} catch (FileNotFoundException e) {
			Log.e(TAG, "export FileNotFoundException", e.getMessage());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Log.e(TAG, "export IOException", e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			// bw stays null if FileWriter failed to open the file, so there is nothing to close.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					// A close failure is only logged; the method still returns true.
					Log.e(TAG, "export IOException (close bw)", e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Sets the shared device identity for later exports; passing any null disables it, so exports
	 * fall back to the barometric or no-Creator case.
	 */
	public static void setAppInfo(String name, String antProductId, String serialNumber) {
		sName = name;
		sAntProductId = antProductId;
		sSerialNumber = serialNumber;
	}
	
	/**
	 * Picks one elevation source for all trackpoints, preferring route, then barometric, then GPS;
	 * null means no AltitudeMeters are written.
	 */
	private static CruxDataType getElevationDataType(StdWorkout stdWorkout) {
		if (stdWorkout.contains(CruxDataType.ELEVATION_ROUTE)) {
			return CruxDataType.ELEVATION_ROUTE;
		} else if (stdWorkout.contains(CruxDataType.ELEVATION_BAROM)) {
			return CruxDataType.ELEVATION_BAROM;
		} else if (stdWorkout.contains(CruxDataType.ELEVATION_GPS)) {
			return CruxDataType.ELEVATION_GPS;
		} else {
			return null;
		}
	}
	
	/**
	 * Writes one Lap from the whole-workout period's totals, with no Track, for workouts without
	 * samples. Missing distance and max speed are written as 0.0, while calories, heart rate and
	 * cadence are omitted when absent.
	 */
	private static void writeLapFromWorkout(StdWorkout stdWorkout,
											BufferedWriter bw, 
											int dateFmt) throws IOException {
		StdPeriod lap0 = stdWorkout.getWorkout();
		
		bw.write("<Lap StartTime=\"" + Exporter.ExporterDateFmt.fmt(stdWorkout.getStartTime(), dateFmt) + "\">");
		// Active duration in milliseconds divided by 1000f, e.g. 90500 ms gives 90.5.
		bw.write("<TotalTimeSeconds>" + (lap0.getActiveDurationMs() / 1000f) + "</TotalTimeSeconds>");
		
		Double lapDistance = lap0.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0.0);
		bw.write("<DistanceMeters>" + lapDistance + "</DistanceMeters>");
		
		bw.write("<MaximumSpeed>" + lap0.getValue(CruxDataType.SPEED, CruxAvgType.MAX, 0.0) + "</MaximumSpeed>");
		
		Double calories = lap0.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM);
		if (calories != null) {
			bw.write("<Calories>" + calories.intValue() + "</Calories>");
		}
		
		Double avgHeartRate = lap0.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG);
		Double maxHeartRate = lap0.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX);
		
		if (avgHeartRate != null && 
			maxHeartRate != null) {
			
			// Heart rate values are scaled by 60 and truncated, e.g. 2.5 becomes 150; an average
			// that truncates to 0 is written as 1.
			int avgHeartRate60 = (int) (avgHeartRate * 60.0);
			int maxHeartRate60 = (int) (maxHeartRate * 60.0);
			
			if (avgHeartRate60 == 0)
				avgHeartRate60 = 1; 
			
			bw.write("<AverageHeartRateBpm>");
			bw.write("<Value>" + avgHeartRate60 + "</Value>");
			bw.write("</AverageHeartRateBpm>");
			
			bw.write("<MaximumHeartRateBpm>");
			bw.write("<Value>" + maxHeartRate60 + "</Value>");
			bw.write("</MaximumHeartRateBpm>");
		}
		
		bw.write("<Intensity>Active</Intensity>");
		
		// Maximum Value: 254
		int avgCadence60 = (int) (lap0.getValue(CruxDataType.CADENCE, CruxAvgType.AVG, 0.0) * 60.0);
		// Average cadence is scaled by 60 and omitted when it truncates to 0 or below; otherwise
		// it is clamped, e.g. 4.5 gives 270, written as 254.
		if (avgCadence60 > 0) {
			bw.write("<Cadence>" + ((avgCadence60 > 254) ? 254 : avgCadence60) + "</Cadence>");
		}
		
		bw.write("<TriggerMethod>Manual</TriggerMethod>");
		
		bw.write("</Lap>");
	}
	
	/**
	 * Streams one Lap per lap index and one Trackpoint per active sample from inside the workout's
	 * sample loop. Counters and flags sit in atomic holders because the anonymous looper can only
	 * capture final variables. An IOException is parked in ioExceptionRef, the loop is stopped by
	 * returning false, and the exception is rethrown after the loop. sampleCt must be above 0,
	 * which exportSync guarantees, so the percent division is defined.
	 */
	private static void writeLaps(final StdWorkout stdWorkout,
								  final BufferedWriter bw, 
								  final int dateFmt,
								  final Exporter.ExportListener listener) throws IOException {
		
		final int sampleCt = stdWorkout.getSampleCount();
		
		final int wktType = stdWorkout.getCruxWorkoutType();
		final boolean isBike = CruxWorkoutTypeUtilsV2.isBike(wktType);
		final boolean isRun  = CruxWorkoutTypeUtilsV2.isRun(wktType);
		
		// If the workout has route latitude, every position comes from route lat/lon, otherwise
		// from GPS.
		final boolean isRouteActivity = stdWorkout.contains(CruxDataType.LAT_ROUTE);
		final CruxDataType latCdt  = isRouteActivity ? CruxDataType.LAT_ROUTE       : CruxDataType.LAT_GPS;
		final CruxDataType lonCdt  = isRouteActivity ? CruxDataType.LON_ROUTE       : CruxDataType.LON_GPS;
		final CruxDataType eleCdt  = getElevationDataType(stdWorkout);
		
		// These flags are fixed for the whole workout and decide whether each trackpoint gets an
		// Extensions block and which branch it takes.
		final boolean isRunCad = isRun && stdWorkout.contains(CruxDataType.CADENCE_RUN);
		final boolean isRunSpd = isRun && stdWorkout.contains(CruxDataType.SPEED_RUN);
		
		final boolean isBikePwr = isBike && stdWorkout.contains(CruxDataType.POWER_BIKE);
		final boolean isBikeSpd = isBike && stdWorkout.contains(CruxDataType.SPEED_BIKE);
		
		final AtomicInteger percent = new AtomicInteger(0);
		// Starts at -1 so the first active sample gets second 0; only active samples advance it,
		// so each counts as one second after the workout start and paused time is left out of
		// timestamps.
		final AtomicInteger activeSecRef = new AtomicInteger(-1);
		// Last lap index written; -1 makes the first active sample open a Lap.
		final AtomicInteger lastLapIndexRef = new AtomicInteger(-1);
		final AtomicReference<IOException> ioExceptionRef = new AtomicReference<IOException>(null);
		
		// True while a Lap and its Track are open and need closing, either at the next lap change
		// or after the loop.
		final AtomicBoolean lapTrackElementOpen = new AtomicBoolean(false);
		
		stdWorkout.loop(new StdSample.Looper() {
			@Override
			public boolean onStdSample(int sampleIdx, StdSample sample) {
				
				// E.g. sample 250 of 1000 gives 25; getAndSet notifies only when the value
				// changes, and because the holder starts at 0, 0 percent is never reported.
				int percent0 = (int) (100.0 * sampleIdx / sampleCt);
				if (percent.getAndSet(percent0) != percent0) {
					if (listener != null) {
						listener.onExportProgress(percent0, sampleIdx, sampleCt);
					}
				}
				
				// Inactive samples still count toward progress but produce no trackpoint and do
				// not advance activeSec.
				if (!sample.isActive()) {
					return true;
				}
				
				try {
					final int activeSec = activeSecRef.incrementAndGet();
					
					int lapIndex = sample.getLapIndex();

					StdPeriod lap = stdWorkout.getLap(lapIndex);
					
					// A new Lap opens only when the index rises above the last one written; equal
					// or lower indexes add trackpoints to the open lap.
					if (lapIndex > lastLapIndexRef.get()) {
						// New <Lap> element started
						
						if (lapTrackElementOpen.get()) {
							// Not the first Lap -> End previous <Track> <Lap> element
							bw.write("</Track>"); // End previous <Track>
							bw.write("</Lap>");   // End previous <Lap>
							lapTrackElementOpen.set(false);

						}
						
						// The lap start comes from the active-second counter, e.g. a lap whose
						// first active sample has activeSec 600 starts 600 s after the workout
						// start.
						TimeInstant lapStartTime = stdWorkout.getStartTime().addMs(activeSec * 1000);
						bw.write("<Lap StartTime=\"" + Exporter.ExporterDateFmt.fmt(lapStartTime, dateFmt) + "\">");
						
						float lapTime = lap.getActiveDurationMs()/1000f;
						bw.write("<TotalTimeSeconds>" + lapTime + "</TotalTimeSeconds>");
						
						double lapDistance = lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0.0);
						bw.write("<DistanceMeters>" + lapDistance + "</DistanceMeters>");
						
						double lapMaxSpeed = lap.getValue(CruxDataType.SPEED, CruxAvgType.MAX, 0.0);
						bw.write("<MaximumSpeed>" + lapMaxSpeed + "</MaximumSpeed>");
						
						Double calories = lap.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM);
						if (calories != null) {
							bw.write("<Calories>" + calories.intValue() + "</Calories>");
						}
						
						Double avgHeartRate = lap.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG);
						Double maxHeartRate = lap.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX);
						
						if (avgHeartRate != null && 
							maxHeartRate != null) {
							
							int avgHeartRate60 = (int) (avgHeartRate * 60.0);
							int maxHeartRate60 = (int) (maxHeartRate * 60.0);
							
							if (avgHeartRate60 == 0)
								avgHeartRate60 = 1; 
							
							bw.write("<AverageHeartRateBpm>");
							bw.write("<Value>" + avgHeartRate60 + "</Value>");
							bw.write("</AverageHeartRateBpm>");
							
							bw.write("<MaximumHeartRateBpm>");
							bw.write("<Value>" + maxHeartRate60 + "</Value>");
							bw.write("</MaximumHeartRateBpm>");
						}
						
						bw.write("<Intensity>Active</Intensity>");
						
						// Maximum Value: 254
						int avgCadence60 = (int) (lap.getValue(CruxDataType.CADENCE, CruxAvgType.AVG, 0.0) * 60.0);
						if (avgCadence60 > 0) {
							bw.write("<Cadence>" + ((avgCadence60 > 254) ? 254 : avgCadence60) + "</Cadence>");
						}
						
						bw.write("<TriggerMethod>Manual</TriggerMethod>");

						// The Track stays open across the following samples of the same lap;
						// lapTrackElementOpen records that it must be closed.
						bw.write("<Track>");
						lapTrackElementOpen.set(true);
					}
					
					// Updated on every active sample, not only on new laps.
					lastLapIndexRef.set(lapIndex);

					bw.write("<Trackpoint>");
					
					TimeInstant timeInstant = stdWorkout.getStartTime().addMs(activeSec * 1000);
					bw.write("<Time>" + Exporter.ExporterDateFmt.fmt(timeInstant, dateFmt) + "</Time>");
					
					Double lat = sample.getValue(latCdt);
					Double lon = sample.getValue(lonCdt);
					// A Position is written only when both coordinates exist in the sample.
					if (lat != null && lon != null) {
						bw.write("<Position>");
						bw.write("<LatitudeDegrees>" + lat + "</LatitudeDegrees>");
						bw.write("<LongitudeDegrees>" + lon + "</LongitudeDegrees>");
						bw.write("</Position>");
					}
					
					if (eleCdt != null) {
						Double alt = sample.getValue(eleCdt);
						if (alt != null) {
							bw.write("<AltitudeMeters>" + alt + "</AltitudeMeters>");
						}
					}

					Double distance = sample.getValue(CruxDataType.DISTANCE);
					if (distance != null) {
						bw.write("<DistanceMeters>" + distance + "</DistanceMeters>");
					}
					
					// could be run, walk or ride
					int hr60 = (int)(sample.getValue(CruxDataType.HEARTRATE, 0.0) * 60.0);
					// Sample heart rate is scaled by 60 and written only within 1 to 255, e.g. 2.0
					// gives 120; a missing value defaults to 0.0 and is skipped.
					if (hr60 > 0 && hr60 <= 255) {
						bw.write("<HeartRateBpm>");
						bw.write("<Value>" + hr60 + "</Value>");
						bw.write("</HeartRateBpm>");
					}
					
					// Bike cadence from direct sensor?
					if (isBike) {
						// Bike cadence is per sample, scaled by 60 and clamped to 254, and unlike
						// the lap cadence it is written even when 0.
						Double bkc = sample.getValue(CruxDataType.CADENCE_BIKE);
						if (bkc != null) {
							int bikeCadence60 = (int) (bkc.doubleValue() * 60.0);
							int bikeCadence60Truncated = bikeCadence60 > 254 ? 254 : bikeCadence60;
							bw.write("<Cadence>" + bikeCadence60Truncated + "</Cadence>");
						}
					}
					
					// Manufacturer Extensions for Speed, Cadence and Power
					if (isBikePwr || isBikeSpd || isRunCad || isRunSpd) {
						bw.write("<Extensions>");
						bw.write("<TPX xmlns=\"http://www.garmin.com/xmlschemas/ActivityExtension/v2\"");
						
						// When bike and run flags are both set the bike branch wins; each branch
						// completes the opening TPX tag with its CadenceSensor attribute.
						if (isBikePwr|| isBikeSpd) {
							bw.write(" CadenceSensor=\"Bike\">");
							Double speed = sample.getValue(CruxDataType.SPEED_BIKE);
							if (speed != null) {
								bw.write("<Speed>" + speed + "</Speed>");
							}
							
							Double power = sample.getValue(CruxDataType.POWER_BIKE);
							if (power != null) {
								bw.write("<Watts>" + power.intValue() + "</Watts>");
							}
							
						} else {
							bw.write(" CadenceSensor=\"Footpod\">");
							Double speed = sample.getValue(CruxDataType.SPEED_RUN);
							if (speed != null) {
								bw.write("<Speed>" + speed + "</Speed>");
							}
							
							Double cad = sample.getValue(CruxDataType.CADENCE_RUN);
							if (cad != null) {
								// Run cadence is scaled by 60, truncated, then doubled, e.g. 1.4
								// gives 84 and then 168, capped at 254.
								int runCad = 2 * ((int)(cad * 60.0));
								runCad = (runCad <= 254) ? runCad : 254;
								bw.write("<RunCadence>" + runCad + "</RunCadence>");
							}
						}
						
						bw.write("</TPX>");
						bw.write("</Extensions>");
					}
					
					bw.write("</Trackpoint>");
					
				} catch (IOException e) {
					Log.e(TAG, "onStdSample IOException", e);
					e.printStackTrace();
					ioExceptionRef.set(e);
					return false; // Cancelled
				}

				return true;
			}
			
		});
		
		// Rethrown so that exportSync's catch turns it into a false result.
		if (ioExceptionRef.get() != null) {
			throw ioExceptionRef.get();
		}
		
		// Closes the last lap; if no sample was active, no Lap was opened and the Activity ends
		// without one.
		if (lapTrackElementOpen.get()) {
			bw.write("</Track>"); // End last <Track>
			bw.write("</Lap>");   // End last <Lap>
		}
	}
	
}
