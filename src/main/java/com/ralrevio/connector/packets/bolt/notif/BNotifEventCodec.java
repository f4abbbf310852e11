package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

public class BNotifEventCodec 
{
	private static final String TAG = "BNotifEventCodec";
	
	@Override
	public String toString() {
		return TAG;
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// BNotifEventCodec.Req
	// ///////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Fully decoded request
	 */
	public static class Req extends BNotifPacket {
		
		private final int notifEventType;
		
		private final int notifEventId;
		
		/**
		 * The constructor takes the id first and the type second, the reverse of encodeReqParts.
		 */
		public Req(int notifEventId, int notifEventType) {
			super(PacketType.BNotifReqPacket);
			this.notifEventId = notifEventId;
			this.notifEventType = notifEventType;
		}
		
		public int getNotifEventType() {
			return notifEventType;
		}
		
		@Override
		public String toString() {
			return "BNotifEventCodec.Req [notifEventId=" + notifEventId + " notifEventType=" + notifEventType + "]";
		}
		
	}
	
	/**
	 * Packet part (there are 2 types so might only be part of request, 
	 * all parts has to be reconstructed and decoded to form the request).
	 */
	public static class ReqPart extends BNotifPacket implements IBlobPacket {
		
		/**
		 * Wraps one raw blob packet; all accessors delegate to it so parts can be reassembled as
		 * IBlobPackets.
		 */
		final IBlobPacket blobPacket;
		
		public ReqPart(IBlobPacket blobPacket) {
			super(PacketType.BNotifEventPacket);
			this.blobPacket = blobPacket;
		}

		@Override
		public Integer getBlobId() {
			return blobPacket.getBlobId();
		}

		@Override
		public byte[] getData() {
			return blobPacket.getData();
		}

		@Override
		public boolean isLast() {
			return blobPacket.isLast();
		}

		@Override
		public int getSequence() {
			return blobPacket.getSequence();
		}
		
		@Override
		public String toString() {
			return "BNotifEventCodec.ReqPart [" + "]";
		}
		
	}
	
	/**
	 * Decode the request
	 * @param blob
	 * @return the decoded packet.
	 */
	public static Req decodeReq(IBlob blob) {
		try {
			// The blob must already be reassembled from all its parts; the first data byte is the
			// event type.
			Decoder decoder = new Decoder(blob.getData());
			
			int notifEventType = decoder.uint8();
			
			// The event id is not in the payload; it comes from the blob id, and a blob without
			// one is rejected.
			Integer id = blob.getBlobId();
			int notifEventId;
			if (id != null) {
				notifEventId = id;
			} else {
				Log.e(TAG, "decodeReq no blobId");
				return null;
			}
			
			// Only types 1 to 7 are accepted; any other type is logged and yields null.
			switch (notifEventType) {
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.ANGI_CANCEL_EMERGENCY_CALL:
				break;
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.FIND_MY_PHONE:
				break;
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_TOGGLE_PLAY_PAUSE:
				break;
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_SKIP_FORWARD:
				break;
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_VOLUME_UP:
				break;
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_VOLUME_DOWN:
				break;
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifEventType.REMOTE_MEDIA_SKIP_BACKWARD:
				break;
			default:
				Log.e(TAG, "decodeReq unknown notifEventType", notifEventType);
				return null;
			}
			
			return new Req(notifEventId, notifEventType);
			
		} catch (Exception e) {
			Log.e(TAG, "decodeReq Exception", e);
			e.printStackTrace();
			return null;			
		}
	}
	
	/**
	 * Decode the request packet part (there are 2 types so might only be part of request, 
	 * all parts has to be reconstructed and decoded to form the request).
	 * @param codec the raw packet data
	 * @param last true if this is the last part
	 * @return the decoded packet
	 */
	public static ReqPart decodeReqPart(Decoder codec, boolean last) {
		
		// Parts of this request are decoded with the counter field enabled.
		IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(codec, true /* counter */, last);
		
		// A part that fails to decode yields null, and the caller drops it.
		if (blobPacket == null) {
			Log.e(TAG, "decodeRspPart decodePacketFromRaw FAILED");
			return null;
		}
		
		return new ReqPart(blobPacket);
	}

	/**
	 * Encode notification request as individual packets.
	 * @param notifEventType
	 * @param notifEventId
	 * @param maxPacketSize
	 * @return the list of packets (each packet fully encoded)
	 */
	public static Array<byte[]> encodeReqParts(int notifEventType, int notifEventId, int maxPacketSize) {

		// The payload is just the one type byte; the event id travels as the blob id.
		Encoder notifReqEncoder = new Encoder();
		notifReqEncoder.uint8(notifEventType);
		
		return BlobUtils.encodeBlobToPackets(
				notifReqEncoder.toByteArray(), 
				notifEventId, // IBlob id 
				0, // flag1
				CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.NOTIF_EVENT, 
				CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.NOTIF_EVENT_LAST, 
				maxPacketSize);
	}
	
}
