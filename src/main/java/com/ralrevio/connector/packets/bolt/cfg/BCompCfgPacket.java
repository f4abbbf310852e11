/*
 * Carries one companion configuration item, made of a code and an optional typed value, and
 * converts it between the device wire packet, this packet object and native preference storage
 * addressed by an integer key. decodeReqRsp_V1 and encodeReqRspV1 share a per-code value layout
 * that must stay identical in both switches. A packet with no value bytes stands for a get
 * request. decodeFromCruxPrefs and encodeToCruxPrefs keep a parallel per-key mapping for stored
 * values. They reuse the BCfgPacketUtils helpers for dates, locales, time zones and time info, so
 * those values have the same text or bytes in storage as on the wire.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.utility.CruxPrefsUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgComp_;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCharConfigOpcodes;
import com.ralrevio.cruxjni.crux.utility.CruxPrefs;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Instances are immutable and are created only by decodeReqRsp_V1. Outgoing data is built directly
 * as bytes by encodeReqRspV1, without making an instance.
 */
public class BCompCfgPacket extends BCfgPacket {

    private static final String TAG = "BCompCfgPacket";

    /**
     * Opaque settings are kept as raw bytes and take everything left in the decoder, so each of
     * them can only be the last field of a packet.
     */
    private static Object decodeReqRsp_V1_PAIRED_ELEMNT_CFG(Decoder decoder) {
        return decoder.bytes(decoder.remaining());
    }

    /**
     * The time arrives as a length-prefixed yyyyMMddHHmmss string. A string that does not parse
     * becomes null, which decodeReqRsp_V1 then treats as a failed decode.
     */
    private static Object decodeReqRsp_V1_BOLT_TIME(Decoder decoder) {
        return BCfgPacketUtils.decodeTime_yyyyMMddHHmmss(decoder.stringWithLen());
    }

    /**
     * The zone travels as a 16-bit index into the native table. An index with no ID gives null,
     * and the whole packet is rejected.
     */
    private static Object decodeReqRsp_V1_BOLT_TIME_ZONE(Decoder decoder) {
        int timeZoneIndex = decoder.uint16();
        return BCfgPacketUtils.getTimeZone(timeZoneIndex);
    }

    private static Object decodeReqRsp_V1_AUTO_UPLOAD_MASK(Decoder decoder) {
        return decoder.bytes(decoder.remaining());
    }

    private static Object decodeReqRsp_V1__247_WEEK_SUMMARY(Decoder decoder) {
        return decoder.bytes(decoder.remaining());
    }

    private static Object decodeReqRsp_V1_LOCATION(Decoder decoder) {
        return decoder.bytes(decoder.remaining());
    }

    private static Object decodeReqRsp_V1_CALIBRATION_RUN(Decoder decoder) {
        return decoder.bytes(decoder.remaining());
    }

    /**
     * Each encoder here mirrors the decoder of the same name above. A value of the wrong Java type
     * throws ClassCastException, and encodeReqRspV1 does not catch it.
     */
    private static void encodeReqRsp_V1_PAIRED_ELEMNT_CFG(Encoder encoder, Object value) {
        encoder.bytes((byte[]) value);
    }

    private static void encodeReqRsp_V1_BOLT_TIME(Encoder encoder, Object value) {
        BCfgPacketUtils.encodeTime_yyyyMMddHHmmss(encoder, (TimeInstant) value);
    }

    /**
     * Zones missing from the table are still encoded through getTimeZoneIndex's fallbacks. A zone
     * sent and read back can therefore come back as a different zone with the same rules or a
     * nearby offset.
     */
    private static void encodeReqRsp_V1_BOLT_TIME_ZONE(Encoder encoder, Object value) {
        TimeZone tz = (TimeZone) value;
        int timeZoneIndex = BCfgPacketUtils.getTimeZoneIndex(tz);
        encoder.uint16(timeZoneIndex);
    }

    private static void encodeReqRsp_V1_AUTO_UPLOAD_MASK(Encoder encoder, Object value) {
        encoder.bytes((byte[]) value);
    }

