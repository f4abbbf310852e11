/*
 * Scans an ANT channel for nearby devices and reports each newly seen one together with its signal
 * strength. Data messages are filtered on the delivering thread: they must carry extended data
 * with a channel ID, an RSSI value and a device type that maps to a sensor type. Messages that
 * pass are posted to mThread. There the channel ID is added to a set held in MustLock, so the
 * first message from a device raises onDeviceDiscovered and every dBm reading raises onRssiUpdate.
 * Releasing access clears the set, so the next session reports the same devices again.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.os.Handler;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.ExtendedData;
import com.dsi.ant.message.Rssi;
import com.dsi.ant.message.fromant.DataMessage;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.ralrevio.common.log.AllocCounter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.cruxjni.crux.codecs.CruxAntNetworkType;

import java.util.HashSet;
import java.util.Set;

public class AntChannelManagerDiscoveryAndroid extends AntChannelManagerAndroid implements AntChannelManagerDiscovery {
	
	private static class MustLock extends AntChannelManagerAndroid.MustLock {
		
		/**
		 * Channel IDs already reported in this access session. A successful add is what separates
		 * a new device from a repeat.
		 */
		final Set<ChannelId> searchResults = new HashSet<ChannelId>();
	}
	
	private final Log.LogTag TAG;
	
	private final AntChannelManagerDiscoveryAndroid.MustLock mustLock;

	private final AntChannelManagerDiscoveryCallback mParent;
	
	// //////////////////////////////////////////////////////////////////////
	// AntChannelManagerDiscoveryAndroid methods
	// //////////////////////////////////////////////////////////////////////
	
	public AntChannelManagerDiscoveryAndroid(AntChannelCfg cfg, Handler handler, AntChannelManagerDiscoveryCallback parent) {
		super(cfg, handler, new MustLock());
		
		// The tag carries the network type name, so logs from managers on different networks can
		// be told apart.
		TAG = new Log.LogTag("AntChanManDisc", CruxAntNetworkType.toString(cfg.getAntNetworkType()));
		
		mustLock = (AntChannelManagerDiscoveryAndroid.MustLock) super.ML;

		mParent = parent;
		
		AllocCounter.increment(TAG.tag, 1);
	}
	
	@Override
	public String toString() {
		return TAG.toString();
	}
	
	// //////////////////////////////////////////////////////////////////////
	// AntChannelManagerAndroid methods
	// //////////////////////////////////////////////////////////////////////
	
	@Override
	protected Log.LogTag TAG() {
		return TAG;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		AllocCounter.decrement(TAG.tag);
	}
	
	@Override
	protected void onAntReceiveChannelEvent(EventCode eventCode) {
		switch (eventCode) {
		case CHANNEL_CLOSED:
			Log.v(TAG(), ">> Thread releaseAccess in onAntReceiveChannelEvent CHANNEL_CLOSED");
			mThread.post(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG(), "<< Thread releaseAccess in onAntReceiveChannelEvent CHANNEL_CLOSED");
					releaseAccess("onAntReceiveChannelEvent CHANNEL_CLOSED");
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onAntReceiveDataMessage(final DataMessage dataMessage) {
		final MessageFromAntType messageType = dataMessage.getMessageType();
		
		// Without extended data the message carries no channel ID, so the sender cannot be
		// identified and the message is dropped.
		if (!dataMessage.hasExtendedData()) {
			Log.v(TAG(), "onAntReceiveDataMessage no extended", messageType);
			return;
		}
		
		ExtendedData extendedData = dataMessage.getExtendedData();
		if (extendedData == null) {
			Log.v(TAG(), "onAntReceiveDataMessage missing extended", messageType);
			return;
		}
		
		final ChannelId channelId = extendedData.getChannelId();
		if (channelId == null) {
			Log.w(TAG(), "onAntReceiveDataMessage no channelId");
			return;
		}
		
		final Rssi rssi = extractRssiFromDataMessage(dataMessage);
		if (rssi == null) {
			Log.w(TAG(), "onAntReceiveDataMessage no rssi");
			return;
		}
		
		final int deviceType = channelId.getDeviceType();
		final int antSensorType = CruxAntSensorTypeUtils.fromDeviceType(getAntNetworkType(), deviceType);
		// A mapping result of 65535 means the device type has no sensor type for this network, and
		// the message is dropped.
		if (antSensorType == 65535) {
			Log.w(TAG(), "onAntReceiveDataMessage no antSensorType deviceType=" + deviceType + " channelId=" + channelId);
			return;
		}
		
		mThread.post(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				final int deviceNumber = channelId.getDeviceNumber();
				final int transmissionType = channelId.getTransmissionType();
				// The colon-joined string is built only for the log line below. For example,
				// sensor type 3, device number 12345 and transmission type 1 give "3:12345:1".
				sb.append(antSensorType).append(":");
				sb.append(deviceNumber).append(":");
				sb.append(transmissionType);
				String deviceStr = sb.toString();
				
				synchronized (mustLock) {
					// Both parent callbacks are made while the lock is held, so they are
					// serialised against onReleaseAccess clearing the set.
					boolean added = mustLock.searchResults.add(channelId);
					if (added) {				
						Log.v(TAG(), "onAntReceiveDataMessage device found", deviceStr);
						// phoneAsDevice is passed as false for every device found this way.
						mParent.onDeviceDiscovered(antSensorType, deviceNumber, transmissionType, false);
					}
					
					if (Rssi.RssiMeasurementType.DBM == rssi.getMeasurementType()) {
						int rssiValue = rssi.getRssiValue();
						mParent.onRssiUpdate(antSensorType, deviceNumber, transmissionType, rssiValue);
					}
				}
			}
		});
	}
	
	@Override
	protected void onReleaseAccess() {
		super.onReleaseAccess();
		
		synchronized (mustLock) {
			Log.v(TAG(), "onReleaseAccess prox=" + getAntChannelCfg().getProximity(), "results=" + mustLock.searchResults);
			// Clearing the results ends this session's deduplication. Devices heard after the next
			// requestAccess are reported as discovered again.
			mustLock.searchResults.clear();
		}
	}
	
	@Override
	protected void onRequestAccess() {
		super.onRequestAccess();
	}
}
