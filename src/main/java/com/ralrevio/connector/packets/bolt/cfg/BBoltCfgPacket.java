/*
 * Converts one Bolt configuration item between three forms: a packet holding the item and its
 * value, the byte layout used on the config channel, and an entry in a native prefs store reached
 * through a long handle. decodeReqRsp_V1 reads an item code and then an optional value to build a
 * packet, and encodeReqRsp_V1 writes the reverse layout. decodeFromCruxPrefs and encodeToCruxPrefs
 * read and write the same kinds of item in the prefs store. Those two methods use the
 * CruxBoltCfgBolt int constants as keys, not the BoltCfg.BBoltCfg enum, and several names differ
 * between the two sets. Every method switches on the item and groups items by storage type (uint8,
 * bool, uint16, time, float, string, raw bytes, uint16 list). The value travels as an Object whose
 * runtime type (Integer, Boolean, Float, String, byte[], TimeInstant, TimePeriod, List) follows
 * that group, so a new item has to land in the same group in each switch that handles it.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.utility.CruxPrefsUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgBolt_;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCharConfigOpcodes;
import com.ralrevio.cruxjni.crux.utility.CruxPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * get/set any configuration item.
 */
public class BBoltCfgPacket extends BCfgPacket {
	private static final String TAG = "BBoltCfgPacket";

	// Parsed result
	private final BoltCfg.BBoltCfg cfgType;

	/**
	 * Decoded value, typed by the group cfgType falls in. It is null when nothing followed the
	 * item code, or when the item has no case in decodeReqRsp_V1.
	 */
	private final Object value;

	/**
	 * Private, so instances come only from decodeReqRsp_V1. Every instance carries the
	 * BBoltCfgPacketV1 packet type.
	 */
	private BBoltCfgPacket(BoltCfg.BBoltCfg cfgType, Object value) {
		super(PacketType.BBoltCfgPacketV1);
		this.cfgType = cfgType;
		this.value = value;
	}

