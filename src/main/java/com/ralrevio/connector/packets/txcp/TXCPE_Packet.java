/*
 * Reads the leading one-byte event code of a TXCP event from a Decoder and hands the same decoder
 * to the matching subclass constructor, which reads the rest of the event. Unknown codes are
 * logged and give null, as does the None code, so callers must handle a null result.
 * TXCP_EventCode holds the code table and does the value-to-constant lookup that the dispatch
 * relies on.
 */
package com.ralrevio.connector.packets.txcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;

/**
 * Base packet for TXCP events, created by event code.
 */
public class TXCPE_Packet extends TXCP_Packet {

    @NonNull
    private static final Logger2 LOG = new Logger2("TXCPE_Packet");

    /**
     * Only subclasses and same-package code can call this; decode builds its instances through the
     * subclasses.
     */
    protected TXCPE_Packet(@NonNull Packet.Type type) {
        super(type);
    }

    @Nullable
    public static TXCPE_Packet decode(@NonNull Decoder decoder) throws Packet.PacketDecodingError {
        // The code byte is consumed here, so each subclass constructor starts reading at the byte
        // right after it.
        int eventCodeValue = decoder.uint8();
        TXCP_EventCode code = TXCP_EventCode.fromValue(eventCodeValue);

        if (code == null) {
            LOG.error("create invalid event code", eventCodeValue);
            return null;
        }
        
        switch (code) {
            case ActivityPart:
                return new TXCP_ActivityPart(decoder);
            case SummariesPart:
                return new TXCP_SummariesPart(decoder);
            case DumpPart:
                return new TXCP_DumpPart(decoder);
            // None is a known code that carries no event, so it yields null without logging,
            // unlike an unknown code.
            case None:
                return null;
            case ActivityStarted:
                return new TXCP_ActivityStarted(decoder);
            case ActivityEnded:
                return new TXCP_ActivityEnded(decoder);
            default:
                Logger2.unexpected(code);
                return null;
        }
    }

    public enum TXCP_EventCode {
        None(0x00),
        ActivityStarted(0x02),
        ActivityEnded(0x03),
        
        SummariesPart(0x64), // 100
        ActivityPart(0x65), // 101
        DumpPart(0x66), // 102
        
        ;

        @NonNull
        public static final TXCP_EventCode[] codes =
                TXCP_EventCode.values();

        private final int value;

        TXCP_EventCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @NonNull
        public static TXCP_EventCode fromValueOrDefault(int value,
                @NonNull TXCP_EventCode defaultCode) {
            TXCP_EventCode result = fromValue(value);
            return result == null ? defaultCode : result;
        }

        @Nullable
        public static TXCP_EventCode fromValue(int value) {
            for (TXCP_EventCode code : TXCP_EventCode.codes) {
                if (code.value == value)
                    return code;
            }
            return null;
        }
    }
}
