/*
 * Reads the opcode byte at the front of a wifi packet and passes the same decoder, now past the
 * opcode, to the matching packet class. Opcodes are looked up in an index built when OpCode loads,
 * and that build fails if two constants share a code. Unknown codes, UNKNOWN_OP_CODE and the two
 * hidden-network connect request opcodes produce a logged null instead of a packet.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.BoltPacket;

public abstract class BWifiPacket extends BoltPacket {
    private static final @NonNull Logger2 LOG = new Logger2("BWifiPacket");

    /**
     * The numeric order of the codes does not follow the declaration order; they run from 2 to 13,
     * and 0 and 1 have no constant.
     */
    public enum OpCode {
        CONNECT(5),
        CONNECT_HIDDEN(11),
        CONNECT_HIDDEN_LAST(12),

        CONNECT_HIDDEN_RSP(13),

        FORGET(6),
        START_SCAN(2),

        STOP_SCAN(3),

        WIFI_NETWORK_DATA(7),

        WIFI_NETWORK_NAME(8),

        WIFI_STATE(4),

        ALLOW(9),

        UNKNOWN_OP_CODE(10);

        private static @NonNull SparseArray<OpCode> BY_CODE = new SparseArray<>();
        static {
            for (OpCode val : OpCode.values()) {
                if (BY_CODE.indexOfKey(val.code) >= 0) {
                    throw new AssertionError("Non unique code");
                } else {
                    BY_CODE.put(val.code, val);
                }
            }
        }

        private final int code;

        OpCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Map a code to its opcode.
         *
         * @return the matching opcode, else null
         */
        public static @Nullable OpCode fromCode(int code) {
            return BY_CODE.get(code);
        }
    }

    public BWifiPacket(@NonNull Packet.Type type) {
        super(type);
    }

    public static @Nullable BWifiPacket decode(@NonNull Decoder dec) {
        // Unlike the fit decoder, this byte is not masked; every code here is below 128, so a
        // value read as negative matches no constant and returns null.
        final int opcode = dec.readi8();
        final OpCode opCode = OpCode.fromCode(opcode);
        if (opCode == null) {
            LOG.error("Unrecognized opcode", opcode);
            return null;
        }
        switch (opCode) {
            case START_SCAN:
                return BWifiStartScanPacket.decode(dec);
            case STOP_SCAN:
                return BWifiStopScanPacket.decode(dec);
            case WIFI_NETWORK_DATA:
                return BWifiNetworkDataPacket.decode(dec);
            case WIFI_NETWORK_NAME:
                return BWifiNetworkNamePacket.decode(dec);
            case WIFI_STATE:
                return BWifiStatePacket.decode(dec);
            case CONNECT:
                return BWifiConnectPacket.decode(dec);
            // Only the response side of the hidden-network connect exchange is decoded here; its
            // request opcodes fall to the error case below.
            case CONNECT_HIDDEN_RSP:
                return BWifiConnectHiddenCodec.decodeRsp(dec);
            case FORGET:
                return BWifiForgetPacket.decode(dec);
            case ALLOW:
                return BWifiAllowPacket.decode(dec);
            case CONNECT_HIDDEN:
            case CONNECT_HIDDEN_LAST:
                LOG.error("create unexpected opcode received", opCode);
                return null;
            case UNKNOWN_OP_CODE:
                LOG.error("create UNKNOWN_OP_CODE received");
                return null;
        }
        // Reached only if some constant has no case above; without it, the method would have a
        // path that returns nothing.
        throw new AssertionError(opCode.name());
    }
}
