package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltFile;

public class BFileMtuValidationCodec 
{
	private static final String TAG = "BFileMtuValidationCodec";
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// BFileMtuValidationCodec.Req
	// 
	// NB BFileMtuValidationCodec request has no codec, it is simply an array 
	//    of the 0xD marker followed by size-1 bytes of increasing field data 
	// ///////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Encode a BFileMtuValidationCodec.Req packet.
	 * @param bleMtuSize
	 * @return the encoded packet
	 */
	public static byte[] encodeReq(int bleMtuSize) {
						
		// The total packet size equals bleMtuSize. For example, 5 gives opcode 13 followed by 0,
		// 1, 2, 3.
		int payloadSize = bleMtuSize - 1; // one byte for the opcode

		Encoder encoder = new Encoder();
		encoder.uint8(CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.MTU_VALIDATION_REQ);
		for (int i = 0 ; i < payloadSize; i++) {
			int value = i;
			encoder.uint8_latch(value);
		}

		return encoder.toByteArray();
	}
	
	/**
	 * Encode a BFileMtuValidationCodec.Rsp packet.
	 * @param data the bytes following the opcode
	 * @return the encoded packet
	 */
	public static byte[] encodeRsp(byte[] data) {
		// The response is opcode 14 followed by the given bytes unchanged.
		Encoder encoder = new Encoder();
		encoder.uint8(CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.MTU_VALIDATION_RSP);
		encoder.bytes(data);
		return encoder.toByteArray();
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// BFileMtuValidationCodec.Rsp
	// ///////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * BFileMtuValidationCodec.Rsp packet.
	 */
	public static class BFileMtuValidationRsp extends BFilePacket {
		
		private final int mValidatedMaxPacketSize;
		
		protected BFileMtuValidationRsp(int validatedMaxPacketSize) {
			super(PacketType.BFileMtuValidationRsp);
			mValidatedMaxPacketSize = validatedMaxPacketSize;
		}
		
		public int getValidatedMaxPacketSize() {
			return mValidatedMaxPacketSize;
		}
		
		@Override
		public String toString() {
			return "BFileMtuValidationRsp [" + mValidatedMaxPacketSize + "]";
		}
		
	}
	
	/**
	 * Decode the response.
	 * @param codec
	 * @return the packet
	 */
	public static BFileMtuValidationRsp decodeRsp(Decoder codec) {
		try {
			
			// The count is taken before scanning and adds back the opcode byte already consumed,
			// so 19 following bytes validate a size of 20. A mismatching byte is only logged and
			// does not change the size.
			int validatedSize = codec.remaining() + 1;
			int expectedValue = 0;
			
			while (codec.remaining() > 0) {
				int value = codec.uint8();
				if (value != expectedValue) {
					Log.w(TAG, "decodeRsp unexpected byte in rsp", expectedValue, value);
					break;
				}
				// The expected value wraps from 255 back to 0, as a byte counter would.
				expectedValue = (expectedValue + 1) & 0xff;
			}
			
			return new BFileMtuValidationRsp(validatedSize);
			
		} catch (Exception e) {
			// Any decode failure yields null, so callers must check for it.
			Log.e(TAG, "decodeRsp Exception", e);
			e.printStackTrace();
			return null;
		}
	}
	
}
