/*
 * Handles a plan-sync remote request that has no payload. encodeReq emits the single byte 32, and
 * decodeReq ignores its decoder and returns a new empty RemoteReq.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;

public class BPlanSyncRemoteReqCodec {
    
    private static final String TAG = "BPlanSyncRemoteReqCodec";
    
    public static class RemoteReq extends BCfgPacket {

        protected RemoteReq() {
            super(PacketType.BPlanSyncRemoteReq);
        }

        @Override
        public String toString() {
            return "BPlanSyncRemoteReqCodec.RemoteReq []";
        }
    }
    
    /**
     * Reads nothing, so any bytes left in the decoder stay unread.
     */
    public static RemoteReq decodeReq(Decoder decoder) {
        return new RemoteReq();
    }
    
    public static byte[] encodeReq() {
        return new byte[]{32};
    }

}
