/*
 * Drives one ANT channel for a single paired device, keeping a CLOSED, SEARCHING or TRACKING state
 * and at most one acknowledged send in flight. Channel events and data messages from the ANT side
 * are reposted to mThread, where they update the state, clear the pending send and call
 * AntChannelManagerDeviceCallback. Shared fields live in the MustLock object and are read and
 * written only while synchronized on it. Releasing access resets the state to CLOSED and reports
 * any pending send as failed.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.os.Handler;

import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.Rssi;
import com.dsi.ant.message.fromant.DataMessage;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.AllocCounter;
import com.ralrevio.common.log.Log;

import java.io.IOException;
import java.util.Arrays;

public final class AntChannelManagerDeviceAndroid extends AntChannelManagerAndroid implements AntChannelManagerDevice {
	
	/**
	 * Extends the base lock object with the device state and the pending acknowledged command. The
	 * base constructor receives an instance of this class, which is why the cast in the
	 * constructor holds.
	 */
	private static class MustLock extends AntChannelManagerAndroid.MustLock {
		
		int deviceState = AntDeviceState.CLOSED;
		
		/**
		 * Identifier of the acknowledged send that is waiting for a TX completed or failed event.
		 * Null means none is pending, which is what lets sendAckData accept a new one.
		 */
		Object ackCmdId = null;
	}
	
	private final Log.LogTag TAG;
	
	private final AntChannelManagerDeviceAndroid.MustLock mustLock;
	
	private final AntChannelManagerDeviceCallback mCallback;
	
	public AntChannelManagerDeviceAndroid(AntChannelCfg cfg, AntChannelManagerDeviceCallback callback, String UUIDSuffix, Handler handler) {
		super(cfg, handler, new MustLock());
		
		TAG = new Log.LogTag("AntChanManDevice", UUIDSuffix);
		
		mustLock = (AntChannelManagerDeviceAndroid.MustLock) super.ML;
		
		mCallback = callback;
		
		AllocCounter.increment(TAG.tag, 1);
	}
	
	@Override
	public boolean isChannelTracking() {
		synchronized (mustLock) {
			return mustLock.deviceState == AntDeviceState.TRACKING;
		}
	}
	
	@Override
	public int sendAckData(Object cmdId, byte[] data) {
		synchronized (mustLock) {
			// A second send while one is still waiting for its TX event is turned away without
			// touching the channel. The caller gets IN_PROGRESS and the earlier cmdId is kept.
			if (mustLock.ackCmdId != null) {
				return AntSendAckDataResult.IN_PROGRESS;	// Only support a single ackCmd at a time
			} else {
				AntChannelAndroid antChannel = getAntChannel();
				if (antChannel == null) {
					Log.e(TAG(), "sendAckData no channel");
					return AntSendAckDataResult.FAILED;
				} else {
					final int result = antChannel.sendAckData(data);
					Log.ve(TAG(), result == AntSendAckDataResult.SUCCESS, "sendAckData " + AntSendAckDataResult.toString(result));
					switch (result) {
					case AntSendAckDataResult.SUCCESS:
						// The id is stored only once the channel has accepted the data, so that
						// onAntReceiveChannelEvent or onReleaseAccess can hand it back through
						// onSendAckDataResult. Whichever path clears it first under the lock
						// reports it, so each stored id is reported once.
						mustLock.ackCmdId = cmdId;
						return result;
					// FAILED also releases the channel, which moves the state to CLOSED through
					// onReleaseAccess.
					case AntSendAckDataResult.FAILED:
						releaseAccess("sendAckData FAIL");
						return result;
					// IN_PROGRESS and CANCELLED leave ackCmdId null, so no later result is
					// reported for this cmdId.
					case AntSendAckDataResult.IN_PROGRESS:
					case AntSendAckDataResult.CANCELLED:
						return result;
					default:
						Log.assert_(result);
						return result;
					}
				}
			}
		}
	}

	@Override
	public void setBroadcastData(byte[] data) {
		AntChannelAndroid antChannel = getAntChannel();
		if (antChannel == null) {
			Log.e(TAG(), "setBroadcastData no channel");
		} else {
			final boolean success = antChannel.setBroadcastData(data);
			Log.ve(TAG(), success, "setBroadcastData " + Arrays.toString(data));
			// Unlike sendAckData, this runs without the lock. A rejected broadcast payload gives
			// up the channel.
			if (!success) {
				releaseAccess("setBroadcastData FAILED");
			}
		}
	}
	
	@Override
	public void toJson(JsonWriter jsonWriter, boolean isLongFormat) throws IOException {
		synchronized (mustLock) {
			jsonWriter.put("state", AntDeviceState.toString(mustLock.deviceState));
		}
		// The base class output comes after the state and is written once the lock has been
		// dropped.
		super.toJson(jsonWriter, isLongFormat);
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
		// Pairs with the increment in the constructor, so AllocCounter tracks live instances per
		// tag.
		AllocCounter.decrement(TAG.tag);
	}
	
	@Override
	protected void onAntReceiveChannelEvent(EventCode eventCode) {
		switch (eventCode) {
		case RX_FAIL_GO_TO_SEARCH:
			Log.v(TAG(), ">> Thread setDeviceState SEARCHING in onAntReceiveChannelEvent RX_FAIL_GO_TO_SEARCH");
			// Event handling is moved to mThread, so state changes and callbacks run there rather
			// than on the thread that delivered the ANT event.
			mThread.post(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG(), "<< Thread setDeviceState SEARCHING in onAntReceiveChannelEvent RX_FAIL_GO_TO_SEARCH");
					setDeviceState(AntDeviceState.SEARCHING, "onAntReceiveChannelEvent RX_FAIL_GO_TO_SEARCH");
				}
			});
			break;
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
		case TRANSFER_TX_COMPLETED:
		case TRANSFER_TX_FAILED:
			// Both TX outcomes share one path. Success is fixed here, before posting, from which
			// event arrived.
			final boolean success = eventCode == EventCode.TRANSFER_TX_COMPLETED;
			Log.ve(TAG(), success, ">> Thread onSendAckDataResult in onAntReceiveChannelEvent " + eventCode);
			mThread.post(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG(), "<< Thread onSendAckDataResult in onAntReceiveChannelEvent " + eventCode);
					Object ackCmdId;
					synchronized (mustLock) {
						// A TX event with no stored id, for example one arriving after
						// onReleaseAccess has already failed the send, is logged and dropped.
						if (mustLock.ackCmdId == null) {
							Log.e(TAG(), "onAntReceiveChannelEvent no ackCmdId");
							return;
						}
						ackCmdId = mustLock.ackCmdId;
						mustLock.ackCmdId = null;
					}
					mCallback.onSendAckDataResult(ackCmdId, success);					
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onAntReceiveDataMessage(final DataMessage dataMessage) {
		// The timestamp is taken on arrival, before the post, so any queuing delay on mThread does
		// not shift the time handed to onAntPageReceived.
		final long upTimeMs = TimePeriod.upTimeMs();
		mThread.post(new Runnable() {
			@Override
			public void run() {
				final byte[] data = dataMessage.getPayload();
				
				// Any received page means the device is being heard, so the state becomes
				// TRACKING. Repeated pages cause no further change, because setDeviceState ignores
				// an unchanged state.
				setDeviceState(AntDeviceState.TRACKING, "onAntReceiveDataMessage");
				
				mCallback.onAntPageReceived(upTimeMs, data);
				
				Rssi rssi = extractRssiFromDataMessage(dataMessage);
				
				// RSSI is forwarded only when the library reports it in dBm. A missing value or
				// any other measurement type is skipped.
				if (rssi != null && rssi.getMeasurementType() == Rssi.RssiMeasurementType.DBM) {
					mCallback.onRssiReceived(rssi.getRssiValue());
				}
			}
		});
	}
	
	@Override
	protected void onReleaseAccess() {
		super.onReleaseAccess();
		Object ackCmdId;
		synchronized (mustLock) {
			// Taking and clearing the id under the lock stops a late TX event from reporting the
			// same send again. The send is then reported here as failed.
			ackCmdId = mustLock.ackCmdId;
			mustLock.ackCmdId = null;
		}
		setDeviceState(AntDeviceState.CLOSED, "onReleaseAccess");
		if (ackCmdId != null) {
			mCallback.onSendAckDataResult(ackCmdId, false);
		}
	}
	
	@Override
	protected void onRequestAccess() {
		super.onRequestAccess();
		setDeviceState(AntDeviceState.SEARCHING, "onRequestAccess");
	}
	
	private void setDeviceState(int deviceState, String reason) {
		synchronized (mustLock) {
			// Setting the current state again is a no-op: there is no log, no cfg update and no
			// callback.
			if (mustLock.deviceState == deviceState) {
				return;
			} 
			
			// The old state is logged as its number and the new one by name. For example, going
			// from CLOSED to SEARCHING logs "setDeviceState 1 to SEARCHING".
			Log.v(TAG(), "setDeviceState " + mustLock.deviceState + " to " + AntDeviceState.toString(deviceState) + " [" + reason + "]");
			mustLock.deviceState = deviceState;

			// Notify our AntChannelCfg
			AntChannelCfg antChannelCfg = getAntChannelCfg();
			// The cfg is updated inside the lock so that it stays matched with
			// mustLock.deviceState. The callback below is made after this synchronized block.
			antChannelCfg.setDeviceState(deviceState);
		}
		
		// Notify callback
		mCallback.onDeviceStateChanged(deviceState);
	}
}
