/*
 * Sends share commands to the device over a control point and turns the device's responses into
 * listener callbacks. The commands cover rider name and location entries, share-site deletion,
 * auth-status queries and auth data. Each send method validates its arguments, encodes a request
 * with the matching packet class and hands it to executeWriteCommand with a packet type and an id:
 * a rider id, a site code, or a per-part sequence. It then returns whether that call succeeded.
 * Responses arrive through processPacket, which dispatches on packet type and caches auth-status
 * replies in a lock-guarded map that getAuthStatus reads. Every notification is posted to
 * mCallbackHandler, so listeners run there rather than on the thread that delivered the packet.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltShare;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.share.BDeleteShareSitePacket;
import com.ralrevio.connector.packets.bolt.share.BGetShareSiteAuthStatusPacket;
import com.ralrevio.connector.packets.bolt.share.BSetRiderLocationPacket;
import com.ralrevio.connector.packets.bolt.share.BSetRiderNamePacket;
import com.ralrevio.connector.packets.bolt.share.BShareAuthDataCodec;
import com.ralrevio.connector.util.Features;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class BShareHelper extends ControlPointHelper implements BoltShare {

	/**
	 * Listener set read by the posted callbacks; copy-on-write lets a callback iterate it while
	 * other threads add or remove listeners, and the iteration happens when the Runnable runs, not
	 * when it is posted.
	 */
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();
	
	public BShareHelper(Observer observer) {
		super(observer, 0xE01A, "BShareHelper");
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public BAuthStatus getAuthStatus(BShareSiteType siteType) {
		synchronized (mustLock) {
			return mustLock.authStatus.get(siteType);
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	@Override
	public boolean sendClearAllRiderInfo() {
		Log.d(TAG, "sendClearAllRiderInfo");
		// Uses rider id 65535, one above the range the other rider methods accept, with an empty
		// name and count 0; when that packet comes back, notifySetRiderInfo reports it as
		// onClearAllRiderInfo because of the id alone.
		byte[] req_cmd = BSetRiderNamePacket.encodeReqRsp(65535, "", 0);
		return executeWriteCommand(req_cmd, Packet.PacketType.BSetRiderNamePacket, 65535).success();
	}

	@Override
	public boolean sendClearRiderInfo(int rider_id) {
		Log.d(TAG, "sendClearRiderInfo", rider_id);
		// Ids stop at 0xFFFE because 65535 is the clear-all id; a single rider is cleared by an
		// empty name with count 0, which the response path reports as onClearRiderInfo.
		if (rider_id < 0 || rider_id > 65534) {
			throw new IllegalArgumentException("id must be between 0 and 0xFFFE "+rider_id);
		}
		byte[] req_cmd = BSetRiderNamePacket.encodeReqRsp(rider_id, "", 0);
		return executeWriteCommand(req_cmd, Packet.PacketType.BSetRiderNamePacket, rider_id).success();
	}

	@Override
	public boolean sendDeleteShareSite(BShareSiteType siteType) {
		Log.d(TAG, "sendDeleteShareSite", siteType);
		byte[] req_cmd = BDeleteShareSitePacket.encodeReqRsp(siteType);
		return executeWriteCommand(req_cmd, Packet.PacketType.BDeleteShareSitePacket, siteType.getCode()).success();
	}

	@Override
	public boolean sendGetAllAuthStatus() {
		// Starts true and uses non-short-circuit &= so every site type in VALUES is queried even
		// after one fails; the result is true only if all calls succeeded.
		boolean ackd = true;
		for (BoltShare.BShareSiteType siteType : BoltShare.BShareSiteType.VALUES) {
			ackd &= sendGetAuthStatus(siteType);
		}
		return ackd;
	}

	@Override
	public boolean sendGetAuthStatus(BShareSiteType siteType) {
		Log.d(TAG, "sendGetAuthStatus", siteType);
		byte[] req_cmd = BGetShareSiteAuthStatusPacket.encodeReq(siteType);
		return executeWriteCommand(req_cmd, Packet.PacketType.BGetShareSiteAuthStatusPacket, siteType.getCode()).success();
	}

	@Override
	public boolean sendSetAuthDataBasic(BShareSiteType siteType, String user, String pw) {
		Log.d(TAG, "sendSetAuthDataBasic", siteType);
		return sendSetAuthDataStrings(siteType, user, pw);
	}

	@Override
	public boolean sendSetAuthDataTokens(BShareSiteType siteType, String token1, String token2) {
		Log.d(TAG, "sendSetAuthDataTokens", siteType);
		// A null second token sends a single-string payload instead of passing null into the
		// encoder.
		if (token2 != null) {
			return sendSetAuthDataStrings(siteType, token1, token2);
		} else {
			return sendSetAuthDataStrings(siteType, token1);
		}
	}

	@Override
	public boolean sendSetAuthDataWahooCloud(int userId, String authToken, boolean isPublic) {
		Log.d(TAG, "sendSetAuthDataWahooCloud", userId);
		// The user id goes out as decimal text, e.g. 42 becomes "42", followed by the token and a
		// one-letter flag: "P" when isPublic is true, "S" otherwise.
		return sendSetAuthDataStrings(BShareSiteType.WAHOO_CLOUD, "" + userId, authToken, isPublic ? "P" : "S");
	}

	@Override
	public boolean sendSetRiderInfo(int rider_id, long ts_ms, float lat_deg, float lng_deg) {
		Log.d(TAG, "sendSetRiderInfo", rider_id, ts_ms, lat_deg, lng_deg);
		if (rider_id < 0 || rider_id > 65534) {
			throw new IllegalArgumentException("id must be between 0 and 0xFFFE "+rider_id);
		}
		// Both coordinates pass through Angle.fix180 before encoding, so the packet carries the
		// adjusted values rather than the raw arguments.
		float fix_lat_deg = (float) Angle.fix180(lat_deg);
		float fix_lng_deg = (float) Angle.fix180(lng_deg);
		byte[] req_cmd = BSetRiderLocationPacket.encodeReqRsp(rider_id, ts_ms, fix_lat_deg, fix_lng_deg);
		return executeWriteCommand(req_cmd, Packet.PacketType.BSetRiderLocationPacket, rider_id).success();
	}

	@Override
	public boolean sendSetRiderInfo(int rider_id, String name, int count) {
		Log.d(TAG, "sendSetRiderInfo", rider_id, name, count);
		if (rider_id < 0 || rider_id > 65534) {
			throw new IllegalArgumentException("id must be between 0 and 0xFFFE "+rider_id);
		}
		// Count must fit 0..255; a count of 0 is what the response path treats as a clear, so
		// sending 0 here, even with a name, leads to onClearRiderInfo.
		if (count < 0 || count > 255) {
			throw new IllegalArgumentException("count must be between 0 and 0xFF "+count);
		}
		byte[] req_cmd = BSetRiderNamePacket.encodeReqRsp(rider_id, name, count);
		return executeWriteCommand(req_cmd, Packet.PacketType.BSetRiderNamePacket, rider_id).success();
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();
		// Registers the BoltShare capability only when feature 16 is enabled; otherwise an error
		// is logged and no capability is registered.
		if (Features.isEnabled(16)) {
			registerCapability(Capability.CapabilityType.BoltShare);
		} else {
			Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
		}
	}

	@Override
	public void processPacket(Packet packet) {
		// Each case casts to the class that matches the packet type tag, so a new case needs its
		// tag and class to agree; packet types not listed are ignored.
		switch (packet.getPacketType()) {
			case Packet.PacketType.BShareAuthDataPacket: {
			    BShareAuthDataCodec.Rsp auth_rsp = (BShareAuthDataCodec.Rsp) packet;
			    notifySetAuthData(auth_rsp.getSiteType(), auth_rsp.getResult());
			    break;
			}
			case Packet.PacketType.BDeleteShareSitePacket: {
			    BDeleteShareSitePacket del_packet = (BDeleteShareSitePacket) packet;
			    notifyDeleteShareSite(del_packet.getSiteType());
			    break;
        	}
			case Packet.PacketType.BGetShareSiteAuthStatusPacket: {
				BGetShareSiteAuthStatusPacket.Rsp status_rsp = (BGetShareSiteAuthStatusPacket.Rsp) packet;
				BShareSiteType siteType = status_rsp.getSiteType();
				BAuthStatus status = status_rsp.getStatus();
				// The cache is written before the notification is posted, so a listener that calls
				// getAuthStatus from its callback sees this status or a newer one.
				synchronized (mustLock) {
					mustLock.authStatus.put(siteType, status);
				}
				notifyAuthStatus(siteType, status);
				break;
			}
			case Packet.PacketType.BSetRiderNamePacket: {
			    BSetRiderNamePacket set_name = (BSetRiderNamePacket) packet;
			    notifySetRiderInfo(set_name.getId(), set_name.getName(), set_name.getCount());
			    break;
			}
			case Packet.PacketType.BSetRiderLocationPacket: {
			    BSetRiderLocationPacket set_location = (BSetRiderLocationPacket) packet;
			    notifySetRiderInfo(set_location.getId(), set_location.getLocationTimeMs(), set_location.getLat(), set_location.getLon());
			    break;
			}}
	}

	/**
	 * Holds the auth-status map and also serves as its lock; every read and write of authStatus
	 * happens inside synchronized (mustLock).
	 */
	private static class MustLock {
		final Map<BShareSiteType, BAuthStatus> authStatus = new HashMap<>();
	}
	
	private final MustLock mustLock = new MustLock();

	private void notifyAuthStatus(final BShareSiteType siteType, final BAuthStatus status) {
		Log.v(TAG, "notifyAuthStatus", siteType, status);
		// Skips posting when no listener is registered, so a listener added after this check
		// misses this event.
		if (mListeners.isEmpty()) return;
		mCallbackHandler.post(new Runnable() {
			@Override public void run() {
				for (Listener listener : mListeners) listener.onAuthStatus(siteType, status);
			}
		});
	}

	private void notifyDeleteShareSite(final BShareSiteType siteType) {
        Log.v(TAG, "notifyDeleteShareSite", siteType);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override public void run() {
                for (Listener listener : mListeners) listener.onDeleteShareSite(siteType);
            }
        });
    }
	private void notifySetAuthData(final BShareSiteType siteType, final BAuthResult result) {
        Log.ve(TAG, result.ok(), "notifySetAuthData", siteType, result);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override public void run() {
                for (Listener listener : mListeners) listener.onSetAuthData(siteType, result);
            }
        });
    }

	private void notifySetRiderInfo(final int id, final long timeMs, final float lat, final float lon) {
	    Log.v(TAG, "notifySetRiderInfo", id, timeMs, lat, lon);
	    if (mListeners.isEmpty()) return;
	    mCallbackHandler.post(new Runnable() {
	        @Override public void run() {
	            for (Listener listener : mListeners) listener.onSetRiderInfo(id, timeMs, lat, lon);
            }
        });
    }

	private void notifySetRiderInfo(final int id, final String name, final int count) {
	    Log.v(TAG, "notifySetRiderInfo", id, name, count);
	    if (mListeners.isEmpty()) return;
	    mCallbackHandler.post(new Runnable() {
	        @Override public void run() {
                for (Listener listener : mListeners) {
                    // Decodes a BSetRiderNamePacket response: id 65535 means clear-all; otherwise
                    // count 0 means that rider was cleared; otherwise the name and count are
                    // reported. E.g. a response with id 7 and count 0 yields onClearRiderInfo(7).
                    if (id == 65535) {
                        listener.onClearAllRiderInfo();
                    } else if (count == 0) {
                        listener.onClearRiderInfo(id);
                    } else {
                        listener.onSetRiderInfo(id, name, count);
                    }
                }
            }
        });
    }

	private boolean sendSetAuthDataStrings(BShareSiteType siteType, String... strings) {
		Log.d(TAG, "sendSetAuthDataStrings", siteType);
		// encodeReqParts is given getMaxPacketSize() as the size limit for splitting the strings
		// into parts; a null result means encoding failed, and nothing is sent.
		Array<byte[]> reqParts = BShareAuthDataCodec.encodeReqParts(siteType, strings, getMaxPacketSize());
		if (reqParts == null) {
			Log.e(TAG, "sendSetAuthDataStrings encodeReqParts FAILED");
			return false;
		}
		boolean ackd = true;
		for (int partNum=0; partNum<reqParts.size(); ++partNum) {
			byte[] reqPart = reqParts.get(partNum);
			// Each part gets its own id, the site code times 100 plus the part index; e.g. site
			// code 3, part 2 gives 302. Every part is sent even after a failure, and the result is
			// true only if all parts succeeded.
			int partSeq = siteType.getCode() * 100 + partNum;
			ackd &= executeWriteCommand(reqPart, Packet.PacketType.BShareAuthDataPacket, partSeq).success();
		}
		return ackd;
	}

}
