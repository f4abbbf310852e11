/*
 * Assembles multi-part fitness-equipment measurement packets into one merged measurement for
 * listeners and forwards individual readings to the CruxSensor. processPacket handles only packets
 * of type 173. processGCM first rebuilds the measurement under the lock, and processGCM_Data then
 * feeds the current fragment's values to the sensor. A measurement is published and the capability
 * registered only when a fragment marks the packet end.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Energy;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCMeasurementPacket;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxDataType;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * To receive measurements from a fitness equipment machine.
 * 
 */
public class FEMeasurementHelper extends CharacteristicHelper implements FEMeasurement {
    
	private final static class MustLock {

    	/**
    	 * Holds the measurement being assembled; it is read and written only under
    	 * synchronized(lock).
    	 */
    	GCMeasurementPacket dataFitnessEquip;
    }
    
    private final MustLock lock = new MustLock();

    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    
    public FEMeasurementHelper(CruxSensor cruxSensor, Observer observer) { 
        super(cruxSensor, observer, "FEMeasurementHelper");
    }
 
    @Override
    protected void clearListeners() {
        listeners.clear();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public FEMeasurement.Data getFEMeasurementData() {
        synchronized (lock) {
            // Can return a partly assembled measurement if called between a start fragment and its
            // end fragment.
            return lock.dataFitnessEquip;
        }
     }

    @Override
    public void processPacket(Packet packet) {
        
        if (packet.isType(173)) {
            
        	GCMeasurementPacket p = (GCMeasurementPacket)packet;
        	
        	processGCM(p);
        	// processGCM_Data reads the fragment p, not the merged measurement, and it runs
        	// outside the lock.
        	processGCM_Data(p);
         }
    }

    //
    // NOTIFY
    //
    
    private void notifyFEMeasurementData(final FEMeasurement.Data data) {
    	
    	Log.v(TAG, "notifyFEMeasurementData", data);
    	
        if (listeners.isEmpty())
            return;
        
        mCallbackHandler.post(new Runnable() { @Override public void run() {
            for (Listener listener : listeners) {
                listener.onFEMeasurementData(data);
            }
        }});
     }

    private void processGCM(GCMeasurementPacket packet) {
    	
    	synchronized (lock) {
        	if (packet.isPacketStart()) {
               // A start fragment discards any unfinished measurement and begins a new one.
               lock.dataFitnessEquip = packet;
        	} else {
               // A continuation is merged with everything collected so far through the
               // two-argument GCMeasurementPacket constructor.
               lock.dataFitnessEquip = new GCMeasurementPacket(lock.dataFitnessEquip, packet);
        	}
        	
        	// A packet that is both start and end is published immediately.
        	if (packet.isPacketEnd() && lock.dataFitnessEquip != null) {
        		notifyFEMeasurementData(lock.dataFitnessEquip);
        		// Registration repeats after every completed measurement, not only after the
        		// first.
        		registerCapability(Capability.CapabilityType.FEMeasurement);
        	}
    	}
    }
    
    private void processGCM_Data(GCMeasurementPacket p) {
		
		final CruxSensor cruxSensor = getCruxSensorNonNull();

		final long timeMs = p.getUpTimeMs();
		
		// Each reading is looked up by type and cast to its expected class, and a reading that is
		// missing comes back null and is skipped.
		Integer heartRateInt = (Integer)p.getValue(FEMeasurementDataType.HEARTRATE_BPM);
		
		if (heartRateInt != null) {
			// beats per minute to beats per second
			float heartRateBPS = heartRateInt / 60.0f;
			// For example, 120 bpm is passed as 2.0.
			cruxSensor.addValueRateAccum(timeMs, 0, CruxDataType.HEARTRATE.getCode(), heartRateBPS, -1, -1);
		}
		
		Speed speed = (Speed)p.getValue(FEMeasurementDataType.SPEED);
		Distance distance = (Distance)p.getValue(FEMeasurementDataType.HORIZONTAL_DISTANCE);
		
		// Speed is forwarded only together with distance, and power only together with energy, so
		// a fragment carrying one without the other adds nothing.
		if (speed != null && distance != null) {
			float speedMS = (float)speed.asMps();
			float distanceM = (float)distance.asM();
			cruxSensor.addValueRateAccum(timeMs, 0, CruxDataType.SPEED.getCode(), speedMS, -1, distanceM);
		}
		
		Power power = (Power)p.getValue(FEMeasurementDataType.POWER);
		Energy energy = (Energy)p.getValue(FEMeasurementDataType.ENERGY);
		
		if (power != null && energy != null) {
			float powerW = (float)power.asWatts();
			float energyJ = (float)energy.asJoules();
			cruxSensor.addValueRateAccum(timeMs, 0, CruxDataType.POWER.getCode(), powerW, -1, energyJ);
		}
		
		Rate cadence = (Rate)p.getValue(FEMeasurementDataType.CADENCE);
		Integer cadenceRevs = (Integer)p.getValue(FEMeasurementDataType.MOVEMENTS);
		
		if (cadence != null && cadenceRevs != null) {
			float cadenceRevsPS = (float)cadence.asEventsPerSecond();
			// Cadence likewise needs the movement count, which is passed as a float.
			cruxSensor.addValueRateAccum(timeMs, 0, CruxDataType.CADENCE.getCode(), cadenceRevsPS, -1, cadenceRevs.floatValue());
		}
		
		Angle grade = (Angle)p.getValue(FEMeasurementDataType.GRADE);
		
		if (grade != null) {
			float gradePerctMS = (float)grade.asDegrees();
			// Grade is added as an instantaneous value in degrees, as Angle.asDegrees returns it.
			cruxSensor.addValueInstant(timeMs, CruxDataType.GRADE.getCode(), gradePerctMS);
		}
    }

}