    private static void encodeReqRsp_V1__247_WEEK_SUMMARY(Encoder encoder, Object value) {
        encoder.bytes((byte[]) value);
    }

    private static void encodeReqRsp_V1_LOCATION(Encoder encoder, Object value) {
        encoder.bytes((byte[]) value);
    }

    private static void encodeReqRsp_V1_CALIBRATION_RUN(Encoder encoder, Object value) {
        encoder.bytes((byte[]) value);
    }

    /**
     * Reads the one-byte code first, so a leading opcode byte, such as the COMPANION byte written
     * by encodeReqRspV1, must already have been consumed by the caller. If no bytes follow the
     * code, the result is a get request with a null value and a null update time; otherwise the
     * value is decoded according to the code. An unknown code, a value that decodes to null and
     * any exception, including running out of bytes, all give null instead of a packet.
     */
    public static BCompCfgPacket decodeReqRsp_V1(Decoder decoder) {
        try {
            int code = decoder.uint8();
            BoltCfg.BCompCfg cfg = BoltCfg.BCompCfg.fromCode(code);

            // Codes that have no BCompCfg constant end decoding here, before any value bytes are
            // read.
            if (cfg == null) {
                Log.e(TAG, "decodeReqRsp failed to decode", code);
                return null;
            }

            // value stays null for codes the switch does not list, and the null check after the
            // switch turns that into a failed decode.
            Object value = null;
            TimeInstant updateTime = null;
            if (decoder.remaining() > 0) {
                switch (cfg) {
                    // Integers
                    case HEIGHT_CM:
                    case HR_MAX:
                    case HR_RESTING:
                    case HR_ZONE_1_CEIL:
                    case HR_ZONE_2_CEIL:
                    case HR_ZONE_3_CEIL:
                    case HR_ZONE_4_CEIL:
                    case HR_BURN_RATE:
                    case HR_BURST_RATE:
                    case PHONE_BATTERY:
                    case PWR_ZONE_COUNT:
                    case FIRST_DAY_OF_WEEK:
                    case LIFESTYLE:
                    case GENDER:
                    case CLOUD_SERVER_TYPE:
                    case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                        // This group is one unsigned byte, from 0 to 255. encodeReqRspV1 expects
                        // the same group as Integer.
                        value = decoder.uint8();
                        break;

                    // DOB is a length-prefixed yyyyMMdd string. An unparseable string leaves value
                    // null and fails the packet.
                    case DOB:
                        value = BCfgPacketUtils.decodeTime_yyyyMMdd(decoder.stringWithLen());
                        break;

                    // The locale string is split by decodeLocale, so only the language and country
                    // survive.
                    case LOCALE:
                        value = BCfgPacketUtils.decodeLocale(decoder.stringWithLen());
                        break;

                    // Booleans
                    case AUTO_RIVAL_DATA_BROADCAST:
                    case LIVE_TRACK_ENABLED:
                    case MALE:
                    case METRIC_ELEVATION:
                    case METRIC_SPEED_DISTANCE:
                    case METRIC_TEMPERATURE:
                    case METRIC_TYRE_PRESSURE:
                    case METRIC_WEIGHT:
                    case TODAYS_PLAN_WORLD_TOUR:
                    case USER_PROFILES_ENABLED:
                        value = decoder.bool();
                        break;

                    // This group is read as a 4-byte float. encodeReqRspV1 casts the same group to
                    // Float.
                    case SPD_ZONE_1_CEIL:
                    case SPD_ZONE_2_CEIL:
                    case SPD_ZONE_3_CEIL:
                    case SPD_ZONE_4_CEIL:
                    case LOCATION_LAT:
                    case LOCATION_LON:
                        value = decoder.float4();
                        break;

                    // POWER_FTP is a 16-bit value, optionally followed by a 32-bit update time. If
                    // only the two value bytes remain, updateTime stays null; if more remain, the
                    // next field is read as the time in seconds.
                    case POWER_FTP:
                        value = decoder.uint16();

                        if (decoder.remaining() > 0) {
                            updateTime = decoder.timeInstantSec32();
                        }

                        break;

                    // Int16s
                    case WEIGHT_HG:
                    case PWR_ZONE_1_CEIL:
                    case PWR_ZONE_2_CEIL:
                    case PWR_ZONE_3_CEIL:
                    case PWR_ZONE_4_CEIL:
                    case PWR_ZONE_5_CEIL:
                    case PWR_ZONE_6_CEIL:
                    case PWR_ZONE_7_CEIL:
                    case TARGET_DAILY_CALORIES:
                    case TARGET_WEEKLY_CALORIES:
                    case TARGET_WEEKLY_ACTIVE_TIME:
                        value = decoder.uint16();
                        break;

                    // Int32s
                    case TARGET_WEEKLY_BIKE_DISTANCE:
                    case TARGET_DAILY_STEPS:
                    case TARGET_WEEKLY_SWIM_DISTANCE:
                    case TARGET_WEEKLY_RUN_DISTANCE:
                    case CLOUD_USER_ID:
                        // This group is unsigned 32-bit, whose range goes beyond Integer, and
                        // encodeReqRspV1 casts these values to Long.
                        value = decoder.uint32();
                        break;

                    // Objects
                    case PAIRED_ELEMNT_CFG:
                        value = decodeReqRsp_V1_PAIRED_ELEMNT_CFG(decoder);
                        break;

                    case AUTO_UPLOAD_MASK:
                        value = decodeReqRsp_V1_AUTO_UPLOAD_MASK(decoder);
                        break;

                    case BOLT_TIME:
                        value = decodeReqRsp_V1_BOLT_TIME(decoder);
                        break;

                    case BOLT_TIME_ZONE:
                        value = decodeReqRsp_V1_BOLT_TIME_ZONE(decoder);
                        break;

                    // BOLT_TIME_INFO reads its three fixed fields in place and leaves any further
                    // bytes unread. An unknown zone index gives null, so the packet is rejected.
                    case BOLT_TIME_INFO:
                        value = BCfgPacketUtils.decodeBBoltTimeInfo(decoder);
                        break;

                    case _247_WEEK_SUMMARY:
                        value = decodeReqRsp_V1__247_WEEK_SUMMARY(decoder);
                        break;

                    case LOCATION:
                        value = decodeReqRsp_V1_LOCATION(decoder);
                        break;

                    case CALIBRATION_RUN:
                        value = decodeReqRsp_V1_CALIBRATION_RUN(decoder);
                        break;

                    case TIME_FMT:
                    case CLOUD_ACCESS_TOKEN:
                        // Both TIME_FMT and CLOUD_ACCESS_TOKEN are plain length-prefixed strings,
                        // passed through with no parsing.
                        value = decoder.stringWithLen();
                        break;

                    default:
                        break;
                }

                // A null here comes from an unlisted code or from a helper that rejected its
                // input, such as an unparseable date or an unknown zone index.
                if (value != null) {
                    return new BCompCfgPacket(cfg, value, updateTime);
                } else {
                    Log.e(TAG, "decodeReqRsp failed to decode value");
                    return null;
                }
            } else {

                // cfg request

                return new BCompCfgPacket(cfg, null, null);
            }

        } catch (Exception e) {
            // Catching every exception turns short or malformed input into a null packet, so the
            // exception never reaches the caller.
            Log.e(TAG, "decodeReqRsp Exception", e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the COMPANION opcode byte, then the code byte, then the value bytes. A null value
     * yields only those first two bytes, which is the get-request form that decodeReqRsp_V1 reads
     * back with a null value. The cast in each case fixes the Java type that callers must pass for
     * that code.
     */
    public static byte[] encodeReqRspV1(BoltCfg.BCompCfg cfg, Object value, TimeInstant updateTime) {

        Encoder encoder = new Encoder();

        // The COMPANION opcode precedes the code in every encoded packet.
        encoder.uint8(CruxBoltCharConfigOpcodes.COMPANION);

        final int code = cfg.getCode();

        encoder.uint8(code);

        if (value == null) {
            return encoder.toByteArray(); // Signals a get request
        }

        // Which group a code belongs to must match decodeReqRsp_V1 exactly. Otherwise a value
        // written at one width is read back at another, or trailing bytes are misread.
        switch (cfg) {
        // Integers
            case HEIGHT_CM:
            case HR_MAX:
            case HR_RESTING:
            case HR_ZONE_1_CEIL:
            case HR_ZONE_2_CEIL:
            case HR_ZONE_3_CEIL:
            case HR_ZONE_4_CEIL:
            case HR_BURN_RATE:
            case HR_BURST_RATE:
            case PHONE_BATTERY:
            case PWR_ZONE_COUNT:
            case FIRST_DAY_OF_WEEK:
            case LIFESTYLE:
            case GENDER:
            case CLOUD_SERVER_TYPE:
            case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                // The value is cast to Integer and written as one byte, matching the uint8 read on
                // the decode side.
                encoder.uint8((Integer) value);
                break;

            case DOB:
                BCfgPacketUtils.encodeTime_yyyyMMdd(encoder, (TimeInstant) value);
                break;

            case LOCALE:
                BCfgPacketUtils.encodeLocale(encoder, ((Locale) value));
                break;

            // Booleans

            case AUTO_RIVAL_DATA_BROADCAST:
            case LIVE_TRACK_ENABLED:
            case MALE:
            case METRIC_ELEVATION:
            case METRIC_SPEED_DISTANCE:
            case METRIC_TEMPERATURE:
            case METRIC_TYRE_PRESSURE:
            case METRIC_WEIGHT:
            case TODAYS_PLAN_WORLD_TOUR:
            case USER_PROFILES_ENABLED:
                encoder.bool((Boolean) value);
                break;

            case SPD_ZONE_1_CEIL:
            case SPD_ZONE_2_CEIL:
            case SPD_ZONE_3_CEIL:
            case SPD_ZONE_4_CEIL:
            case LOCATION_LAT:
            case LOCATION_LON:
                encoder.float4((Float) value);
                break;

            // updateTime is appended only for POWER_FTP and only when it is non-null. That is
            // exactly the case decodeReqRsp_V1 detects by finding spare bytes after the 16-bit
            // value.
            case POWER_FTP:
                encoder.uint16((Integer) value);

                if (updateTime != null) {
                    encoder.timeInstantSec32(updateTime);
                }

                break;

            // Int16s
            case WEIGHT_HG:
            case PWR_ZONE_1_CEIL:
            case PWR_ZONE_2_CEIL:
            case PWR_ZONE_3_CEIL:
            case PWR_ZONE_4_CEIL:
            case PWR_ZONE_5_CEIL:
            case PWR_ZONE_6_CEIL:
            case PWR_ZONE_7_CEIL:
            case TARGET_DAILY_CALORIES:
            case TARGET_WEEKLY_CALORIES:
            case TARGET_WEEKLY_ACTIVE_TIME:
                encoder.uint16((Integer) value);
                break;

            // Int32s
            case TARGET_WEEKLY_BIKE_DISTANCE:
            case TARGET_DAILY_STEPS:
            case TARGET_WEEKLY_SWIM_DISTANCE:
            case TARGET_WEEKLY_RUN_DISTANCE:
            case CLOUD_USER_ID:
                // Callers must pass Long here; an Integer fails the cast even when the number
                // would fit.
                encoder.uint32((Long) value);
                break;

            // Objects
            case PAIRED_ELEMNT_CFG:
                encodeReqRsp_V1_PAIRED_ELEMNT_CFG(encoder, value);
                break;

            case AUTO_UPLOAD_MASK:
                encodeReqRsp_V1_AUTO_UPLOAD_MASK(encoder, value);
                break;

            case BOLT_TIME:
                encodeReqRsp_V1_BOLT_TIME(encoder, value);
                break;

            case BOLT_TIME_ZONE:
                encodeReqRsp_V1_BOLT_TIME_ZONE(encoder, value);
                break;

            case BOLT_TIME_INFO:
                // Writes the same three-field layout that encodeToCruxPrefs stores for
                // BOLT_TIME_INFO.
                BCfgPacketUtils.encodeBBoltTimeInfo(encoder, ((BoltCfg.BBoltTimeInfo) value));
                break;

            case _247_WEEK_SUMMARY:
                encodeReqRsp_V1__247_WEEK_SUMMARY(encoder, value);
                break;

            case LOCATION:
                encodeReqRsp_V1_LOCATION(encoder, value);
                break;

            case CALIBRATION_RUN:
                encodeReqRsp_V1_CALIBRATION_RUN(encoder, value);
                break;

            case TIME_FMT:
            case CLOUD_ACCESS_TOKEN:
                encoder.stringWithLen((String) value);
                break;

            // Codes that are not listed append no value bytes, so for them the output has the same
            // bytes as a get request.
            default:
                break;
        }

        // The result always starts with the opcode and code bytes; the value bytes follow only
        // when a case above wrote them.
        return encoder.toByteArray();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private final BoltCfg.BCompCfg mBCompCfg;

    /**
     * Null when the packet is a get request. Otherwise its runtime type is the one the matching
     * case in decodeReqRsp_V1 produced for mBCompCfg.
     */
    private final Object mValue;

    /**
     * Set only for POWER_FTP packets that carried the optional trailing time; null for every other
     * packet.
     */
    private final TimeInstant mUpdateTime;

    /**
     * Private, so decodeReqRsp_V1 is the only caller and it decides which combinations of cfg,
     * value and updateTime exist.
     */
    private BCompCfgPacket(BoltCfg.BCompCfg cfg, Object value, TimeInstant updateTime) {
        // Tags the packet as BCompCfgPacketV1 for the base class.
        super(PacketType.BCompCfgPacketV1);
        mBCompCfg = cfg;
        mValue = value;
        mUpdateTime = updateTime;
    }

    public BoltCfg.BCompCfg getCfgType() {
        return mBCompCfg;
    }

    public TimeInstant getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * Callers have to check getCfgType before casting the result, because the type varies by code,
     * and null means a get request.
     */
    public Object getValue() {
        return mValue;
    }

    /**
     * A decoded HR_MAX response of 180 with no update time renders as "BCompCfgPacket [HR_MAX 180
     * null]".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BCompCfgPacket").append(" ");
        sb.append("[").append(mBCompCfg).append(" ").append(mValue);
        sb.append(" ").append(mUpdateTime).append("]");
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static Object decodeFromCruxPrefs(long prefP, int cfg) {
        // Reads the stored value for an integer key into a Java object. A zero handle, an absent
        // key and an unlisted key all give null, and an unlisted key also raises Log.assert_.
        // POWER_FTP comes back as its 16-bit value only, because no update time is stored for it.
        if (prefP == 0)
            return null;

        if (!CruxPrefs.contains(prefP, cfg)) { // CruxPrefs returns def for unset values so need to check explicitly first
            return null;
        }

        // Keys are raw integer constants rather than the BCompCfg enum. Each key must appear here
        // and in encodeToCruxPrefs with the same kind of value, or a stored value is read back as
        // the wrong kind.
        switch (cfg) {
        // Int8/uint8
            case CruxBoltCfgComp_.CruxBoltCfgComp.HEIGHT_CM:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_RESTING:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_ZONE_1_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_ZONE_2_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_ZONE_3_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_ZONE_4_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_MAX:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_BURN_RATE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_BURST_RATE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PHONE_BATTERY:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_COUNT:
            case CruxBoltCfgComp_.CruxBoltCfgComp.FIRST_DAY_OF_WEEK:
            case CruxBoltCfgComp_.CruxBoltCfgComp.GENDER:
            case CruxBoltCfgComp_.CruxBoltCfgComp.CLOUD_SERVER_TYPE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                // This group is read as an unsigned byte; encodeToCruxPrefs stores it with
                // put_int8.
                return CruxPrefs.get_uint8_def(prefP, cfg, 0);

            // LIFESTYLE is read the same way as the group above but with its own default argument.
            case CruxBoltCfgComp_.CruxBoltCfgComp.LIFESTYLE:
                return CruxPrefs.get_uint8_def(prefP, cfg, 65535);

            // Float4s
            case CruxBoltCfgComp_.CruxBoltCfgComp.SPD_ZONE_1_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.SPD_ZONE_2_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.SPD_ZONE_3_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.SPD_ZONE_4_CEIL:
                return CruxPrefs.get_float_def(prefP, cfg, 0.0f);

            // The latitude and longitude keys are read as floats like the speed zones, but with
            // their own default argument.
            case CruxBoltCfgComp_.CruxBoltCfgComp.LOCATION_LAT:
            case CruxBoltCfgComp_.CruxBoltCfgComp.LOCATION_LON:
                return CruxPrefs.get_float_def(prefP, cfg, Float.MAX_VALUE);

            // Int16/uint16
            case CruxBoltCfgComp_.CruxBoltCfgComp.WEIGHT_HG:
            case CruxBoltCfgComp_.CruxBoltCfgComp.POWER_FTP:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_1_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_2_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_3_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_4_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_5_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_6_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_7_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_DAILY_CALORIES:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_CALORIES:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_ACTIVE_TIME:
                return CruxPrefs.get_uint16_def(prefP, cfg, 0);

            // Int32/uint32
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_DAILY_STEPS:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_BIKE_DISTANCE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_RUN_DISTANCE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_SWIM_DISTANCE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.CLOUD_USER_ID:
                // The 0l default is a long literal, matching the Long that encodeToCruxPrefs
                // stores for this group.
                return CruxPrefs.get_uint32_def(prefP, cfg, 0l);

            // Bools
            case CruxBoltCfgComp_.CruxBoltCfgComp.MALE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_SPEED_DISTANCE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_ELEVATION:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_TEMPERATURE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_WEIGHT:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TODAYS_PLAN_WORLD_TOUR:
            case CruxBoltCfgComp_.CruxBoltCfgComp.AUTO_RIVAL_DATA_BROADCAST:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_TYRE_PRESSURE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.USER_PROFILES_ENABLED:
            case CruxBoltCfgComp_.CruxBoltCfgComp.LIVE_TRACK_ENABLED:
                return CruxPrefs.get_bool_def(prefP, cfg, false);

            // Special
            case CruxBoltCfgComp_.CruxBoltCfgComp.DOB: // YYYYMMDD
                // DOB, BOLT_TIME and LOCALE are stored as the same strings that go on the wire,
                // and they are parsed with the shared helpers. A stored string that fails to parse
                // therefore gives null.
                return BCfgPacketUtils.decodeTime_yyyyMMdd(CruxPrefs.clone_string(prefP, cfg));
            case CruxBoltCfgComp_.CruxBoltCfgComp.BOLT_TIME: // YYYYMMDDHHMMSS
                return BCfgPacketUtils.decodeTime_yyyyMMddHHmmss(CruxPrefs.clone_string(prefP, cfg));
            case CruxBoltCfgComp_.CruxBoltCfgComp.LOCALE: // LANGUAGE_COUNTRY
                return BCfgPacketUtils.decodeLocale(CruxPrefs.clone_string(prefP, cfg));

            case CruxBoltCfgComp_.CruxBoltCfgComp.TIME_FMT:
            case CruxBoltCfgComp_.CruxBoltCfgComp.CLOUD_ACCESS_TOKEN:
                // TIME_FMT and CLOUD_ACCESS_TOKEN are returned as the stored string with no
                // parsing.
                return CruxPrefs.clone_string(prefP, cfg);

            case CruxBoltCfgComp_.CruxBoltCfgComp.BOLT_TIME_INFO:
                // These bytes use the layout written by encodeBBoltTimeInfo in encodeToCruxPrefs,
                // in its BOLT_TIME_INFO case.
                final byte[] timeZoneInfoBytes = CruxPrefsUtils.getBytes(prefP, cfg);
                // If no byte array comes back there is nothing to decode, so null is returned
                // before a Decoder is built.
                if (timeZoneInfoBytes == null)
                    return null;
                return BCfgPacketUtils.decodeBBoltTimeInfo(new Decoder(timeZoneInfoBytes));

            case CruxBoltCfgComp_.CruxBoltCfgComp.BOLT_TIME_ZONE:
                // The zone is stored as its table index. An index with no table ID becomes null
                // through getTimeZone.
                return BCfgPacketUtils.getTimeZone(CruxPrefs.get_uint16_def(prefP, cfg, 0));

            case CruxBoltCfgComp_.CruxBoltCfgComp.AUTO_UPLOAD_MASK:
            case CruxBoltCfgComp_.CruxBoltCfgComp.CALIBRATION_RUN:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PAIRED_ELEMNT_CFG:
            case CruxBoltCfgComp_.CruxBoltCfgComp._247_WEEK_SUMMARY:
            case CruxBoltCfgComp_.CruxBoltCfgComp.LOCATION:
                // Opaque settings come back as the stored bytes with no interpretation.
                return CruxPrefsUtils.getBytes(prefP, cfg);
            default:
                // Unlisted keys raise Log.assert_ and return null, so a caller cannot tell them
                // apart from absent keys.
                Log.assert_("decodeFromCruxPrefs unexpected compCfg=" + cfg);
                return null;
        }
    }

    /**
     * Stores v under the integer key in the form that decodeFromCruxPrefs reads back. A zero
     * handle is ignored. v must have the Java type its group casts to, or a ClassCastException
     * escapes. Unlisted keys only raise Log.assert_ and store nothing.
     */
    public static void encodeToCruxPrefs(long prefP, int cfg, Object v) {
        if (prefP == 0)
            return;

        switch (cfg) {
        // Int8/uint8
            case CruxBoltCfgComp_.CruxBoltCfgComp.HEIGHT_CM:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_RESTING:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_ZONE_1_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_ZONE_2_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_ZONE_3_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_ZONE_4_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_MAX:
            case CruxBoltCfgComp_.CruxBoltCfgComp.LIFESTYLE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_BURN_RATE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.HR_BURST_RATE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PHONE_BATTERY:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_COUNT:
            case CruxBoltCfgComp_.CruxBoltCfgComp.FIRST_DAY_OF_WEEK:
            case CruxBoltCfgComp_.CruxBoltCfgComp.GENDER:
            case CruxBoltCfgComp_.CruxBoltCfgComp.CLOUD_SERVER_TYPE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                // LIFESTYLE belongs to this byte group here, while decodeFromCruxPrefs reads it in
                // a case of its own.
                CruxPrefs.put_int8(prefP, cfg, (Integer) v);
                break;

            // Float4s
            case CruxBoltCfgComp_.CruxBoltCfgComp.SPD_ZONE_1_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.SPD_ZONE_2_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.SPD_ZONE_3_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.SPD_ZONE_4_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.LOCATION_LAT:
            case CruxBoltCfgComp_.CruxBoltCfgComp.LOCATION_LON:
                CruxPrefs.put_float(prefP, cfg, (Float) v);
                break;

            // Int16/uint16
            case CruxBoltCfgComp_.CruxBoltCfgComp.WEIGHT_HG:
            case CruxBoltCfgComp_.CruxBoltCfgComp.POWER_FTP:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_1_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_2_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_3_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_4_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_5_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_6_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PWR_ZONE_7_CEIL:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_DAILY_CALORIES:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_CALORIES:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_ACTIVE_TIME:
                // POWER_FTP stores only its 16-bit value; the wire's optional update time is not
                // stored.
                CruxPrefs.put_int16(prefP, cfg, (Integer) v);
                break;

            // Int32/uint32
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_DAILY_STEPS:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_BIKE_DISTANCE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_RUN_DISTANCE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TARGET_WEEKLY_SWIM_DISTANCE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.CLOUD_USER_ID:
                // Long is required here, the same type that encodeReqRspV1 casts to for these
                // settings.
                CruxPrefs.put_uint32(prefP, cfg, (Long) v);
                break;

            // Bools
            case CruxBoltCfgComp_.CruxBoltCfgComp.MALE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_SPEED_DISTANCE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_ELEVATION:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_TEMPERATURE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_WEIGHT:
            case CruxBoltCfgComp_.CruxBoltCfgComp.TODAYS_PLAN_WORLD_TOUR:
            case CruxBoltCfgComp_.CruxBoltCfgComp.AUTO_RIVAL_DATA_BROADCAST:
            case CruxBoltCfgComp_.CruxBoltCfgComp.METRIC_TYRE_PRESSURE:
            case CruxBoltCfgComp_.CruxBoltCfgComp.USER_PROFILES_ENABLED:
            case CruxBoltCfgComp_.CruxBoltCfgComp.LIVE_TRACK_ENABLED:
                CruxPrefs.put_bool(prefP, cfg, (Boolean) v);
                break;

            // Special
            case CruxBoltCfgComp_.CruxBoltCfgComp.DOB: // YYYYMMDD
                // Date and locale are stored as their formatted strings, the same text the wire
                // carries, so decodeFromCruxPrefs can parse them with the same helpers.
                CruxPrefs.put_string(prefP, cfg, BCfgPacketUtils.encodeTime_yyyyMMdd((TimeInstant) v));
                break;
            case CruxBoltCfgComp_.CruxBoltCfgComp.LOCALE: // LANGUAGE_COUNTRY
                CruxPrefs.put_string(prefP, cfg, BCfgPacketUtils.encodeLocale((Locale) v));
                break;
            case CruxBoltCfgComp_.CruxBoltCfgComp.TIME_FMT:
            case CruxBoltCfgComp_.CruxBoltCfgComp.CLOUD_ACCESS_TOKEN:
                CruxPrefs.put_string(prefP, cfg, (String) v);
                break;
            case CruxBoltCfgComp_.CruxBoltCfgComp.BOLT_TIME: // YYYYMMDDHHMMSS
                CruxPrefs.put_string(prefP, cfg, BCfgPacketUtils.encodeTime_yyyyMMddHHmmss((TimeInstant) v));
                break;

            case CruxBoltCfgComp_.CruxBoltCfgComp.BOLT_TIME_INFO:
                // Serializes through the wire layout into a fresh Encoder so that
                // decodeFromCruxPrefs can read the bytes back with decodeBBoltTimeInfo. A zone
                // missing from the table is stored under its fallback index.
                Encoder encoder = new Encoder();
                BCfgPacketUtils.encodeBBoltTimeInfo(encoder, ((BoltCfg.BBoltTimeInfo) v));
                final byte[] bytes = encoder.toByteArray();
                CruxPrefsUtils.putBytes(prefP, cfg, bytes);
                break;
                
            case CruxBoltCfgComp_.CruxBoltCfgComp.BOLT_TIME_ZONE:
                // Stored as the table index. getTimeZoneIndex always returns one, using its
                // fallbacks for zones not in the table.
                CruxPrefs.put_int16(prefP, cfg, BCfgPacketUtils.getTimeZoneIndex((TimeZone) v));
                break;

            case CruxBoltCfgComp_.CruxBoltCfgComp.AUTO_UPLOAD_MASK:
            case CruxBoltCfgComp_.CruxBoltCfgComp.CALIBRATION_RUN:
            case CruxBoltCfgComp_.CruxBoltCfgComp.PAIRED_ELEMNT_CFG:
            case CruxBoltCfgComp_.CruxBoltCfgComp._247_WEEK_SUMMARY:
            case CruxBoltCfgComp_.CruxBoltCfgComp.LOCATION:
                // Opaque settings are stored as the given bytes without interpretation.
                CruxPrefsUtils.putBytes(prefP, cfg, (byte[]) v);
                break;
            default:
                // An unlisted key stores nothing and only raises Log.assert_.
                Log.assert_("encodeToCruxPrefs unexpected compCfg=" + cfg);
                break;
        }
    }

}
