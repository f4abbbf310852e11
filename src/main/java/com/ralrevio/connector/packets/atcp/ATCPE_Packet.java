/*
 * Decodes ATCP event payloads. After ATCP_Packet.decode has consumed the type byte, decode here
 * reads one more unsigned byte as the event code and hands the same decoder to the matching
 * subclass constructor, which reads the rest. Each instance keeps its event code, so callers can
 * tell events apart without checking the class. Unknown codes are logged and yield null rather
 * than an exception.
 */
package com.ralrevio.connector.packets.atcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;

/**
 * All ATCP EVENT_PACKET related packets derive from this class.
 *
 * Derived classes represent specific ATCP event messages like {@link CurrentTiltChangedPacket}.
 */
public class ATCPE_Packet extends ATCP_Packet {
    @NonNull
    static private final Logger2 log = new Logger2("ATCPE_Packet");

    //
    // ATCP event codes
    //

    public enum ATCP_EventCode {
        /**
         * Wire values of the event code byte that fromCode compares against. If two constants
         * shared a value, fromCode would always return the first.
         */
        HUB_HEIGHT_CHANGED(1),
        WHEEL_BASE_CHANGED(2),
        TARGET_TILT_CHANGED(50),
        TILT_MODE_CHANGED(51),
        CURRENT_TILT_CHANGED(52),
        TILT_LIMITS_CHANGED(53),
        TILT_LIMITS_AVAILABLE(54),;

        /**
         * Cached because values() returns a new array on every call, and fromCode scans it on each
         * lookup.
         */
        @NonNull
        static public final ATCP_EventCode[] VALUES = ATCP_EventCode.values();

        private final int code;

        private ATCP_EventCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @NonNull
        static public ATCP_EventCode fromCodeOrDefault(int code, @NonNull ATCP_EventCode dflt) {
            ATCP_EventCode ret = fromCode(code);
            return ret == null ? dflt : ret;
        }

        @Nullable
        static public ATCP_EventCode fromCode(int code) {
            // Linear scan over the seven constants; for example, 52 gives CURRENT_TILT_CHANGED and
            // 3 gives null.
            for (ATCP_EventCode value : VALUES) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }

    @NonNull
    private final ATCP_EventCode eventCode;

    protected ATCPE_Packet(@NonNull Type type, @NonNull ATCP_EventCode eventCode) {
        super(type);
        this.eventCode = eventCode;
    }

    /**
     * @return the ATCP_EventCode of this EVENT_PACKET.
     */
    @NonNull
    public ATCP_EventCode getEventCode() {
        return eventCode;
    }

    @Nullable
    static public ATCPE_Packet decode(@NonNull Decoder decoder) throws PacketDecodingError {
        // Consumes the event code byte, so each subclass constructor starts reading right after
        // it.
        int eventCodeByte = decoder.readUInt8();
        ATCP_EventCode eventCode = ATCP_EventCode.fromCode(eventCodeByte);

        if (eventCode == null) {
            log.error("create invalid event code", eventCodeByte);
            return null;
        }

        switch (eventCode) {
        case HUB_HEIGHT_CHANGED:
            return new HubHeightChangedPacket(decoder, eventCode);
        case WHEEL_BASE_CHANGED:
            return new WheelBaseChangedPacket(decoder, eventCode);
        case TARGET_TILT_CHANGED:
            return new TargetTiltChangedPacket(decoder, eventCode);
        case TILT_MODE_CHANGED:
            return new TiltModeChangedPacket(decoder, eventCode);
        case CURRENT_TILT_CHANGED:
            return new CurrentTiltChangedPacket(decoder, eventCode);
        case TILT_LIMITS_CHANGED:
            return new TiltLimitsChangedPacket(decoder, eventCode);
        case TILT_LIMITS_AVAILABLE:
            return new TiltLimitsAvailablePacket(decoder, eventCode);
        default:
            // Reached only if a constant is added without a case here; control then falls through
            // to return null.
            Logger2.assertFail("Unexpected event code " + eventCode);
        }

        return null;
    }
}
