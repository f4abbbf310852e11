/*
 * Wraps an ANT library channel and turns its RemoteException and AntCommandFailedException into
 * int result codes, booleans or null, so callers never catch library exceptions. open() sets the
 * channel ID and then opens the channel. Acknowledged and broadcast sends, and version requests,
 * go straight to the channel. Successful open and send calls log how long the library call took.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.os.RemoteException;

import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.channel.AntCommandFailureReason;
import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.fromant.AntVersionMessage;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

public class AntChannelAndroid {

	private static final String TAG = "AntChannelAndroid";
	
	private final AntChannel mAntChannel;

	public AntChannelAndroid(AntChannel antChannel) {
		mAntChannel = antChannel;
	}

	/**
	 * The ID is set first, so if setChannelId throws, open is never attempted.
	 */
	public int open(int deviceNumber, int deviceType, int transType) {
		long upTimeMs = TimePeriod.upTimeMs();
		try {
			mAntChannel.setChannelId(new ChannelId(deviceNumber, deviceType, transType));
			mAntChannel.open();
			Log.v(TAG, "open took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");
			return AntChannelOpenResult.SUCCESS;
		} catch (RemoteException e) {
			Log.e(TAG, "open RemoteException", e);
			e.printStackTrace();
			return AntChannelOpenResult.REMOTE_EXCEPTION;
		} catch (AntCommandFailedException e) {
			AntCommandFailureReason failureReason = e.getFailureReason();
			if (failureReason == null) {
				Log.e(TAG, "open failureReason null");
				return AntChannelOpenResult.COMMAND_FAILED;
			}
			switch (failureReason) {
			// A busy background scan gets its own result and only a warning, so callers can tell
			// it apart from other command failures.
			case BACKGROUND_SCAN_IN_USE:
				Log.w(TAG, "open", AntStrings.toString(e));
				return AntChannelOpenResult.BACKGROUND_SCAN_IN_USE;
			default:
				Log.e(TAG, "open", AntStrings.toString(e));
				e.printStackTrace();
				return AntChannelOpenResult.COMMAND_FAILED;
			}
		}
	}

	public void release() {
		Log.d(TAG, "release");
		mAntChannel.release();
	}

	/**
	 * Only TRANSFER_IN_PROGRESS and CANCELLED get distinct results. Every other failure reason, a
	 * null reason and a RemoteException all return FAILED.
	 */
	public int sendAckData(byte[] data) {
		try {
    		long upTimeMs = TimePeriod.upTimeMs();
			mAntChannel.startSendAcknowledgedData(data);
			Log.v(TAG, "sendAckData took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");
			return AntSendAckDataResult.SUCCESS;
		} catch (RemoteException e) {
			Log.e(TAG, "sendAckData RemoteException", e);
			return AntSendAckDataResult.FAILED;
		} catch (AntCommandFailedException e) {
			Log.e(TAG, "sendAckData AntCommandFailedException", e);

			AntCommandFailureReason reason = e.getFailureReason();

			if (reason == null) {
				return AntSendAckDataResult.FAILED;
			}

			switch (reason) {
			case BACKGROUND_SCAN_IN_USE:
				return AntSendAckDataResult.FAILED;
			case CHANNEL_RESPONSE:
				return AntSendAckDataResult.FAILED;
			case CHANNEL_RELEASING:
				return AntSendAckDataResult.FAILED;
			case INVALID_REQUEST:
				return AntSendAckDataResult.FAILED;
			case IO_ERROR:
				return AntSendAckDataResult.FAILED;
			case TRANSFER_FAILED:
				return AntSendAckDataResult.FAILED;
			case TRANSFER_IN_PROGRESS:
				return AntSendAckDataResult.IN_PROGRESS;
			case CANCELLED:
				return AntSendAckDataResult.CANCELLED;
			case UNKNOWN:
				return AntSendAckDataResult.FAILED;
			default:
				Log.assert_(reason);
				return AntSendAckDataResult.FAILED;
			}
		}
	}

	/**
	 * Only RemoteException is caught here; it is logged and turned into false.
	 */
	public boolean setBroadcastData(byte[] broadcastData) {
		try {
    		long upTimeMs = TimePeriod.upTimeMs();
			mAntChannel.setBroadcastData(broadcastData);
			Log.v(TAG, "setBroadcastData took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");
			return true;
		} catch (RemoteException e) {
			Log.e(TAG, "setBroadcastData RemoteException", e);
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns null whenever the version request failed for any reason.
	 */
	public String getVersionString() {
		AntVersionMessage antVersionMessage = requestAntVersion();
		if (antVersionMessage != null) {
			return antVersionMessage.getVersionString();
		} else {
			return null;
		}
	}
	
	private AntVersionMessage requestAntVersion() {
		try {
			return mAntChannel.requestAntVersion();
		} catch (RemoteException e) {
			Log.e(TAG, "requestAntVersion RemoteException", e);
			e.printStackTrace();
			return null;
		} catch (AntCommandFailedException e) {
			Log.e(TAG, "requestAntVersion AntCommandFailedException", e);
			e.printStackTrace();
			return null;
		}
	}
	
}
