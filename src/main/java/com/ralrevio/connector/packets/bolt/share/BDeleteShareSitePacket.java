/*
 * Holds the one-byte share site type of a delete-share-site message, and the same layout serves
 * both request and response. encodeReqRsp writes the opcode and then the site code. decodeReqRsp
 * expects BSharePacket.create to have consumed the opcode already, so it reads only the site code.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltShare;

/**
 * Delete share site
 */
public class BDeleteShareSitePacket extends BSharePacket {
    private static final String TAG = "BDeleteShareSitePacket";

    private final BoltShare.BShareSiteType site;

    private BDeleteShareSitePacket(BoltShare.BShareSiteType site) {
        super(PacketType.BDeleteShareSitePacket);
        this.site = site;
    }

    public BoltShare.BShareSiteType getSiteType() {
        return site;
    }

    /**
     * Logs and returns null when the byte names no site type or the decoder throws, so callers
     * must check for null.
     */
    public static BDeleteShareSitePacket decodeReqRsp(Decoder decoder) {
        try {
            final int siteTypeCode = decoder.uint8();
            final BoltShare.BShareSiteType site = BoltShare.BShareSiteType.fromCode(siteTypeCode);

            if (site == null) {
                Log.e(TAG, "decodeReqRsp failed to decode BShareSiteType", siteTypeCode);
                return null;
            }
            return new BDeleteShareSitePacket(site);

        } catch (Exception e) {
            Log.e(TAG, "decodeReqRsp Exception", e);
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] encodeReqRsp(BoltShare.BShareSiteType site) {
        final Encoder encoder = new Encoder();
        // The opcode byte comes first so that BSharePacket.create can pick this class's decoder on
        // receipt.
        encoder.uint8(OpCode.DELETE_SHARE_SITE.getCode());
        encoder.uint8(site.getCode());
        return encoder.toByteArray();
    }

    @Override
    public String toString() {
        return "BDeleteShareSitePacket [" + site + "]";
    }
}
