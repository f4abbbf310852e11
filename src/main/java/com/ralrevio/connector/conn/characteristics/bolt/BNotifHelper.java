/*
 * Sends phone-side notifications (calls, messages, email, live-track and emergency-call states,
 * find-my requests) to a connected device over one control-point characteristic, and reports the
 * device's replies and events to registered listeners. Outgoing requests are encoded by per-type
 * codecs into parts no larger than the current maximum packet size, and sendNotifReqParts writes
 * them in order. Incoming packets arrive through processPacket. Request and find-my responses go
 * straight to listeners, while event parts are collected by an embedded blob receiver that decodes
 * the result and dispatches it. Listener callbacks are always posted to mCallbackHandler rather
 * than run on the thread that delivered the packet.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltNotif;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult;
import com.ralrevio.connector.packets.bolt.notif.BNotifEventCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifFindMyElemntCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqAngiActiveModeStatusCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqAngiCallImminentCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqAngiCallSentCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqMultiStringCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqSingleStringCodec;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class BNotifHelper extends ControlPointHelper implements BoltNotif {

	/**
	 * Listener to all BoltNotif characteristic specific events.
	 */
	private final CopyOnWriteArraySet<BoltNotif.Listener> mListeners = new CopyOnWriteArraySet<>();

	/**
	 * Assembles event parts fed in by processPacket; onBlob decodes what it is handed and returns
	 * a status, which is SUCCESS for every decoded event, including types it does not act on.
	 */
	private final StdBlobReceiver mNotifEventBlobReceiver = new StdBlobReceiver() {
		private static final String TAG = "BNotifHelper-mNotifEventBlobReceiver";
		@Override
		protected String TAG() {
			return TAG;
		}
		@Override
		protected StdBlobResult onBlob(int transId, int uuidType, IBlob blob) {
			final BNotifEventCodec.Req request = BNotifEventCodec.decodeReq(blob);
			// A failed decode yields DECODING_ERROR and no listener is told anything.
			if (request == null) {
				Log.e(TAG, "onBlob decodeReq FAILED");
				return StdBlobResult.DECODING_ERROR;
			}

			final int notifEventType = request.getNotifEventType();
			// FIND_MY_PHONE is a find-my-phone request; the REMOTE_MEDIA_* types are passed to
			// listeners unchanged as the media command. Any other type is ignored but still
			// acknowledged as success.
			switch (notifEventType) {
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.FIND_MY_PHONE:
				notifyNotifEventFindMyPhone();
				break;
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_TOGGLE_PLAY_PAUSE:
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_SKIP_FORWARD:
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_VOLUME_UP:
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_VOLUME_DOWN:
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_SKIP_BACKWARD:
				notifyNotifEventRemoteMediaCommand(notifEventType);
				break;
			default:
				break;
			}

			return StdBlobResult.SUCCESS;
		}
	};

	/**
	 * Adds a lookup of sibling helpers by class to the base observer; getObserver casts to this
	 * type, which holds because the constructor only accepts this type.
	 */
	public interface Observer extends ControlPointHelper.Observer {
		CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> clazz);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// LIFECYCLE
	// ///////////////////////////////////////////////////////////////////////////////////////

	public BNotifHelper(Observer observer, CruxSensor cruxSensor) {
		super(observer, 57378, cruxSensor, "BNotifHelper");
	}

	@Override
	protected Observer getObserver() {
		return (Observer) super.getObserver();
	}

	@Override
	public void onCruxEvent(int sensorType, int dataType, Object data) {
		super.onCruxEvent(sensorType, dataType, data);
	}

	@Override
	protected void clearListeners() {
		// Drops every listener; afterwards events are still decoded, but the notify methods return
		// early.
		mListeners.clear();
	}

	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();

		// The capability is announced only when feature flag 16 is enabled; otherwise connection
		// proceeds without it and only an error is logged.
		if (Features.isEnabled(16)) {
			registerCapability(Capability.CapabilityType.BoltNotif);
		} else {
			Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC INTERFACE
	// ///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void addListener(Listener listener) {
		// A copy-on-write set ignores duplicate adds, and dispatch loops iterate a snapshot, so
		// adding or removing during a callback does not disturb the loop in progress.
		mListeners.add(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	@Override
	public boolean sendCallAnswered(int notifReqId) {
		// Call state updates carry no text, so the single-string codec gets null.
		return sendNotifReqSingleString(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.CALL_ANSWERED, notifReqId, null);
	}

	@Override
	public boolean sendCallEnded(int notifReqId) {
		return sendNotifReqSingleString(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.CALL_ENDED, notifReqId, null);
	}

	@Override
	public boolean sendCallIncoming(int notifReqId, String phoneNumber) {
		return sendNotifReqSingleString(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.CALL_INCOMING, notifReqId, phoneNumber);
	}

	@Override
	public boolean sendCallMissed(int notifReqId) {
		return sendNotifReqSingleString(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.CALL_MISSED, notifReqId, null);
	}

	@Override
	public boolean sendEmailReceived(int notifReqId, String from, String subject, String body) {
		// The list order fixes the field order the multi-string codec encodes: from, subject,
		// body.
		final List<String> strings = new ArrayList<>();
		strings.add(from);
		strings.add(subject);
		strings.add(body);
		return sendNotifReqMultiString(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.EMAIL, notifReqId, strings);
	}

	@Override
	public boolean sendFindMyElemnt() {
		byte[] bytes = BNotifFindMyElemntCodec.encodeReq();
		// One write, no splitting; the device's answer comes back as a BNotifFindMyELEMNT packet
		// and reaches listeners through notifyNotifFindMyElemntReqRsp.
		return executeWriteCommand(bytes, Packet.PacketType.BNotifFindMyELEMNT).success();
	}

	@Override
	public boolean sendLiveTrackIssue(int notifReqId) {
		// The packet size bounds each encoded part, so a larger size gives fewer parts.
		final int mtuSize = getMaxPacketSize();
		Array<byte[]> reqParts = BNotifReqCodec.encodeReqParts(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.LIVE_TRACK_ISSUE, notifReqId, mtuSize);
		return sendNotifReqParts(notifReqId, reqParts);
	}

	@Override
	public boolean sendMsgReceived(int notifReqId, String from, String body, boolean multiString) {
		// multiString selects SMS_V2 with two separate strings; otherwise the legacy SMS type gets
		// one JSON string, e.g. from "A" and body "hi" become {"from":"A","body":"hi"}.
		if (multiString) {
			final List<String> strings = new ArrayList<>();
			strings.add(from);
			strings.add(body);
			return sendNotifReqMultiString(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.SMS_V2, notifReqId, strings);
		} else {
			try {
				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("from", from);
				jsonObject.put("body", body);
				return sendNotifReqSingleString(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.SMS, notifReqId, jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	@Override
	public boolean sendRemoteMediaInfo(long remoteMediaInfo) {
		final CruxSensor cruxSensor = getCruxSensor();
		// Without a sensor there is no fallback path, so the call reports failure.
		if (cruxSensor == null) {
			Log.e(TAG, "sendRemoteMediaInfo no cruxSensor");
			return false;
		}
		return cruxSensor.boltNotif_sendReq(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifPacketType.REMOTE_MEDIA_INFO_REQ, remoteMediaInfo);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// ELEMNT INTERFACE
	// ///////////////////////////////////////////////////////////////////////////////////////

	public void sendConnectAncs() {
		// Uses the sensor request when a sensor exists, and otherwise writes the single opcode
		// byte directly; neither outcome is returned.
		final CruxSensor cruxSensor = getCruxSensor();
		if (cruxSensor != null) {
			cruxSensor.boltNotif_sendReq(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifPacketType.CONNECT_ANCS_REQ, 0L);
		} else {
			executeWriteCommand((byte) CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.CONNECT_ANCS, Packet.PacketType.BNotifConnectAncs);
		}
	}

	/**
	 * The emergency-related senders below follow one pattern: encode into parts sized to the
	 * packet limit, then hand them to sendNotifReqParts under the same request id.
	 */
	boolean sendAngiActiveModeStatus(int notifReqId, int activeModesFlags) {
		final int mtuSize = getMaxPacketSize();
		Array<byte[]> reqParts = BNotifReqAngiActiveModeStatusCodec.encodeReqParts(notifReqId, activeModesFlags, mtuSize);
		return sendNotifReqParts(notifReqId, reqParts);
	}

	boolean sendAngiAppKeepAlive(int notifReqId) {
		final int mtuSize = getMaxPacketSize();
		Array<byte[]> reqParts = BNotifReqCodec.encodeReqParts(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.ANGI_APP_KEEP_ALIVE, notifReqId, mtuSize);
		return sendNotifReqParts(notifReqId, reqParts);
	}

	boolean sendAngiEmergencyCallCanceled(int notifReqId) {
		final int mtuSize = getMaxPacketSize();
		Array<byte[]> reqParts = BNotifReqCodec.encodeReqParts(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.ANGI_EMERGENCY_CALL_CANCELED, notifReqId, mtuSize);
		return sendNotifReqParts(notifReqId, reqParts);
	}

	boolean sendAngiEmergencyCallImminent(int notifReqId, long absoluteCallTimeMs) {
		final int mtuSize = getMaxPacketSize();
		Array<byte[]> reqParts = BNotifReqAngiCallImminentCodec.encodeReqParts(notifReqId, mtuSize, absoluteCallTimeMs);
		return sendNotifReqParts(notifReqId, reqParts);
	}

	boolean sendAngiEmergencyCallSent(int notifReqId, String callNumber, String callName) {
		final int mtuSize = getMaxPacketSize();
		Array<byte[]> reqParts = BNotifReqAngiCallSentCodec.encodeReqParts(notifReqId, callNumber, callName, mtuSize);
		return sendNotifReqParts(notifReqId, reqParts);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// PACKET PROCESSING
	// ///////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void processPacket(Packet packet) {
		// The casts rely on each packet type always being produced as the matching codec class;
		// any other type is ignored.
		switch (packet.getPacketType()) {
		case Packet.PacketType.BNotifFindMyELEMNT: {
			final int result = ((BNotifFindMyElemntCodec.Rsp) packet).getResult();
			notifyNotifFindMyElemntReqRsp(result);
			break;
		}
		case Packet.PacketType.BNotifReqPacket: {
			// The response carries the request id, so listeners can match it to the notifReqId
			// they sent.
			final BNotifReqCodec.Rsp notifRsp = (BNotifReqCodec.Rsp) packet;
			final int notifReqId = notifRsp.getNotifReqId();
			final int notifReqResult = notifRsp.getNotifReqResult();
			notifyNotifReqRsp(notifReqId, notifReqResult);
			break;
		}
		case Packet.PacketType.BNotifEventPacket: {
			final BNotifEventCodec.ReqPart reply = (BNotifEventCodec.ReqPart) packet;
			// Event parts are not dispatched one by one; the receiver decides when enough has
			// arrived to call onBlob.
			mNotifEventBlobReceiver.addPacket(reply);
			break;
		}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// INTERNAL
	// ///////////////////////////////////////////////////////////////////////////////////////

	private void notifyNotifEventFindMyPhone() {
		Log.v(TAG, "notifyNotifEventFindMyPhone");
		// Skips posting when nobody is listening; a listener added after this check misses the
		// event.
		if (mListeners.isEmpty()) {
			Log.v(TAG, "notifyNotifEventFindMyPhone no listeners");
			return;
		}

		// Posting moves the callbacks onto the handler's thread, so listeners never run on the
		// thread that delivered the packet.
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onNotifFindMyPhoneReq();
				}
			}
		});
	}

	private void notifyNotifEventRemoteMediaCommand(final int notifEventType) {
		Log.v(TAG, "notifyNotifEventRemoteMediaCommand");
		if (mListeners.isEmpty()) {
			Log.v(TAG, "notifyNotifEventRemoteMediaCommand no listeners");
			return;
		}

		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onNotifRemoteMediaCommand(notifEventType);
				}
			}
		});
	}

	private void notifyNotifFindMyElemntReqRsp(final int result) {
		// success is only used for logging; listeners receive the raw result and must treat 0 as
		// success themselves.
		boolean success = result == 0;
		Log.v(TAG, "notifyNotifFindMyElemntReqRsp success? " + success);
		
		if (mListeners.isEmpty()) {
			Log.v(TAG, "notifyNotifFindMyElemntReqRsp no listeners");
			return;
		}
		
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onNotifFindMyElemntReqRsp(result);
				}
			}
		});
	}
	
	private void notifyNotifReqRsp(final int notifReqId, final int notifReqResult) {
		// Non-zero results are logged at a different level from zero via Log.ve, and listeners get
		// both values unchanged.
		boolean success = notifReqResult == 0;
		Log.ve(TAG, success, "notifyNotifReqRsp", notifReqId, notifReqResult);

		if (mListeners.isEmpty()) {
			Log.v(TAG, "notifyNotifReqRsp no listeners");
			return;
		}

		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onNotifReqRsp(notifReqId, notifReqResult);
				}
			}
		});
	}

	/**
	 * The strings list goes to the codec as given, including null entries.
	 */
	private boolean sendNotifReqMultiString(int notifReqType, int notifReqId, List<String> strings) {
		Log.d(TAG, "sendNotifReqMultiString", notifReqType, notifReqId, strings);
		final int mtuSize = getMaxPacketSize();
		Array<byte[]> reqParts = BNotifReqMultiStringCodec.encodeReqParts(notifReqType, notifReqId, strings, mtuSize);
		return sendNotifReqParts(notifReqId, reqParts);
	}

	private boolean sendNotifReqParts(int notifReqId, Array<byte[]> reqParts) {
		// Every part is written even after an earlier one fails; success is the AND of all writes,
		// and an empty parts list writes nothing and returns true.
		boolean success = true;
		final int size = reqParts.size();
		for (int index = 0; index < size; index++) {
			// Each part gets its own id derived from the request id and the part index
			int seqNum = (notifReqId * 1000) + index;
			byte[] bytes = reqParts.get(index);
			success &= executeWriteCommand(bytes, Packet.PacketType.BNotifReqPacket, seqNum).success();
		}
		return success;
	}

	private boolean sendNotifReqSingleString(int notifReqType, int notifReqId, String string) {
		Log.d(TAG, "sendNotifReqSingleString", notifReqType, notifReqId, string);
		final int mtuSize = getMaxPacketSize();
		// string may be null, as the call-state senders pass.
		Array<byte[]> reqParts = BNotifReqSingleStringCodec.encodeReqParts(notifReqType, notifReqId, string, mtuSize);
		return sendNotifReqParts(notifReqId, reqParts);
	}

}
