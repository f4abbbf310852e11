/*
 * Builds and parses the get-auth-status exchange: a request carries only a site type, and a
 * response carries a site type followed by an auth status. The encoders prefix the GET_AUTH_STATUS
 * opcode, and the decoders start just after it. BSharePacket.create reads that opcode and then
 * calls decodeRsp, so any incoming packet with this opcode is parsed there as a response. The
 * outer class is abstract with a private constructor, which leaves Rsp as the only packet object,
 * and decodeReq returns a bare site type rather than a packet.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltShare;

/**
 * Get authentication status.
 */
public abstract class BGetShareSiteAuthStatusPacket extends BSharePacket {
    private static final String TAG = "BGetShareSiteAuthStatusPacket";

    private BGetShareSiteAuthStatusPacket() {
        super(PacketType.BGetShareSiteAuthStatusPacket);
    }

    /**
     * The byte order here (opcode, site code, status code) must match what decodeRsp reads after
     * the opcode.
     */
    public static byte[] encodeRsp(BoltShare.BShareSiteType site, BoltShare.BAuthStatus authStatus) {
        final Encoder encoder = new Encoder();
        encoder.uint8(BSharePacket.OpCode.GET_AUTH_STATUS.getCode());
        encoder.uint8(site.getCode());
        encoder.uint8(authStatus.getCode());
        return encoder.toByteArray();
    }

    public static byte[] encodeReq(BoltShare.BShareSiteType site) {
        final Encoder encoder = new Encoder();
        encoder.uint8(BSharePacket.OpCode.GET_AUTH_STATUS.getCode());
        encoder.uint8(site.getCode());
        return encoder.toByteArray();
    }

    /**
     * The decoder must sit just past the opcode; this returns null when the byte names no site
     * type or reading fails.
     */
    @SuppressWarnings("WeakerAccess")
    public static BoltShare.BShareSiteType decodeReq(Decoder decoder) {
        try {
            final int code = decoder.uint8();

            final BoltShare.BShareSiteType site = BoltShare.BShareSiteType.fromCode(code);
            if (site == null) {
                Log.e(TAG, "decodeReq invalid typeCode", code);
                return null;
            }
            return site;

        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the site and then the status; an unknown code in either stops decoding with null, so a
     * returned Rsp always has both fields set.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            final int siteTypeCode = decoder.uint8();

            final BoltShare.BShareSiteType site = BoltShare.BShareSiteType.fromCode(siteTypeCode);
            if (site == null) {
                Log.e(TAG, "decodeRsp invalid typeCode", siteTypeCode);
                return null;
            }

            final int statusCode = decoder.uint8();

            final BoltShare.BAuthStatus status = BoltShare.BAuthStatus.fromCode(statusCode);
            if (status == null) {
                Log.e(TAG, "decodeRsp invalid statusCode", statusCode);
                return null;
            }
            return new Rsp(site, status);

        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Nested inside the outer class so it can call the private outer constructor, which sets the
     * packet type.
     */
    public static class Rsp extends BGetShareSiteAuthStatusPacket {
        private final BoltShare.BShareSiteType siteType;
        private final BoltShare.BAuthStatus status;

        public Rsp(BoltShare.BShareSiteType siteType, BoltShare.BAuthStatus status) {
            this.siteType = siteType;
            this.status = status;
        }

        public BoltShare.BShareSiteType getSiteType() {
            return siteType;
        }

        public BoltShare.BAuthStatus getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "BGetShareSiteAuthStatusPacket.Rsp [siteType=" + siteType + ", status=" + status + "]";
        }
    }
}
