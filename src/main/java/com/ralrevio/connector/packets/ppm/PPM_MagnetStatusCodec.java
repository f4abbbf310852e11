/*
 * Requests a sensor's magnet status and decodes the reply into a GetRsp holding a status code,
 * which PioneerPedalMonitor.MagnetStatus renders as text. PPM_Packet.decodePage01 routes
 * GENERAL_RSP with sub-command 0x09 here after consuming the page, command and sub-command bytes.
 * A marker file on the SD root can override the decoded status.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;

/**
 * <pre>
 *      <b>GENERAL_REQ = 0x5A</b> - Pioneer General Request
 * </pre>
 */
public class PPM_MagnetStatusCodec {
    private static final String TAG = "PPM_MagnetStatusCodec";

    //=======================================================================================================

    /**
     * PPM_MagnetStatusCodec_GetRsp
     */
    public static class GetRsp extends PPM_Packet {
        private final int mStatus;

        protected GetRsp(int status) {
            super(PacketType.PPM_MagnetStatusCodec_GetRsp);

            // If a file named cfg_PPM_MagnetStatusCodec_NOT_PRESENT exists at the SD root, the
            // received status is discarded, 0 is stored instead, and a warning is logged. The
            // check runs each time a GetRsp is constructed.
            if (FileHelper.isSdRootFileExists("cfg_PPM_MagnetStatusCodec_NOT_PRESENT")) {
                Log.w(TAG, "GetRsp cfg_PPM_MagnetStatusCodec_NOT_PRESENT");
                mStatus = 0;
            } else {
                mStatus = status;
            }
        }

        public int getStatus() {
            return mStatus;
        }

        @Override
        public String toString() {
            return "PPM_MagnetStatusCodec.GetRsp [mStatus=" + PioneerPedalMonitor.MagnetStatus.toString(mStatus) + "]";
        }
    }

    //=======================================================================================================


    public static PPM_Packet decodeRsp(Decoder d, int subCommandCode) {
        // 5 bytes remain from an 8-byte packet after the page, command and sub-command bytes are
        // consumed.
        if (d.remaining() < 7 - 2) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }

        switch (subCommandCode) {
            case PPM_Packet.GeneralSubCommandCode.GET_MAGNET_STATUS_RSP:
                // The first body byte is skipped, and the status is the second byte.
                d.uint8();
                int status = d.uint8();
                return new GetRsp(status);

            default:
                Log.e(TAG, "decodeRsp invalid subCommandCode", subCommandCode);
                return null;
        }
    }

    public static byte[] encodeGetReq() {
        Encoder encoder = new Encoder();
        encoder.uint8(1); // 0x01
        encoder.uint8(0x5A); // GENERAL_REQ
        encoder.uint8(PPM_Packet.GeneralSubCommandCode.GET_MAGNET_STATUS_RSP); // 0x09
        // The request is page 0x01, command 0x5A, sub-command 0x09, 0x00, then four 0xFF fillers,
        // 8 bytes in all.
        encoder.uint8(0x00);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        return encoder.toByteArray();
    }
}
