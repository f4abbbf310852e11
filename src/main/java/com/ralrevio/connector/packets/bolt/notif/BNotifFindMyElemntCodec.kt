/*
 * Decodes the response to a fixed one-byte request and builds that request. decodeRsp reads a
 * single uint8 into Rsp as its result. If that read throws, it prints the stack trace and returns
 * null, so callers must handle null.
 */
package com.ralrevio.connector.packets.bolt.notif

import com.ralrevio.common.codecs.Decoder
import com.ralrevio.connector.packets.Packet

class BNotifFindMyElemntCodec {
    companion object {
        private val TAG  = BNotifFindMyElemntCodec::class.java.simpleName

        @JvmStatic
        fun decodeRsp(decoder: Decoder) : Rsp? {
            try {
                return Rsp(decoder.uint8())
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        @JvmStatic
        fun encodeReq() : ByteArray {
            // The request has no parameters; the whole body is this one constant byte.
            return byteArrayOf(0x07)
        }
    }

    class Rsp(val result: Int) : BNotifPacket(Packet.PacketType.BNotifFindMyELEMNT) {
        override fun toString(): String {
            return "${TAG}.Rsp [result=$result]"
        }
    }
}
