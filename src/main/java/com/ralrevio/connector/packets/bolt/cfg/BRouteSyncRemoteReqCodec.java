/*
 * Handles a route-sync remote request that has no payload. encodeReq emits the single byte 34, and
 * decodeReq ignores its decoder and returns a new empty RemoteReq.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;

public class BRouteSyncRemoteReqCodec {
    
    private static final String TAG = "BRouteSyncRemoteReqCodec";
    
    public static class RemoteReq extends BCfgPacket {

        protected RemoteReq() {
            super(PacketType.BRouteSyncRemoteReq);
        }

        @Override
        public String toString() {
            return "BRouteSyncRemoteReqCodec.RemoteReq []";
        }
    }
    
    /**
     * Reads nothing, so any bytes left in the decoder stay unread.
     */
    public static RemoteReq decodeReq(Decoder decoder) {
        return new RemoteReq();
    }
    
    public static byte[] encodeReq() {
        return new byte[]{34};
    }

}
