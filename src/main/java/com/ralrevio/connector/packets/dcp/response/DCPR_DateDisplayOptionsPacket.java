/*
 * Holds the reply to a get or set of date display options, and builds the matching request bytes.
 * On success the constructor reads four option bytes at payload indices 2 to 5, after the opcode
 * and response code that DCPR_Packet.parse reads. It maps each byte to its enum constant through
 * that enum's lookup table. The static builders write the same four codes, in the same order,
 * after the opcode.
 */
package com.ralrevio.connector.packets.dcp.response;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;

public class DCPR_DateDisplayOptionsPacket extends DCPR_Packet {

    private final static String TAG2 = "DCPR_DateDisplayOptionsPacket";

    private static final Logger2 LOG4 = new Logger2(TAG2);

    /**
     * fromCode returns null for any code with no constant, which includes the -1 placeholder set
     * by the constructor.
     */
    public static enum DisplayDateFormat {
        YYYY_MM_DD(0x00), MM_DD_YYYY(0x01), DD_MM_YYYY(0x02), DD_MM_YYYY_2(0x03);

        private final static SparseArray<DisplayDateFormat> FORMATS_BY_CODE = new SparseArray<>();
        static {
            for (DisplayDateFormat format : DisplayDateFormat.values()) {
                FORMATS_BY_CODE.put(format.getCode(), format);
            }
        }

        private final byte code;

        private DisplayDateFormat(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public static DisplayDateFormat fromCode(int code) {
            return FORMATS_BY_CODE.get(code);
        }
    }

    public static enum DisplayDayOfWeek {
        SUNDAY(0x00), MONDAY(0x01), TUESDAY(0x02), WEDNESDAY(0x03), THURSDAY(0x04), FRIDAY(0x05), SATURDAY(
                0x06);

        private final static SparseArray<DisplayDayOfWeek> DAYS_BY_CODE = new SparseArray<>();
        static {
            for (DisplayDayOfWeek day : DisplayDayOfWeek.values()) {
                DAYS_BY_CODE.put(day.getCode(), day);
            }
        }

        private final byte code;

        private DisplayDayOfWeek(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public static DisplayDayOfWeek fromCode(int code) {
            return DAYS_BY_CODE.get(code);
        }
    }

    public static enum DisplayTimeFormat {
        TWELVE_HOUR(0x00), TWENTY_FOUR_HOUR(0x01);

        private final static SparseArray<DisplayTimeFormat> STYLES_BY_CODE = new SparseArray<>();
        static {
            for (DisplayTimeFormat format : DisplayTimeFormat.values()) {
                STYLES_BY_CODE.put(format.getCode(), format);
            }
        }

        private final byte code;

        private DisplayTimeFormat(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public static DisplayTimeFormat fromCode(int code) {
            return STYLES_BY_CODE.get(code);
        }
    }

    /**
     * Codes 0 to 2, looked up the same way as the other option enums. Any other code maps to null.
     */
    public static enum DisplayWatchFaceStyle {
        DIGITAL(0x00), ANALOG(0x01), TRADITIONAL(0x02);

        private final static SparseArray<DisplayWatchFaceStyle> STYLES_BY_CODE = new SparseArray<>();
        static {
            for (DisplayWatchFaceStyle format : DisplayWatchFaceStyle.values()) {
                STYLES_BY_CODE.put(format.getCode(), format);
            }
        }

        private final byte code;

        private DisplayWatchFaceStyle(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public static DisplayWatchFaceStyle fromCode(int code) {
            return STYLES_BY_CODE.get(code);
        }
    }

    private final DisplayDateFormat dateFormat;
    private final DisplayTimeFormat timeFormat;
    private final DisplayDayOfWeek startDayOfWeek;
    private final DisplayWatchFaceStyle watchFaceStyle;

    public DCPR_DateDisplayOptionsPacket(byte[] payload, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_DateDisplayOptionsPacket, rspCode);

        // On a non-success response, all four options are null and no payload byte is read.
        if (isSuccess()) {
            // Fields past the end of a short payload stay at -1
            int dateFormatB = -1;
            int timeFormatB = -1;
            int startDayOfWeekB = -1;
            int watchFaceStyleB = -1;
            // The reads run in order, so a short payload keeps the fields read before the
            // exception. For example, a 4-byte payload sets the date and time formats and leaves
            // start day and watch face at -1.
            try {
                dateFormatB = Decode.uint8(payload[2]);
                timeFormatB = Decode.uint8(payload[3]);
                startDayOfWeekB = Decode.uint8(payload[4]);
                watchFaceStyleB = Decode.uint8(payload[5]);
            } catch (ArrayIndexOutOfBoundsException e) {
                LOG4.error(e.getMessage());
            }

            // Because -1 and unknown codes give null, the getters can return null even when
            // isSuccess is true.
            dateFormat = DisplayDateFormat.fromCode(dateFormatB);
            timeFormat = DisplayTimeFormat.fromCode(timeFormatB);
            startDayOfWeek = DisplayDayOfWeek.fromCode(startDayOfWeekB);
            watchFaceStyle = DisplayWatchFaceStyle.fromCode(watchFaceStyleB);
        } else {
            dateFormat = null;
            timeFormat = null;
            startDayOfWeek = null;
            watchFaceStyle = null;
        }
    }

    public DisplayDateFormat getDateFormat() {
        return dateFormat;
    }

    public DisplayDayOfWeek getStartDayOfWeek() {
        return startDayOfWeek;
    }

    public DisplayTimeFormat getTimeFormat() {
        return timeFormat;
    }

    public DisplayWatchFaceStyle getWatchFaceStyle() {
        return watchFaceStyle;
    }

    @Override
    public String toString() {
        return "DCPR_DateDisplayOptionsPacket [dateFormat=" + dateFormat + ", startDayOfWeek="
                + startDayOfWeek + ", timeFormat=" + timeFormat + ", watchfaceStyle="
                + watchFaceStyle + ", getRspCode()=" + getRspCode2() + "]";
    }

    /**
     * A one-byte request holding only the opcode.
     */
    public static byte[] buildGetRequest() {
        return new byte[]{DCP_OpCode.GET_DATE_DISPLAY_OPTIONS.getValue()};
    }

    /**
     * Builds a five-byte request. Example: YYYY_MM_DD, TWENTY_FOUR_HOUR, MONDAY and ANALOG give
     * {0x0E, 0x00, 0x01, 0x01, 0x01}. A null argument throws NullPointerException at its getCode
     * call.
     */
    public static byte[] buildSetRequest(DisplayDateFormat dateFormat, DisplayTimeFormat timeFormat,
            DisplayDayOfWeek startDayOfWeek, DisplayWatchFaceStyle watchFaceStyle) {
        return new byte[]{DCP_OpCode.SET_DATE_DISPLAY_OPTIONS.getValue(), dateFormat.getCode(),
                timeFormat.getCode(), startDayOfWeek.getCode(), watchFaceStyle.getCode()};
    }
}
