/*
 * Tracks the latest barometric pressure sample and derives elevation from it, optionally relative
 * to a calibration reference. Samples come in through onPressureChanged, called either directly or
 * by processPacket for DWE packets. Each valid sample is converted to N/m² and stored under the
 * lock as a new immutable data object. It then registers PressureCapability and is posted to
 * listeners via mCallbackHandler. calibrateElevation sets the reference used by later samples, and
 * enableCsvLogging opens or closes the CSV file that checkLogCsvs appends rows to.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.common.datatypes.Pressure;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.RateReducer;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.PressureCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dwe.DWE_Packet;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BaromHelper extends CharacteristicHelper implements PressureCapability {

	//-------------------------------------------------------------------------------
	// Implementation
	
    final Set<Listener> mListeners = new CopyOnWriteArraySet<>();

    //
    // MUST LOCK (lock) when accessing
    //

	private static class MustLock {
		/**
		 * data is replaced and never mutated, so a value returned by getPressureData does not
		 * change afterwards. calibPressureNpM2 stays null until calibrateElevation runs, and while
		 * it is null the calibrated elevation is null.
		 */
		PressureCapability.Data data;
		CsvLogger csv;
		Double calibPressureNpM2;
	}

	private final MustLock lock = new MustLock();
    
    private final RateReducer mNotifyPressureDataLogReducer = new RateReducer(1000);
    
    public BaromHelper(Observer observer) {
		super(observer, "BaromHelper");
	}

    @Override
	public void addListener(PressureCapability.Listener listener) {
    	mListeners.add(listener);
	}

	@Override
    public boolean calibrateElevation(double currentElevationM, double currentPressureNpM2) {
		Log.v(TAG, "calibrateElevation elevation=" + currentElevationM, "pressure=" + currentPressureNpM2);

		synchronized (lock) {
			// Derives a reference pressure from the current reading and the known elevation. Only
			// samples that arrive after this call get a calibrated elevation, and the method
			// returns true in every case.
			lock.calibPressureNpM2 = Elevation.calcStandardPressure(currentPressureNpM2, currentElevationM);
			Log.v(TAG, "calibrateElevation new calibPressure=", lock.calibPressureNpM2);
			return true;
		}
    }

	public void checkLogCsvs(long timeMs, float pressureHpa) {
    	synchronized (lock) {
			// Does nothing unless enableCsvLogging has opened a file; each call writes one row of
			// time and hPa.
			if (lock.csv != null) {
				lock.csv.setCell("timeMs", timeMs);
				lock.csv.setCell("hPa", pressureHpa);
				lock.csv.newLine();
			}
		}
    }
    
    @Override
	public void enableCsvLogging(String filePath) {
    	Log.v(TAG, "enableCsvLogging", filePath);

    	synchronized (lock) {
			// Any open file is closed first, so passing null only turns logging off, and a new
			// path replaces the old file.
			if (lock.csv != null) {
				Log.v(TAG, "enableCsvLogging closing", lock.csv);
				lock.csv.close();
				lock.csv = null;
			}

			if (filePath != null) {
				Log.v(TAG, "enableCsvLogging opening", filePath);

				CsvLogger.Builder builder = new CsvLogger.Builder(new File(filePath), false);
				builder.addColumn("timeMs");
				builder.addColumn("hPa");

				// On IOException the field stays null, so logging stays off and the caller sees no
				// failure.
				try {
					lock.csv = builder.build();
				} catch (IOException e) {
					Log.e(TAG, "enableCsvLogging IOException", e);
					e.printStackTrace();
				}
			}
		}
    }
    
    @Override
	public PressureCapability.Data getPressureData() {
    	synchronized (lock) {
    		return lock.data;
    	}
    }

    /**
     * @param pressureMillibar mbar
     * @param timeStamp ns
     */
    public void onPressureChanged(double pressureMillibar, long timeStamp) {
    	// Readings outside 466 to 1128 mbar are dropped without updating data or notifying anyone;
    	// for example 1013.25 passes, while 1200 is logged and ignored.
    	if (pressureMillibar > 1128 || pressureMillibar < 466) {
    		Log.e(TAG, "onPressureChanged invalid pressureMillibar", pressureMillibar);
    		return;
    	}
	    
    	double pressureNpM2 = Pressure.millibar_to_NpM2(pressureMillibar);
	    
    	synchronized (lock) {
    		double  stdElevM = Elevation.calcElevationFromPressure(pressureNpM2);
    		Double calibElevM = lock.calibPressureNpM2 != null ?
    				Elevation.calcElevationFromPressure(pressureNpM2, lock.calibPressureNpM2) : null;
    		
    		// registerCapability is called for every valid sample, not only the first.
    		lock.data = new PressureCapabilityData(TimeInstant.nowMs(), pressureNpM2, stdElevM, calibElevM, timeStamp);
		    registerCapability(Capability.CapabilityType.PressureCapability);
		    notifyPressureData(lock.data);
	    }
    }
    
	@Override
	public void processPacket(Packet packet) {
		// 144: DWE packet carrying pressure
		if (packet.getPacketType() == 144) {
			// The cast assumes that every packet of type 144 is a DWE_Packet; any other class
			// would throw ClassCastException.
			DWE_Packet dwePacket = (DWE_Packet) packet;
			Double pressureNpM2 = dwePacket.getPressureNpM2();
			if (pressureNpM2 != null) {
				// Converting to millibar sends the sample through the same range check as direct
				// readings; the timestamp is System.nanoTime() at processing time.
				double pressureMillibar = Pressure.NpM2_to_millibar(pressureNpM2);
				onPressureChanged(pressureMillibar, System.nanoTime());
			}
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}
	
    private void notifyPressureData(final Data data) {
    	// The RateReducer only gates the log line; listeners are notified for every sample.
    	if (mNotifyPressureDataLogReducer.goodToGo()) Log.v(TAG, "notifyPressureData", data);
    	
    	if (mListeners.isEmpty()) return;
    	
    	// xl is the same set, not a copy; iterating a CopyOnWriteArraySet sees the members present
    	// when the Runnable runs.
    	final Set<Listener> xl = mListeners;
    	
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
            	for (Listener listener : xl) {
                    listener.onPressureData(data);
                }
            }
        });
    }

	static class PressureCapabilityData extends CapabilityData implements Data {

		private final long timeNs;
		private final double pressureNpM2;
		private final double stdElevM;
		private final Double calibElevM;

	    public PressureCapabilityData(long timeMs, double pressureNpM2, double stdElevM, Double calibElevM, long timeNs) {
	        super(timeMs);
			this.pressureNpM2 = pressureNpM2;
			this.stdElevM = stdElevM;
			this.calibElevM = calibElevM;
			this.timeNs = timeNs;
	    }

		@Override
		public Double getCalibratedElevationM() {
			return calibElevM;
		}

		@Override
		public double getPressureNpM2() {
			return pressureNpM2;
		}

		@Override
		public double getStandardElevationM() {
			return stdElevM;
		}

		@Override
		public long getTimeNs() {
			return timeNs;
		}

		@Override
		public String toString() {
			// Pressure and standard elevation are cut to whole numbers for the text only.
			return "PressureCapabilityData [pressureNpM2=" + (int) pressureNpM2 + " stdElevM=" + (int) stdElevM +
					" calibElevM=" + calibElevM + "]";
		}
		
	}

}
