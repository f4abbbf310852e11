/*
 * Carries notification requests and their short responses. encodeReqParts puts only the type byte
 * in a blob whose id is the notification id, and BlobUtils splits that blob into packets sized by
 * maxPacketSize. Once the parts are reassembled, decodeReq reads the type byte back and dispatches
 * the rest of the blob to a per-type codec. A response is the opcode followed by id, sequence and
 * result bytes; encodeRsp writes it and decodeRsp reads it.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

public class BNotifReqCodec 
{
	private static final String TAG = "BNotifReqCodec";
	
	@Override
	public String toString() {
		return TAG;
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// BNotifReqCodec.Req
	// ///////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Fully decoded request
	 */
	public static class Req extends BNotifPacket {
		
		private final int notifReqId;
		private final int notifReqType;
		
		public Req(int notifReqId, int notifReqType) {
			super(PacketType.BNotifReqPacket);
			this.notifReqId = notifReqId;
			this.notifReqType = notifReqType;
		}
		
		public int getNotifReqType() {
			return notifReqType;
		}

		public int getNotifReqId() {
			return notifReqId;
		}
		
		@Override
		public String toString() {
			return "BNotifReqCodec.Req [notifReqId=" + notifReqId + " type=" + notifReqType + "]";
		}
		
	}
	
	/**
	 * Decode the request
	 * @param blob
	 * @return the decoded packet.
	 */
	public static Req decodeReq(IBlob blob) {
		try {
			
			// The blob holds the whole reassembled payload: its first byte is the notification
			// type and any type-specific fields follow.
			Decoder decoder = new Decoder(blob.getData());
			
			int notifReqType = decoder.uint8();
			
			// The id travels as the blob id, not in the payload. A blob without one is logged and
			// rejected, even though its type byte has already been read.
			Integer notifReqId = blob.getBlobId();
			if (notifReqId == null) {
				Log.e(TAG, "decodeReq no blobId");
				return null;
			}
			
			switch (notifReqType) {
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.CALL_INCOMING: // FALL THROUGH
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.CALL_ANSWERED: // FALL THROUGH
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.CALL_ENDED: // FALL THROUGH
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.SMS: // FALL THROUGH
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.CALL_MISSED:
				// The decoder is passed on just after the type byte, so each sub-codec reads only
				// its own fields.
				return BNotifReqSingleStringCodec.decodeReq(decoder, notifReqId, notifReqType);
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.SMS_V2: // FALL THROUGH
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.WHATS_APP: // FALL THROUGH
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.EMAIL:
				return BNotifReqMultiStringCodec.decodeReq(decoder, notifReqId, notifReqType);
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.ANGI_EMERGENCY_CALL_IMMINENT:
				return BNotifReqAngiCallImminentCodec.decodeReq(decoder, notifReqId, notifReqType);
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.ANGI_EMERGENCY_CALL_SENT:
				return BNotifReqAngiCallSentCodec.decodeReq(decoder, notifReqId, notifReqType);
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.ANGI_EMERGENCY_CALL_CANCELED: // FALL THROUGH
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.ANGI_APP_KEEP_ALIVE: // FALL THROUGH
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.LIVE_TRACK_ISSUE:
				// These types carry nothing after the type byte, so a bare Req holds the whole
				// request.
				return new Req(notifReqId, notifReqType);
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.ANGI_ACTIVE_MODE_STATUS:
				return BNotifReqAngiActiveModeStatusCodec.decodeReq(decoder, notifReqId, notifReqType);
			case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifNotificationType.REMOTE_MEDIA_INFO: 
				// Unlike the other sub-codecs, this one is not given the type, because BAMediaInfo
				// supplies its own value to Req.
				return BNotifMediaInfoCodec.decodeReq(decoder, notifReqId);	
			default:
				// Unknown types return null without logging, unlike decode exceptions, which are
				// logged below.
				return null;
			}
			
		} catch (Exception e) {
			Log.e(TAG, "decodeReq Exception", e);
			e.printStackTrace();
			return null;
		}
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// BNotifReqCodec.Rsp
	// ///////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Decoded response.
	 */
	public static class Rsp extends BNotifPacket {
		
		private final int notifReqId;
		private final int sequence;
		private final int notifReqResult;
		
		/**
		 * Package-private, so outside this package a Rsp can only come from decodeRsp.
		 */
		Rsp(int notifReqId, int sequence, int notifReqResult) {
			super(PacketType.BNotifReqPacket);
			this.notifReqId = notifReqId;
			this.sequence = sequence;
			this.notifReqResult = notifReqResult;
		}
		
		public int getNotifReqId() {
			return notifReqId;
		}
		
		public int getNotifReqResult() {
			return notifReqResult;
		}
		
		public int getSequence() {
			return sequence;
		}
		
		@Override
		public String toString() {
			return "BNotifReqCodec.Rsp [" + "notifReqId=" + notifReqId + " seq=" + sequence + " result=" + notifReqResult + "]";
		}
		
	}
	
	/**
	 * Decode the response.
	 * @param decoder
	 * @return the packet
	 */
	public static Rsp decodeRsp(Decoder decoder) {
		try {
			// Reads the three one-byte fields in the order encodeRsp writes them after the opcode,
			// which BNotifPacket.create has already read. Each value is 0 to 255.
			int notifReqId = decoder.uint8();
			int sequence = decoder.uint8();
			int notifReqResult = decoder.uint8();
			return new Rsp(notifReqId, sequence, notifReqResult);
		} catch (Exception e) {
			Log.e(TAG, "decodeRsp Exception", e);
			e.printStackTrace();
			return null;						
		}
	}
	
	/**
	 * Encode Rsp.
	 * @param notifReqId
	 * @param sequence
	 * @param notifReqResult
	 * @return the bytes of the encoded packet
	 */
	public static byte[] encodeRsp(int notifReqId, int sequence, int notifReqResult) {
		Encoder encoder = new Encoder();
		// SEND_NOTIF is what BNotifPacket.create routes to decodeRsp.
		encoder.uint8(CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF);
		encoder.uint8(notifReqId);
		encoder.uint8(sequence);
		encoder.uint8(notifReqResult);
		return encoder.toByteArray();
	}

	/**
	 * Encode notification request as individual packets.
	 * @param notifReqType 
	 * @param notifReqId
	 * @param maxPacketSize
	 * @return the list of packets (each packet fully encoded)
	 */
	public static Array<byte[]> encodeReqParts(int notifReqType, int notifReqId, int maxPacketSize) {

		Encoder notifReqEncoder = new Encoder();
		// The blob payload is just this one byte, and decodeReq reads it back as the first byte of
		// the reassembled blob.
		notifReqEncoder.uint8(notifReqType);
		
		// The notification id is passed as the blob id, which is where decodeReq looks for it. The
		// two opcodes are given to BlobUtils for the packets it builds.
		return BlobUtils.encodeBlobToPackets(
				notifReqEncoder.toByteArray(), 
				notifReqId, // IBlob id 
				0, // flag1
				CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF, 
				CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF_LAST, 
				maxPacketSize);
	}
}