	public BoltCfg.BBoltCfg getCfgType() {
		return cfgType;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return "BBoltCfgPacket [" + cfgType + " " + value + "]";
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unchecked")
	public static Object decodeFromCruxPrefs(long prefs, int boltCfg) {
		// Reads one item from the prefs store at handle prefs. A zero handle, an absent key, a key
		// with no case below, or any exception each give null, so a caller cannot tell a missing
		// item from a failed read. The key is a CruxBoltCfgBolt constant; for example, the profile
		// name is CFG_PROFILE_NAME here but PROFILE_NAME in the wire methods.
		if (prefs == 0) {
			return null;
		}
		try {
			// The presence check comes before the typed getters, so an absent key yields null
			// rather than whatever those getters return with their 0 or false default arguments.
			if (!CruxPrefs.contains(prefs, boltCfg)) {
				return null;
			}
			switch (boltCfg) {
			
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BACKLIGHT:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLT_BATTERY:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.LED_MODE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_SHUTDOWN_DURATION:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.LED_MODE_OVERRIDE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.ZOOM_MIN_LEVEL:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.FIRST_RUN_STATE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_LAP_MODE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BACKLIGHT_DURATION_SEC:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.UPGRADE_STATE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.UPGRADE_DOWNLOAD_PERCENT:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.USER_OUTDOOR_MODE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.WIFI_NW_COUNT:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.THEME_TINT_COLOR:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.GPS_OVERRIDE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.APP_PROFILE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.RUNNING_MODE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLT_BATTERY_STATUS:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.PMS_SESSION_INDEX:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BODY_POSITION:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.UPGRADE_STATE_ROM:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.LOG_LEVEL:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORKOUT_PAGE_COLOR_MODE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUTTON_SQUEEZE_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SUPERSAPIENS_STATE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BACKLIGHT_BRIGHTNESS_PERCENT:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.VOLUME:
				// Single-byte unsigned items. This key set matches the one encodeToCruxPrefs
				// writes with put_int8.
				return CruxPrefs.get_uint8_def(prefs, boltCfg, 0);
				
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_UPLOAD_ENABLED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.TOP_LED_WORKOUT:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.TOP_LED_NOTIF:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.TOP_LED_NAV:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUZZ_WORKOUT:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUZZ_NOTIF:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUZZ_NAV:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUZZ_MARIO:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.ALERT_PHONE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.ALERT_MSG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.ALERT_EMAIL:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.MUTE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.KICKR_MODE_OVERRIDE_ALLOWED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.FOLLOW_WITH_HEADING:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_ENABLED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_AUTO_PAGE_CHANGE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_NOTIF_ON_OTHER_PAGES:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_LEDS:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_MUTED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.INCLUDE_ZERO_IN_AVG_CADENCE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLANS_NOTIF_ON_OTHER_PAGES:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLANS_BUZZER:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLANS_LEDS:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_DURING_PLAN:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLAN_AUTO_LAP_ON_INTERVAL:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.INCLUDE_ZERO_IN_AVG_POWER:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_UPDATE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.ENABLE_OPTICAL_HR:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_INTERVAL_ENABLED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_REROUTE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.GPS_POS_ASSIST_VALID:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLTAPP_WSM_ENABLED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.GPS_POS_ASSIST_DATA_REQ:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.DISPLAY_CFG_HIDE_TITLES:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORK_REST_AUTO_LAP_ON_INTERVAL:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.CUSTOM_ALERTS_ENABLED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.CUSTOM_ALERTS_PLANNED_WORKOUT_ENABLED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SUPERSAPIENS_ALLOWED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.ACTIVITY_FEEDBACK_ENABLED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.LAUNCH_READY_TO_RIDE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.MAP_UPGRADE_REQUIRED:
				// Boolean items, read with false as the default argument and returned boxed.
				return CruxPrefs.get_bool_def(prefs, boltCfg, false);
				
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_PAUSE_SPEED:
				// AUTO_PAUSE_SPEED is the only float item in the store.
				return CruxPrefs.get_float_def(prefs, boltCfg, 0f);
				
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLTAPP_VERSION:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.CFG_PROFILE_NAME:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SERIAL_NUMBER:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SPECIALIZED_AUTH_KEY:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SPECIALIZED_STAGING_URL:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.RELEASE_CHANNEL:				
				// String items are returned as a Java String produced by clone_string.
				return CruxPrefs.clone_string(prefs, boltCfg);
				
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_LAP_DISTANCE_M:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_LAP_DURATION_SEC:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORKOUT_TYPE:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.CURRENT_CFG_PROFILE_ID:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.POOL_LENGTH_CM:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.NEXT_CFG_PROFILE_ID:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.RACE_LENGTH_M:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.TRACK_LENGTH_M:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_SCHEDULE_START_TIME_MIN:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_SCHEDULE_END_TIME_MIN:
				// Two-byte unsigned items, such as distances, lengths, profile ids and schedule
				// minutes, all share get_uint16_def.
				return CruxPrefs.get_uint16_def(prefs, boltCfg, 0);
				
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_END_TIME:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.LAST_INTERACTION_TIME_SEC:
				// Stored as a 32-bit count of seconds since the TimeInstant reference and wrapped
				// back into a TimeInstant. encodeToCruxPrefs stores asSecondsSinceRef for these
				// same keys, so the two methods round-trip.
				return TimeInstant.fromSecondsSinceRef(CruxPrefs.get_uint32_def(prefs, boltCfg, 0));
				
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_INTERVAL:
				// The interval is stored as a plain seconds count and returned as a TimePeriod;
				// encodeToCruxPrefs stores asSeconds.
				return TimePeriod.fromSeconds(CruxPrefs.get_uint32_def(prefs, boltCfg, 0));
				
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.PAGE_DEFN:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.CFG_DISPLAY_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.WATCHFACE_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SOUNDS_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.VIBRATIONS_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.RADAR_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.PMS_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt._247_MASK:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.ENABLED_CLM_TYPES:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORK_REST_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLAN_SYNC_STATUS:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.RACE_RUNNING_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.LEDS_MASK:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.ROUTE_SYNC_STATUS:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.SYNC_REQ_MASK:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.CLIMB_CFG:
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.CONNECTION_INFO:
				// Structured blobs are handed back as raw byte arrays. Their inner layout is left
				// to whoever consumes them.
				return CruxPrefsUtils.getBytes(prefs, boltCfg);
				
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.CFG_PROFILE_IDS: {
				// Copying into an ArrayList gives callers a List, the type encodeToCruxPrefs casts
				// to. If the helper returns null, the method returns null.
				Collection<Integer> uint16List = CruxPrefsUtils.getUint16List(prefs, boltCfg);
				return uint16List != null ? new ArrayList<Integer>(uint16List) : null;
			}
			
			case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORKOUT_PROFILE_CLOUD_ID:
				// A 32-bit id that is returned as a plain number, with no time wrapper.
				return CruxPrefs.get_uint32_def(prefs, boltCfg, 0);

			default:
				// A key that passed the contains check but has no case here is logged and yields
				// null.
				Log.w(TAG, "decodeFromCruxPrefs unexpected boltCfg=" + boltCfg);
				return null;
			}

		} catch (Exception e) {
			// Any exception raised by the prefs calls or helpers is logged and turned into null,
			// never rethrown.
			Log.e(TAG, "decodeFromCruxPrefs Exception", e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads from the decoder's current position, so any opcode byte must already be consumed, and
	 * the first byte read is the item code. For example, the code of BACKLIGHT_DURATION_SEC
	 * followed by a byte 10 gives a packet with value 10. An unknown code, or any exception from
	 * the decoder, gives null.
	 */
	public static BBoltCfgPacket decodeReqRsp_V1(Decoder decoder) {
		try {
			int code = decoder.uint8();
			BoltCfg.BBoltCfg boltCfg = BoltCfg.BBoltCfg.fromCode(code);
			if (boltCfg == null) {
				// fromCode returns null for codes that the enum does not define; such a message is
				// dropped.
				Log.e(TAG, "decodeReqRsp_V1 failed to decode boltCfgCode", Integer.valueOf(code));
				return null;
			}

			// A code with nothing after it becomes a packet with a null value. This is the same
			// two-field shape that encodeReqRsp_V1 emits when its value is null.
			if (decoder.remaining() <= 0) {
				return new BBoltCfgPacket(boltCfg, null);
			}
			
			Object value;

			switch (boltCfg) {

			// ////////////////////////////////////////////////////////////////////////////////////////////////////////
			// uint8_t
			// ////////////////////////////////////////////////////////////////////////////////////////////////////////

			case AUTO_LAP_MODE:
			case UPGRADE_DOWNLOAD_PERCENT:
			case BOLT_BATTERY:
			case BOLT_BATTERY_STATUS:
			case BACKLIGHT_DURATION_SEC:
			case BACKLIGHT_BRIGHTNESS_PERCENT:
			case ZOOM_MIN_LEVEL:
			case WIFI_NW_COUNT:
			case USER_OUTDOOR_MODE:
			case AUTO_SHUTDOWN_DURATION:
			case LED_MODE:
			case LED_MODE_OVERRIDE:
			case THEME_COLOR:
			case BACKLIGHT:
			case UPGRADE_STATE:
			case UPGRADE_STATE_ROM:
			case GPS_OVERRIDE:
			case APP_PROFILE:
			case LOG_LEVEL:
			case RUNNING_MODE:
			case FIRST_RUN_STATE:
			case PMS_SESSION_INDEX:
			case BODY_POSITION:
			case WORKOUT_PAGE_COLOR_MODE:
			case BUTTON_SQUEEZE_CONFIG:
			case SUPERSAPIENS_STATE:
			case VOLUME:
				// One unsigned byte, boxed to an Integer.
				value = decoder.uint8();
				break;

			// ////////////////////////////////////////////////////////////////////////////////////////////////////////
			// bool (1 byte)
			// ////////////////////////////////////////////////////////////////////////////////////////////////////////

			case SEGMENTS_ENABLED:
			case SEGMENTS_AUTO_PAGE_CHANGE:
			case SEGMENTS_NOTIF_ON_OTHER_PAGES:
			case SEGMENTS_COMMANDEER_LEDS:
			case SEGMENTS_MUTED:
			case KICKR_MODE_OVERRIDE_ALLOWED:
			case AUTO_UPLOAD_ENABLED:
			case FLASH_NOTIF_EVENTS:
			case FLASH_WORKOUT_EVENTS:
			case FLASH_ROUTE_EVENTS:
			case BUZZ_NOTIF_EVENTS:
			case BUZZ_WORKOUT_EVENTS:
			case BUZZ_ROUTE_EVENTS:
			case BUZZ_MARIO:
			case FOLLOW_WITH_HEADING:
			case ALERT_PHONE_CALL:
			case ALERT_PHONE_MSG:
			case ALERT_PHONE_EMAIL:
			case MUTE:
			case AUTO_UPDATE:
			case INCLUDE_ZERO_IN_AVG_CADENCE:
			case INCLUDE_ZERO_IN_AVG_POWER:
			case PLANS_NOTIF_ON_OTHER_PAGES:
			case BUZZ_PLAN_EVENTS:
			case PLANS_COMMANDEER_LEDS:
			case PLAN_AUTO_LAP_ON_INTERVAL:
			case SEGMENTS_DURING_PLAN:
			case ENABLE_OPTICAL_HR:
			case AUTO_REROUTE:
			case AUTO_SET_ENABLED:
			case GPS_POS_ASSIST_VALID:
			case GPS_POS_ASSIST_DATA_REQ:
			case BOLTAPP_WSM_MULTISPORT_ENABLED:
			case DISPLAY_CFG_HIDE_TITLES:
			case WORK_REST_AUTO_LAP_ON_INTERVAL:
			case CUSTOM_ALERTS_ENABLED:
			case CUSTOM_ALERTS_DURING_PLAN:
			case SUPERSAPIENS_ALLOWED:
			case ACTIVITY_FEEDBACK_ENABLED:
			case MAP_UPGRADE_REQUIRED:
			case LAUNCH_READY_TO_RIDE:
			case AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
				// One byte read as a Boolean.
				value = decoder.bool();
				break;

			// ////////////////////////////////////////////////////////////////////////////////////////////////////////
			// uint16_t
			// ////////////////////////////////////////////////////////////////////////////////////////////////////////
			
			case AUTO_LAP_DIST:
			case AUTO_LAP_TIME:
			case WORKOUT_TYPE:
			case PROFILE_ID:
			case PROFILE_ID_NEXT:
			case POOL_LENGTH_CM:
			case RACE_LENGTH:
			case TRACK_LENGTH:
			case SCHEDULED_DND_START_TIME_MIN:
			case SCHEDULED_DND_END_TIME_MIN:
				// Two bytes read as an unsigned 16-bit value, so the whole message is the code
				// plus two bytes.
				value = decoder.uint16();
				break;

			// ////////////////////////////////////////////////////////////////////////////////////////////////////////
			// time and uint32_t
			// ////////////////////////////////////////////////////////////////////////////////////////////////////////

			case DND_END_TIME:
			case LAST_INTERACTION_TIME_SEC:
				// A 32-bit seconds field decoded straight into a TimeInstant.
				value = decoder.timeInstantSec32();
				break;
			
			case DND_INTERVAL:
				// On the wire the interval is a 24-bit seconds field. The prefs store uses 32 bits
				// for the same item.
				value = decoder.timePeriodSec24();
				break;
				
			case WORKOUT_PROFILE_CLOUD_ID:
				// Four bytes read as an unsigned 32-bit value.
				value = decoder.uint32();
				break;

			// ////////////////////////////////////////////////////////////////////////////////////////////////////////
			// float
			// ////////////////////////////////////////////////////////////////////////////////////////////////////////

			case AUTO_PAUSE_SPEED:
				// Boxed explicitly so the Object field holds a Float.
				value = Float.valueOf(decoder.float4());
				break;

			// ////////////////////////////////////////////////////////////////////////////////////////////////////////
			// string w/ len prefix
			// ////////////////////////////////////////////////////////////////////////////////////////////////////////

			case SERIAL_NUMBER:
			case PROFILE_NAME:
			
			case BOLTAPP_VERSION:
			case SPECIALIZED_STAGING_URL:
			case SPECIALIZED_AUTH_KEY:
			case RELEASE_CHANNEL:
				// A string that carries its own length prefix, so it does not need to be the last
				// field.
				value = decoder.stringWithLen();
				break;

			// ////////////////////////////////////////////////////////////////////////////////////////////////////////
			// raw bytes
			// ////////////////////////////////////////////////////////////////////////////////////////////////////////

			case PAGE_DEFN:
			case DISPLAY_CFG:
			case CLIMB_CFG:
			case CONNECTION_INFO:
			case WATCHFACE_CFG:
			case RADAR_CFG:
			case PMS_CFG:
			case ENABLED_CLM_TYPES:
			case ALERTS_MASK:
			case LEDS_MASK:
			case VIBRATIONS_MASK:
			case DND_MASK:
			case _247_MASK:
			case WORK_REST_CFG:
			case PLAN_SYNC_STATUS:
			case ROUTE_SYNC_STATUS:
			case RACE_RUNNING_CFG:
			case SYNC_REQ_MASK:
				// Takes every byte that remains, so these items have no length prefix and must end
				// the message. For example, 12 bytes after the code become a 12-byte array.
				value = decoder.bytes(decoder.remaining());
				break;

				// ////////////////////////////////////////////////////////////////////////////////////////////////////////
				// LIST<uint16_t> w/ len prefix
				// ////////////////////////////////////////////////////////////////////////////////////////////////////////
				
			case PROFILE_IDS:
				// Length-prefixed list of uint16 values, copied into a mutable ArrayList.
				value = new ArrayList<>(decoder.uint16_listWithLen());
				break;
				
			default:
				// Known enum items without a case here still produce a packet; only their value is
				// null, and any remaining bytes are left unread.
				value = null;
			}
			
			return new BBoltCfgPacket(boltCfg, value);

		} catch (Exception e) {
			// Any decoding exception is logged and the message yields null.
			Log.e(TAG, "decodeReqRsp_V1 Exception", e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the wire form of one item. It writes the BOLT opcode, the item code, and then the
	 * value in the same width that decodeReqRsp_V1 reads. value must have the Java type of its
	 * group, otherwise a cast below throws ClassCastException, and nothing here catches it. The
	 * unchecked cast is the List<Integer> cast for PROFILE_IDS.
	 */
	@SuppressWarnings("unchecked")
	public static byte[] encodeReqRsp_V1(BoltCfg.BBoltCfg boltCfg, Object value) {
		// Layout is [BOLT opcode][item code][value]. For example, AUTO_LAP_MODE with Integer 3 gives
		// three bytes: BOLT, code, 3. A uint16 item gives four bytes.
		Encoder encoder = new Encoder();

		encoder.uint8(CruxBoltCharConfigOpcodes.BOLT);
		encoder.uint8(boltCfg.getCode());

		// With a null value only the two header bytes are sent. decodeReqRsp_V1 reads that back as
		// a packet with a null value.
		if (value == null) {
			return encoder.toByteArray();
		}
		
		switch (boltCfg) {

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// uint8_t
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////

		case AUTO_LAP_MODE:
		case UPGRADE_DOWNLOAD_PERCENT:
		case BOLT_BATTERY:
		case BOLT_BATTERY_STATUS:
		case BACKLIGHT_DURATION_SEC:
		case BACKLIGHT_BRIGHTNESS_PERCENT:
		case ZOOM_MIN_LEVEL:
		case WIFI_NW_COUNT:
		case USER_OUTDOOR_MODE:
		case AUTO_SHUTDOWN_DURATION:
		case LED_MODE:
		case LED_MODE_OVERRIDE:
		case THEME_COLOR:
		case BACKLIGHT:
		case UPGRADE_STATE:
		case UPGRADE_STATE_ROM:
		case GPS_OVERRIDE:
		case APP_PROFILE:
		case LOG_LEVEL:
		case RUNNING_MODE:
		case FIRST_RUN_STATE:
		case PMS_SESSION_INDEX:
		case BODY_POSITION:
		case WORKOUT_PAGE_COLOR_MODE:
		case BUTTON_SQUEEZE_CONFIG:
		case SUPERSAPIENS_STATE:
		case VOLUME:
			// uint8 items expect an Integer.
			encoder.uint8(((Integer) value).intValue());
			break;

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// bool (1 byte)
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////

		case SEGMENTS_ENABLED:
		case SEGMENTS_AUTO_PAGE_CHANGE:
		case SEGMENTS_NOTIF_ON_OTHER_PAGES:
		case SEGMENTS_COMMANDEER_LEDS:
		case SEGMENTS_MUTED:
		case KICKR_MODE_OVERRIDE_ALLOWED:
		case AUTO_UPLOAD_ENABLED:
		case FLASH_NOTIF_EVENTS:
		case FLASH_WORKOUT_EVENTS:
		case FLASH_ROUTE_EVENTS:
		case BUZZ_NOTIF_EVENTS:
		case BUZZ_WORKOUT_EVENTS:
		case BUZZ_ROUTE_EVENTS:
		case BUZZ_MARIO:
		case FOLLOW_WITH_HEADING:
		case ALERT_PHONE_CALL:
		case ALERT_PHONE_MSG:
		case ALERT_PHONE_EMAIL:
		case MUTE:
		case AUTO_UPDATE:
		case INCLUDE_ZERO_IN_AVG_CADENCE:
		case INCLUDE_ZERO_IN_AVG_POWER:
		case PLANS_NOTIF_ON_OTHER_PAGES:
		case BUZZ_PLAN_EVENTS:
		case PLANS_COMMANDEER_LEDS:
		case PLAN_AUTO_LAP_ON_INTERVAL:
		case SEGMENTS_DURING_PLAN:
		case ENABLE_OPTICAL_HR:
		case AUTO_REROUTE:
		case AUTO_SET_ENABLED:
		case GPS_POS_ASSIST_VALID:
		case GPS_POS_ASSIST_DATA_REQ:
		case BOLTAPP_WSM_MULTISPORT_ENABLED:
		case DISPLAY_CFG_HIDE_TITLES:
		case WORK_REST_AUTO_LAP_ON_INTERVAL:
		case CUSTOM_ALERTS_ENABLED:
		case CUSTOM_ALERTS_DURING_PLAN:
		case SUPERSAPIENS_ALLOWED:
		case ACTIVITY_FEEDBACK_ENABLED:
		case MAP_UPGRADE_REQUIRED:
		case LAUNCH_READY_TO_RIDE:
		case AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
			// bool items expect a Boolean and take one byte.
			encoder.bool(((Boolean) value).booleanValue());
			break;

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// uint16_t
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////

		case AUTO_LAP_DIST:
		case AUTO_LAP_TIME:
		case WORKOUT_TYPE:
		case PROFILE_ID_NEXT:
		case POOL_LENGTH_CM:
		case RACE_LENGTH:
		case TRACK_LENGTH:
		case SCHEDULED_DND_START_TIME_MIN:
		case SCHEDULED_DND_END_TIME_MIN:
			// uint16 items expect an Integer. PROFILE_ID is left out of this group and handled
			// below.
			encoder.uint16(((Integer) value).intValue());
			break;
			
		// A negative profile id cannot be sent as a uint16, so it is logged and replaced by
		// 0xFFFF, the largest uint16. For example, -1 is sent as 0xFFFF, and 7 is sent unchanged.
		case PROFILE_ID: {
			int profileId = ((Integer) value).intValue();
			if (profileId >= 0) {
				encoder.uint16(profileId);
			} else {
				Log.w(TAG, "encodeReqRsp_V1 cannot send negative profileId", profileId);
				encoder.uint16(0xFFFF);
			}
			break;
		}	
			

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// time and uint32_t
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////

		case DND_END_TIME:
		case LAST_INTERACTION_TIME_SEC:
			// Expects a TimeInstant and writes it as 32-bit seconds.
			encoder.timeInstantSec32((TimeInstant) value);
			break;
		
		case DND_INTERVAL:
			// Expects a TimePeriod and writes it as 24-bit seconds, matching timePeriodSec24 on
			// the decode side.
			encoder.timePeriodSec24((TimePeriod) value);
			break;
			
		case WORKOUT_PROFILE_CLOUD_ID:
			// Expects an Integer, which is unboxed to an int for the uint32 write.
			encoder.uint32((Integer) value);
			break;

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// float
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////

		case AUTO_PAUSE_SPEED:
			// Expects a Float, written in four bytes.
			encoder.float4((Float) value);
			break;

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// string w/ len prefix
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////

		case SERIAL_NUMBER:
		case PROFILE_NAME:
		case BOLTAPP_VERSION:
		case SPECIALIZED_STAGING_URL:
		case SPECIALIZED_AUTH_KEY:
		case RELEASE_CHANNEL:
			// Expects a String and writes it with its length prefix.
			encoder.stringWithLen((String) value);
			break;
			
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// raw bytes
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////

		case PAGE_DEFN:
		case DISPLAY_CFG:
		case CLIMB_CFG:
		case CONNECTION_INFO:
		case WATCHFACE_CFG:
		case RADAR_CFG:
		case PMS_CFG:
		case ENABLED_CLM_TYPES:
		case ALERTS_MASK:
		case LEDS_MASK:
		case VIBRATIONS_MASK:
		case DND_MASK:
		case _247_MASK:
		case WORK_REST_CFG:
		case PLAN_SYNC_STATUS:
		case ROUTE_SYNC_STATUS:
		case RACE_RUNNING_CFG:
		case SYNC_REQ_MASK:
			// Expects a byte[] and writes it with no length prefix. This only works because the
			// decoder treats everything after the code as the array.
			encoder.bytes((byte[]) value);
			break;

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LIST<uint16_t> w/ len prefix
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
			
		case PROFILE_IDS:
			// Expects a List<Integer> and writes it with a length prefix.
			encoder.uint16_listWithLen((List<Integer>) value);
			break;

		default:
			// Items with no case here send only the header, the same bytes a null value would
			// give.
			break;
		}

		return encoder.toByteArray();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unchecked")
	public static void encodeToCruxPrefs(long prefs, int boltCfg, Object value) {
		// Writes one item into the prefs store at handle prefs, and does nothing when the handle
		// is zero. Unlike decodeFromCruxPrefs there is no try/catch, so a value of the wrong Java
		// type throws ClassCastException to the caller. Keys must be CruxBoltCfgBolt constants.
		if (prefs == 0) {
			return;
		}
		switch (boltCfg) {
		
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BACKLIGHT:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLT_BATTERY:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.LED_MODE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_SHUTDOWN_DURATION:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.LED_MODE_OVERRIDE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.ZOOM_MIN_LEVEL:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.FIRST_RUN_STATE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_LAP_MODE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BACKLIGHT_DURATION_SEC:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.UPGRADE_STATE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.UPGRADE_DOWNLOAD_PERCENT:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.USER_OUTDOOR_MODE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.WIFI_NW_COUNT:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.THEME_TINT_COLOR:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.GPS_OVERRIDE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.APP_PROFILE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.RUNNING_MODE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLT_BATTERY_STATUS:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.PMS_SESSION_INDEX:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BODY_POSITION:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.UPGRADE_STATE_ROM:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.LOG_LEVEL:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORKOUT_PAGE_COLOR_MODE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUTTON_SQUEEZE_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SUPERSAPIENS_STATE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BACKLIGHT_BRIGHTNESS_PERCENT:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.VOLUME:
			// Same key set as the uint8 group in decodeFromCruxPrefs. value must be an Integer.
			CruxPrefs.put_int8(prefs, boltCfg, (Integer) value);
			break;
			
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_UPLOAD_ENABLED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.TOP_LED_WORKOUT:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.TOP_LED_NOTIF:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.TOP_LED_NAV:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUZZ_WORKOUT:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUZZ_NOTIF:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUZZ_NAV:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BUZZ_MARIO:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.ALERT_PHONE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.ALERT_MSG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.ALERT_EMAIL:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.MUTE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.KICKR_MODE_OVERRIDE_ALLOWED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.FOLLOW_WITH_HEADING:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_ENABLED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_AUTO_PAGE_CHANGE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_NOTIF_ON_OTHER_PAGES:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_LEDS:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_MUTED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.INCLUDE_ZERO_IN_AVG_CADENCE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLANS_NOTIF_ON_OTHER_PAGES:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLANS_BUZZER:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLANS_LEDS:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SEGMENTS_DURING_PLAN:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLAN_AUTO_LAP_ON_INTERVAL:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.INCLUDE_ZERO_IN_AVG_POWER:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_UPDATE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.ENABLE_OPTICAL_HR:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_INTERVAL_ENABLED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_REROUTE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.GPS_POS_ASSIST_VALID:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLTAPP_WSM_ENABLED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.GPS_POS_ASSIST_DATA_REQ:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.DISPLAY_CFG_HIDE_TITLES:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORK_REST_AUTO_LAP_ON_INTERVAL:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.CUSTOM_ALERTS_ENABLED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.CUSTOM_ALERTS_PLANNED_WORKOUT_ENABLED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SUPERSAPIENS_ALLOWED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.ACTIVITY_FEEDBACK_ENABLED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.LAUNCH_READY_TO_RIDE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.MAP_UPGRADE_REQUIRED:
			// value must be a Boolean.
			CruxPrefs.put_bool(prefs, boltCfg, (Boolean) value);
			break;
			
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_PAUSE_SPEED:
			// value must be a Float.
			CruxPrefs.put_float(prefs, boltCfg, (Float) value);
			break;
			
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLTAPP_VERSION:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.CFG_PROFILE_NAME:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SERIAL_NUMBER:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SPECIALIZED_AUTH_KEY:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SPECIALIZED_STAGING_URL:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.RELEASE_CHANNEL:
			// value must be a String.
			CruxPrefs.put_string(prefs, boltCfg, (String) value);
			break;

		case CruxBoltCfgBolt_.CruxBoltCfgBolt.PAGE_DEFN:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.CFG_DISPLAY_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.WATCHFACE_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SOUNDS_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.VIBRATIONS_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.RADAR_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.PMS_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt._247_MASK:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.ENABLED_CLM_TYPES:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORK_REST_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.PLAN_SYNC_STATUS:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.RACE_RUNNING_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.LEDS_MASK:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.ROUTE_SYNC_STATUS:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.SYNC_REQ_MASK:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.CLIMB_CFG:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.CONNECTION_INFO:
			// value must be a byte[], which decodeFromCruxPrefs returns through
			// CruxPrefsUtils.getBytes.
			CruxPrefsUtils.putBytes(prefs, boltCfg, (byte[]) value);
			break;
			
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_LAP_DISTANCE_M:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.AUTO_LAP_DURATION_SEC:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORKOUT_TYPE:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.CURRENT_CFG_PROFILE_ID:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.POOL_LENGTH_CM:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.NEXT_CFG_PROFILE_ID:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.RACE_LENGTH_M:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.TRACK_LENGTH_M:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_SCHEDULE_START_TIME_MIN:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_SCHEDULE_END_TIME_MIN:
			// Same key set as the uint16 group in decodeFromCruxPrefs. value must be an Integer.
			CruxPrefs.put_int16(prefs, boltCfg, (Integer) value);
			break;
			
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_END_TIME:
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.LAST_INTERACTION_TIME_SEC: {
			// The TimeInstant is reduced to seconds since its reference and widened to long for
			// the uint32 put.
			long value32 = (long) ((TimeInstant) value).asSecondsSinceRef();
			CruxPrefs.put_uint32(prefs, boltCfg, value32);
			break;
		}
		
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.DND_INTERVAL: {
			// The TimePeriod is stored as whole seconds, the number decodeFromCruxPrefs passes
			// back to TimePeriod.fromSeconds.
			long value32 = (long) ((TimePeriod) value).asSeconds();
			CruxPrefs.put_uint32(prefs, boltCfg, value32);
			break;
		}
		
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.CFG_PROFILE_IDS: {
			// value must be a List. Out-of-range ids are dropped, not clamped: [3, -1, 70000]
			// stores [3].
			List<Integer> temp = (List<Integer>) value;
			List<Integer> put = new ArrayList<>();
			// keep only values that fit in a uint16
			for (Integer v : temp) {
				if (v >= 0 && v <= 0xFFFF) {
					put.add(v);
				}
			}
			CruxPrefsUtils.putUint16List(prefs, boltCfg, put);
			break;
		}
		
		case CruxBoltCfgBolt_.CruxBoltCfgBolt.WORKOUT_PROFILE_CLOUD_ID:
			// Written with put_int32, while decodeFromCruxPrefs reads the key with get_uint32_def.
			CruxPrefs.put_int32(prefs, boltCfg, (Integer) value);
			break;

		default:
			// Unknown keys raise an assert log and write nothing.
			Log.assert_("encodeToCruxPrefs unexpected boltCfg=" + boltCfg);
			return;
		}
	}
}
