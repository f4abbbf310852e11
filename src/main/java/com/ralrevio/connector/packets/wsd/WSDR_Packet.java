/*
 * Base for WSD responses, which holds the response code and builds the matching response subclass
 * from a decoder.
 */
package com.ralrevio.connector.packets.wsd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

public abstract class WSDR_Packet extends WSD_Packet {

    private static final String TAG = "WSDR_Packet";

    private final int mRspCode;

    protected WSDR_Packet(int eventType, int rspCode) {
        super(eventType);
        mRspCode = rspCode;
    }

    public int getRspCode() {
        return mRspCode;
    }

    public boolean success() {
        return mRspCode == WSD_RspCode.SUCCESS;
    }

    /**
     * Reads the command type and then the response code, after the caller has already consumed the
     * opcode. Only ENABLE is handled, and any other type is logged and returns null.
     */
    public static WSDR_Packet create(Decoder decoder) {
        int cmdType = decoder.uint8();
        int rspCode = decoder.uint8();
        WSDR_Packet pkt = null;
        switch (cmdType) {
            case WSD_CmdType.ENABLE:
                pkt = new WSDR_EnableClmTypesPacket(rspCode, decoder);
                break;
            default:
                Log.e(TAG, "create unexpected cmdType", cmdType);
                break;
        }
        return pkt;
    }
}
