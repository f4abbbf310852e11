/*
 * Holds the equipment's current state name as text. A read request asks the device for it, and
 * each state-name packet replaces the stored value and is posted to listeners on the callback
 * handler. The stored data is guarded by synchronizing on a lock object, and listeners live in a
 * copy-on-write set so they can be added or removed while a notification runs. No read is issued
 * on connect here, so a caller must use sendReadFEStateName to request the name.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.fitequip.FEStateName;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCStateNamePacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class FEStateNameHelper extends ControlPointHelper implements FEStateName {
	
	// =======================================================================================================
	// NESTED CLASSES

	private static class MustLock {

		/**
		 * Null until the first state-name packet arrives.
		 */
		FEStateName.Data dataFEStateName;

	}

	private static class FEStateNameData extends CapabilityData implements Data {

		private final String feStateName;
		
		public FEStateNameData(long timestamp, String feName) {
			super(timestamp);
			// A null name is stored as an empty string, so getFEStateName never returns null.
			feStateName = feName == null ? "" : feName;
		}
		
		@Override
		public String getFEStateName() {
			return feStateName;
		}

		@Override
		public String toString() {
			return "FEStateNameData [" + feStateName + "]";
		}

	}
	
	// ====================================================================================================
	// ATTRIBUTES

	private final static int CHAR_TYPE = 0xe020;
	
	private final MustLock lock = new MustLock();
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();
	
	// ====================================================================================================

	public FEStateNameHelper(Observer mObserver) {
		super(mObserver, CHAR_TYPE, "FEStateNameHelper");
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	public boolean sendReadFEStateName() {
		Log.d(TAG, "sendReadFEStateName");
		// Returns only whether the read was issued; the name arrives later as a packet.
		return executeReadCommand(CHAR_TYPE).success();
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public Data getFEStateNameData() {
		synchronized (lock) {
			return lock.dataFEStateName;
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	private void notifyFEStateNameData(final Data data) {
		Log.v(TAG, "notifyFEStateNameData", data);
		// Skips posting a task when nobody is listening.
		if (mListeners.isEmpty()) return;
		mCallbackHandler.post(new Runnable() {

			@Override
			public void run() {
				for (Listener l : mListeners) {
					l.onFEStateNameData(data);
				}
			}

		});
	}

	@Override
	public void processPacket(Packet pkt) {
		// Only type 176 is handled; the cast assumes packets of that type are GCStateNamePackets.
		if (pkt.isType(176)) {
			process_GCStateNamePacket((GCStateNamePacket) pkt);
		}
	}
	
	private void process_GCStateNamePacket(GCStateNamePacket pkt) {
		synchronized (lock) {
			long timestamp = pkt.getTimeMs();
			// Each packet replaces the previous data outright, even if the name is unchanged.
			lock.dataFEStateName = new FEStateNameData(timestamp, pkt.getFEStateName());
			notifyFEStateNameData(lock.dataFEStateName);
			// Runs on every state-name packet, not only the first.
			registerCapability(Capability.CapabilityType.FEStateName);
		}
	}

}
