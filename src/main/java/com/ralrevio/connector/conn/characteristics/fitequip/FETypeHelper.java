/*
 * Holds the equipment's model code. A read request asks the device for it, and each type packet
 * replaces the stored value and is posted to listeners on the callback handler. The stored data is
 * guarded by synchronizing on a lock object, and listeners live in a copy-on-write set so they can
 * change while a notification runs. No read is issued on connect here, so a caller must use
 * sendReadFEType for a value to be requested.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.fitequip.FEType;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCTypePacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class FETypeHelper extends ControlPointHelper implements FEType {
	
	// =======================================================================================================
	// NESTED CLASSES

	private static class MustLock {

		/**
		 * Null until the first type packet arrives.
		 */
		FEType.Data dataFEType;

	}

	private static class FETypeData extends CapabilityData implements Data {

		private final FEType.FETypeModelCode feModelCode;
		
		public FETypeData(long timestamp, FETypeModelCode feTypeCode) {
			super(timestamp);
			// The model code is stored as given, with no default for null, unlike the state and
			// name helpers.
			this.feModelCode = feTypeCode;
		}
		
		@Override
		public FETypeModelCode getFEModelCode() {
			return feModelCode;
		}
		
		@Override
		public String toString() {
			return "FETypeData [feModelCode=" + feModelCode + "]";
		}
		
	}

	// ====================================================================================================
	// ATTRIBUTES

	private final static int CHAR_TYPE = 0xe01f;
	
	private final MustLock lock = new MustLock();
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();
	
	// ====================================================================================================

	public FETypeHelper(Observer mObserver) {
		super(mObserver, CHAR_TYPE, "FETypeHelper");
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	public boolean sendReadFEType() {
		Log.d(TAG, "sendReadFEType");
		// Returns only whether the read was issued; the model code arrives later as a packet.
		return executeReadCommand(CHAR_TYPE).success();
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public Data getFETypeData() {
		synchronized (lock) {
			return lock.dataFEType;
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	private void notifyFETypeData(final Data data) {
		Log.v(TAG, "notifyFETypeData", data);
		// Skips posting a task when nobody is listening.
		if (mListeners.isEmpty()) return;
		mCallbackHandler.post(new Runnable() {

			@Override
			public void run() {
				for (Listener l : mListeners) {
					l.onFETypeData(data);
				}
			}

		});
	}

	@Override
	public void processPacket(Packet pkt) {
		// Only type 174 is handled; the cast assumes packets of that type are GCTypePackets.
		if (pkt.isType(174)) {
			process_GCTypePacket((GCTypePacket) pkt);
		}
	}
	
	private void process_GCTypePacket(GCTypePacket pkt) {
		synchronized (lock) {
			long timestamp = pkt.getTimeMs();
			// Each packet replaces the previous data outright.
			lock.dataFEType = new FETypeData(timestamp, pkt.getFEType());
			notifyFETypeData(lock.dataFEType);
			// Runs on every type packet, not only the first.
			registerCapability(Capability.CapabilityType.FEType);
		}
	}

}
