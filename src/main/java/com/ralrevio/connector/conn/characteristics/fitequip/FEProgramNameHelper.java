/*
 * Reads a fitness-equipment machine's program name and passes each received name on to listeners.
 * sendReadFEProgramName issues a read command for CHAR_TYPE. processPacket handles packets of type
 * 177 by caching a new snapshot, posting it on mCallbackHandler and registering the capability.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.fitequip.FEProgramName;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCProgramNamePacket;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * To read the program name from a fitness equipment machine.
 * 
 */
public class FEProgramNameHelper extends ControlPointHelper implements FEProgramName {
    
	/**
	 * The base helper and the read command both use this value, so they refer to the same
	 * characteristic.
	 */
	private static final int CHAR_TYPE = 57371;

	private static class FEProgramNameData extends CapabilityData implements FEProgramName.Data {
		
	    private final String feProgramName;
		
		public FEProgramNameData(long timeMs, String feProgramName) {
			super(timeMs);
			// A null name is stored as an empty string, so getFEProgramName never returns null.
			this.feProgramName = feProgramName == null ? "" : feProgramName;
		}
		
		@Override
		public String getFEProgramName() {
			return feProgramName;
		}
		
		@Override
		public String toString() {
			return "FEProgramNameData [" + feProgramName + "]";
		}
	}
	
	private final static class MustLock {

		/**
		 * Holds the latest snapshot, which stays null until the first packet of type 177 arrives;
		 * it is guarded by synchronized(lock).
		 */
		FEProgramName.Data dataFEProgramName;
    }
    
    private final MustLock lock = new MustLock();
    
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();

    public FEProgramNameHelper(Observer observer) {
        super(observer, CHAR_TYPE, "FEProgramNameHelper");
    }

    @Override
    protected void clearListeners() {
        listeners.clear();
    }

    @Override
    public boolean sendReadFEProgramName() {
    	Log.d(TAG, "sendReadFEProgramName");

        // Returns only whether the read command succeeded; the name is cached when a packet of
        // type 177 reaches processPacket.
        return executeReadCommand(CHAR_TYPE).success();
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
    public FEProgramName.Data getFEProgramNameData() {
        synchronized (lock) {
            return lock.dataFEProgramName;
        }
     }

    @Override
    public void processPacket(Packet packet) {
        
        if (packet.isType(177)) {
        	// The cast assumes that every packet of type 177 is a GCProgramNamePacket; any other
        	// class throws ClassCastException.
        	process_GCProgramNamePacket((GCProgramNamePacket)packet);
        }
    }

    //
    // NOTIFY
    //
    
    private void notifyFEProgramNameData(final FEProgramName.Data data) {
    	
    	Log.v(TAG, "notifyFEProgramNameData", data);
    	
        if (listeners.isEmpty())
            return;
        
        mCallbackHandler.post(new Runnable() { @Override public void run() {
            for (Listener listener : listeners) {
                listener.onFEProgramNameData(data);
            }
        }});
     }

    private void process_GCProgramNamePacket(GCProgramNamePacket packet) {
    	
    	synchronized (lock) {
    		
    		// Every packet replaces the snapshot, even one with an unchanged name, and listeners
    		// are notified and the capability registered each time.
    		lock.dataFEProgramName = new FEProgramNameData(packet.getTimeMs(), packet.getFEProgramName());
    		
    		notifyFEProgramNameData(lock.dataFEProgramName);
    		registerCapability(Capability.CapabilityType.FEProgramName);
    	}
    }
    
}
