/*
 * Forwards each packet of type 303 to the registered listeners unchanged, as a RawAntBtlePacket.
 * Every such packet first registers the RawAntBtle capability, and delivery then happens in a task
 * posted to mCallbackHandler.
 */
package com.ralrevio.connector.conn.characteristics.ant;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ant.RawAntBtle;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ant.RawAntBtlePacket;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RawAntBtleHelper extends CharacteristicHelper implements RawAntBtle {

	/**
	 * Copy-on-write so the posted task can iterate while listeners are added, removed or cleared.
	 */
	final Set<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	public RawAntBtleHelper(Observer observer) {
		super(observer, RawAntBtleHelper.class.getSimpleName());
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet.getPacketType() == 303) {
			registerCapability(Capability.CapabilityType.RawAntBtle);
			final RawAntBtlePacket rawPacket = (RawAntBtlePacket) packet;
			notifyRawAntPacket(rawPacket);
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

	/**
	 * Returns early when there are no listeners, so no task is posted; otherwise one task passes
	 * the same packet object to each listener present when it runs.
	 */
	private void notifyRawAntPacket(final RawAntBtlePacket rawPacket) {
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onRawPacket(rawPacket);
				}
			}
		});
	}

}
