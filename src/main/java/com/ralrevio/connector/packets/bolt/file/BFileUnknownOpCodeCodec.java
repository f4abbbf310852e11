/*
 * Decodes the reply that names an opcode the other side did not recognize. BFilePacket.create
 * first reads the UNKNOWN_OP_CODE byte, then decodeRsp reads the next byte as the rejected opcode
 * and wraps it in BFileUnknownOpCodeRsp.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

public class BFileUnknownOpCodeCodec 
{
	private static final String TAG = "BFileUnknownOpCodeCodec";
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// BFileUnknownOpCodeCodec.Rsp
	// ///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * BFileUnknownOpCodeRsp packet.
	 */
	public static class BFileUnknownOpCodeRsp extends BFilePacket {
		
		private final int mUnknownOpCode;
		
		public BFileUnknownOpCodeRsp(int unknownOpCode) {
			super(PacketType.BFileUnknownOpCodeRsp);
			mUnknownOpCode = unknownOpCode;
		}
		
		public int getUnknownOpCode() {
			return mUnknownOpCode;
		}
		
		@Override
		public String toString() {
			return "BFileUnknownOpCodeCodec [" + mUnknownOpCode;
		}
		
	}
	
	/**
	 * Decode the response.
	 * @param codec
	 * @return the packet
	 */
	public static BFilePacket decodeRsp(Decoder codec) {
		try {
			// One unsigned byte, 0 to 255. Any exception from the decoder is logged and returned
			// as null, like the other decode failures in this package.
			int unknownOpcode = codec.uint8();
			return new BFileUnknownOpCodeRsp(unknownOpcode);
		} catch (Exception e) {
			Log.e(TAG, "decodeRsp Exception", e);
			e.printStackTrace();
			return null;
		}
	}
	
}
