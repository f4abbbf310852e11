/*
 * Tracks the equipment's state: it asks for the state on connect, and each state packet replaces
 * the stored value and is passed to listeners. Each incoming state code is reduced to a simple
 * state. When that simple state differs from the previous one, a START, PAUSE or STOP event is
 * attached; otherwise the event is null, so listeners can tell a change from a repeat. The latest
 * data and the last simple state sit in a lock object guarded by synchronized. Listeners are kept
 * in a copy-on-write set and called on the callback handler, not on the thread that processes the
 * packet.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.fitequip.FEState;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCStatePacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class FEStateHelper extends ControlPointHelper implements FEState {
	
	// =======================================================================================================
	// NESTED CLASSES

	private static class MustLock {
		
		/**
		 * Latest snapshot; null until the first state packet, so getFEStateData can return null.
		 */
		FEStateData data;
		FEStateCodeSimple feStateCodeSimple = FEStateCodeSimple.UNKNOWN; // The FEStateCodeSimple of the most recent FEStateData
		
	}
	
	/**
	 * Immutable snapshot of one state packet. A null state code is stored as UNKNOWN, while the
	 * event may stay null.
	 */
	private static class FEStateData extends CapabilityData implements Data {
		
		private final FEStateCode feStateCode;
		private final FEStateEvent feStateEvent;
		
		public FEStateData(long timestamp, FEStateCode feState, FEStateEvent feStateEvent) {
			super(timestamp);
			this.feStateEvent = feStateEvent;
			this.feStateCode = feState == null ? FEStateCode.UNKNOWN : feState;
		}

		@Override
		public FEStateCode getFEStateCode() {
			return feStateCode;
		}

		@Override
		public FEStateEvent getFEStateEvent() {
			return feStateEvent;
		}
		
		@Override
		public String toString() {
			return "FEStateCodeData [" + feStateCode + " " + feStateEvent + "]";
		}

	}

	// ====================================================================================================
	// ATTRIBUTES

	private final static int CHAR_TYPE = 0xe01e;
	
	private final MustLock lock = new MustLock();
	private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
	
	// ====================================================================================================

	public FEStateHelper(Observer mObserver) {
		super(mObserver, CHAR_TYPE, "FEStateHelper");
	}

	@Override
	protected void onDeviceConnected() {
		// Requests the current state on connect; the value itself is handled when a state packet
		// reaches processPacket.
		sendReadFEState();
	}

	@Override
	protected void clearListeners() {
		listeners.clear();
	}

	@Override
	public boolean sendReadFEState() {
		Log.d(TAG, "sendReadFEState");
		return executeReadCommand(CHAR_TYPE).success();
	}

	@Override
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public Data getFEStateData() {
		synchronized (lock) {
			return lock.data;
		}
	}

	@Override
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	private void notifyFEStateData(final Data data) {
		Log.v(TAG, "notifyFEStateData", data);
		// Skips posting a task when nobody is listening.
		if (listeners.isEmpty()) return;
		mCallbackHandler.post(new Runnable() {

			@Override
			public void run() {
				// The set is read when the task runs, so a listener added after posting but before
				// the task runs still receives this data.
				for (Listener l : listeners) {
					l.onFEStateData(data);
				}
			}

		});
	}

	@Override
	public void processPacket(Packet pkt) {
		// Only type 175 is handled; the cast assumes packets of that type are GCStatePackets.
		if (pkt.isType(175)) {
			process_GCStatePacket((GCStatePacket) pkt);
		}
	}
	
	private void process_GCStatePacket(GCStatePacket pkt) {
		synchronized (lock) {
			long timestamp = pkt.getTimeMs();
			FEStateCode feStateCode = pkt.getFEState();
			FEStateCodeSimple feStateCodeSimple = feStateCode.getFEStateCodeSimple();
			FEStateEvent feStateEvent = null;
			
			// If in a new state generate an FEStateEvent
			if (lock.feStateCodeSimple != feStateCodeSimple) {
				// Example: previous simple state PAUSED, new code maps to ACTIVE, so the event is
				// START; a second ACTIVE packet leaves the event null. Simple states other than
				// these three also give null.
				switch (feStateCodeSimple) {
				case ACTIVE:
					feStateEvent = FEStateEvent.START;
					break;
				case PAUSED:
					feStateEvent = FEStateEvent.PAUSE;
					break;
				case STOPPED:
					feStateEvent = FEStateEvent.STOP;
					break;
				default:
					feStateEvent = null;
					break;
				}
			}
			// Updated after the comparison so the next packet is compared against this one.
			lock.feStateCodeSimple = feStateCodeSimple;
			
			lock.data = new FEStateData(timestamp, feStateCode, feStateEvent);
			// Only the post happens under the lock; listeners run later on the handler thread.
			notifyFEStateData(lock.data);
			// Runs on every state packet, not only the first.
			registerCapability(Capability.CapabilityType.FEState);
			
		}
	}

}
