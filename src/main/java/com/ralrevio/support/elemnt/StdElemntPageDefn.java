/*
 * Identifies a page on an Elemnt by a page type and a page id, and converts that pair to and from
 * bytes. encode writes format 0 followed by two uint16 fields (type, then id), and decode reads
 * them back in the same order, returning null instead of throwing when reading fails. equals and
 * hashCode let definitions serve as map keys or set members. The nested StdElemntPageType class
 * holds the page-type integers, their log names, and a source-only annotation that marks int
 * parameters as page types.
 */
package com.ralrevio.support.elemnt;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The page type and ID information needed to be able to instantiate a page on an Elemnt.
 */
public class StdElemntPageDefn {

    /**
     * Used for decode error logs. It matches the prefix printed by toString rather than the class
     * name.
     */
    private static final String TAG = "BPageDefn";

    /**
     * Both fields are final, so a definition never changes after construction and is safe to use
     * as a hash key.
     */
    private final int pageType;
    private final int pageId;

    /**
     * No range check is made here. Values are only constrained by the uint16 fields when encoded.
     */
    public StdElemntPageDefn(int pageType, int pageId) {
        this.pageType = pageType;
        this.pageId = pageId;
    }

    /**
     * Produces the byte layout that decode expects: format marker, page type, page id.
     */
    public byte[] encode() {
        Encoder encoder = new Encoder();
        // Format 0 must match the format(0) call in decode, or the two sides disagree on the
        // layout.
        encoder.format(0);
        // Type is written before id. Swapping the order breaks round-tripping with decode.
        encoder.uint16(pageType);
        encoder.uint16(pageId);
        return encoder.toByteArray();
    }

    /**
     * Two definitions are equal only when both the type and the id match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // StdElemntPageDefn even with the same numbers.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        StdElemntPageDefn that = (StdElemntPageDefn) obj;

        return (pageType == that.pageType) && (pageId == that.pageId);
    }

    @Override
    public int hashCode() {
        // Combines both fields consistently with equals. For example, type 23 and id 5 give 31 ×
        // 23 + 5 = 718.
        return 31 * pageType + pageId;
    }

    public int getPageId() {
        return pageId;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Prints the raw numbers, not the name from StdElemntPageType.toString.
     */
    @Override
    public String toString() {
        return "BPageDefn [" + pageType + " " + pageId + "]";
    }

    /**
     * Reads the fields in the order encode writes them and advances the decoder past them. Returns
     * null on any exception, so callers must handle null when bytes are short or malformed.
     */
    public static @Nullable
    StdElemntPageDefn decode(Decoder decoder) {
        try {
            // Reads the format marker written by encode before the two fields.
            decoder.format(0);

            int pageType = decoder.uint16();
            int pageId = decoder.uint16();

            return new StdElemntPageDefn(pageType, pageId);
        } catch (Exception e) {
            Log.e(TAG, "decode Exception", e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Page-type integers carried in the pageType field. Each constant has a case in toString and
     * an entry in the StdElemntPageTypeEnum annotation, so a new constant needs both.
     */
    public static class StdElemntPageType {

        /**
         * Values 0 to 19 run without gaps. Later ranges skip some numbers.
         */
        public static final int COMPLIANCE = 0;
        public static final int DEBUG = 1;
        public static final int CONFIRM_ADD_FIELD = 2;
        public static final int DISCOVERY_HOLD = 3;
        public static final int DISCOVERY_LIST_SENSORS = 4;
        public static final int DISCOVERY_LIST_TYPES = 5;
        public static final int DISCOVERY_MOVE = 6;
        public static final int DISCOVERY_SAVE = 7;
        public static final int FIRSTRUN_QRPAGE = 8;
        public static final int FIRSTRUN_NOPHONECONFIRM = 9;
        public static final int FIRSTRUN_DISTANCEUNITS = 10;
        public static final int FIRSTRUN_ELEVATIONUNITS = 11;
        public static final int FIRSTRUN_TEMPERATUREUNITS = 12;
        public static final int FIRSTRUN_YEAR = 13;
        public static final int FIRSTRUN_LANGUAGE = 14;
        public static final int FIRSTRUN_MONTH = 15;
        public static final int FIRSTRUN_DAY = 16;
        public static final int FIRSTRUN_HOUR = 17;
        public static final int FIRSTRUN_MINUTE = 18;
        public static final int FIRSTRUN_TIMEZONE = 19;
        /**
         * No constant in this class uses 20, so toString would take its default branch for that
         * value.
         */
        public static final int KICKR = 21;
        public static final int MANUAL_ZERO = 22;
        public static final int MAP = 23;
        /**
         * No constant uses 24 either, so it also falls to the default branch in toString.
         */
        public static final int NOTIFICATION = 25;
        public static final int NOTIF_TEST = 26;
        public static final int QR_CODE = 27;
        public static final int RECOVERING = 28;
        public static final int ROUTE_MENU = 29;
        public static final int SEGMENT = 30;
        public static final int SEGMENT_LIST = 31;
        public static final int SELECTED_ROUTE = 32;
        public static final int SENSOR_INFO = 33;
        public static final int SENSOR_UPGRADE_MORE = 34;
        public static final int SETTINGS = 35;
        public static final int SPINDOWN = 36;
        public static final int SYS_INFO = 37;
        public static final int TEST_MODE = 38;
        public static final int WEEKLY_TOTALS = 39;
        public static final int WORKOUT_DETAILS = 40;
        public static final int ZOOM = 41;
        public static final int REMOTE_NOTIF_MORE = 42;
        public static final int PLAN_LIST = 43;
        public static final int PLAN_DETAILS = 44;
        public static final int PLAN_LIVE = 45;
        public static final int PLAN_SCALE = 46;
        public static final int PLAN_GOTO_INTERVAL = 47;
        public static final int PIONEER_PM_MAGNET_CALIBRATION = 48;
        public static final int PIONEER_PM_MODE_SWITCH = 49;
        public static final int PIONEER_PM_MANUAL_ZERO = 50;
        public static final int TAKE_ME_TO_MAP = 51;
        public static final int TAKE_ME_TO_MENU = 52;

        /**
         * The numbering skips 53 here, and that value also gets "UNKNOWN" from toString.
         */
        public static final int WSM_WAITING_FOR_WATCH = 54;
        public static final int WSM_IN_TRANSITION = 55;
        public static final int POWRLINK_CALIB = 56;
        public static final int HEADWIND = 57;
        public static final int TRAIL_LIST = 58;
        public static final int HTML_PAGE = 59;
        public static final int SCHEDULED_PLAN_LIST = 60;
        public static final int CLIMB_LIST = 61;
        public static final int CLIMB_LIVE = 62;
        public static final int ACTIVITY_ISSUES = 63;
        public static final int NO_PAGES = 64;
        public static final int MUSIC = 65;

        /**
         * The settings sub-pages take the consecutive values 66 to 72.
         */
        public static final int SETTINGS_SENSORS = 66;
        public static final int SETTINGS_DEVICE = 67;
        public static final int SETTINGS_RIDE = 68;
        public static final int SETTINGS_QUICK = 69;
        public static final int SETTINGS_NOTIFICATIONS = 70;
        public static final int SETTINGS_LIGHT = 71;
        public static final int SETTINGS_EXTRA = 72;

        /**
         * Values 73 to 80 continue without gaps up to the highest type defined here.
         */
        public static final int GOPRO = 73;
        public static final int DISCOVERY_PAIR_SUCCESS = 74;
        public static final int DISCOVERY_NOTHING_FOUND = 75;
        public static final int ACTIVITY_HISORY = 76;
        public static final int FIRSTRUN_SETTINGS = 77;
        public static final int WIND_SPEED = 78;
        public static final int EDIT_LOCATION_NAME = 79;
        public static final int SAVED_LOCATIONS = 80;

        /**
         * Maps a page type to its constant name for logs. Any other value triggers Log.assert_ and
         * returns "UNKNOWN" rather than throwing, so decoding a type this class does not know only
         * affects the printed name.
         */
        public static String toString(@StdElemntPageTypeEnum int pageType) {
            switch (pageType) {
                case COMPLIANCE:
                    return "COMPLIANCE";
                case DEBUG:
                    return "DEBUG";
                case CONFIRM_ADD_FIELD:
                    return "CONFIRM_ADD_FIELD";
                case DISCOVERY_HOLD:
                    return "DISCOVERY_HOLD";
                case DISCOVERY_LIST_SENSORS:
                    return "DISCOVERY_LIST_SENSORS";
                case DISCOVERY_LIST_TYPES:
                    return "DISCOVERY_LIST_TYPES";
                case DISCOVERY_MOVE:
                    return "DISCOVERY_MOVE";
                case DISCOVERY_SAVE:
                    return "DISCOVERY_SAVE";
                case FIRSTRUN_QRPAGE:
                    return "FIRSTRUN_QRPAGE";
                case FIRSTRUN_NOPHONECONFIRM:
                    return "FIRSTRUN_NOPHONECONFIRM";
                case FIRSTRUN_DISTANCEUNITS:
                    return "FIRSTRUN_DISTANCEUNITS";
                case FIRSTRUN_ELEVATIONUNITS:
                    return "FIRSTRUN_ELEVATIONUNITS";
                case FIRSTRUN_TEMPERATUREUNITS:
                    return "FIRSTRUN_TEMPERATUREUNITS";
                case FIRSTRUN_YEAR:
                    return "FIRSTRUN_YEAR";
                case FIRSTRUN_LANGUAGE:
                    return "FIRSTRUN_LANGUAGE";
                case FIRSTRUN_MONTH:
                    return "FIRSTRUN_MONTH";
                case FIRSTRUN_DAY:
                    return "FIRSTRUN_DAY";
                case FIRSTRUN_HOUR:
                    return "FIRSTRUN_HOUR";
                case FIRSTRUN_MINUTE:
                    return "FIRSTRUN_MINUTE";
                case FIRSTRUN_TIMEZONE:
                    return "FIRSTRUN_TIMEZONE";
                case KICKR:
                    return "KICKR";
                case MANUAL_ZERO:
                    return "MANUAL_ZERO";
                case MAP:
                    return "MAP";
                case NOTIFICATION:
                    return "NOTIFICATION";
                case NOTIF_TEST:
                    return "NOTIF_TEST";
                case QR_CODE:
                    return "QR_CODE";
                case RECOVERING:
                    return "RECOVERING";
                case ROUTE_MENU:
                    return "ROUTE_MENU";
                case SEGMENT:
                    return "SEGMENT";
                case SEGMENT_LIST:
                    return "SEGMENT_LIST";
                case SELECTED_ROUTE:
                    return "SELECTED_ROUTE";
                case SENSOR_INFO:
                    return "SENSOR_INFO";
                case SENSOR_UPGRADE_MORE:
                    return "SENSOR_UPGRADE_MORE";
                case SETTINGS:
                    return "SETTINGS";
                case SPINDOWN:
                    return "SPINDOWN";
                case SYS_INFO:
                    return "SYS_INFO";
                case TEST_MODE:
                    return "TEST_MODE";
                case WEEKLY_TOTALS:
                    return "WEEKLY_TOTALS";
                case WORKOUT_DETAILS:
                    return "WORKOUT_DETAILS";
                case ZOOM:
                    return "ZOOM";
                case REMOTE_NOTIF_MORE:
                    return "REMOTE_NOTIF_MORE";
                case PLAN_LIST:
                    return "PLAN_LIST";
                case PLAN_DETAILS:
                    return "PLAN_DETAILS";
                case PLAN_LIVE:
                    return "PLAN_LIVE";
                case PLAN_SCALE:
                    return "PLAN_SCALE";
                case PLAN_GOTO_INTERVAL:
                    return "PLAN_GOTO_INTERVAL";
                case PIONEER_PM_MAGNET_CALIBRATION:
                    return "PIONEER_PM_MAGNET_CALIBRATION";
                case PIONEER_PM_MODE_SWITCH:
                    return "PIONEER_PM_MODE_SWITCH";
                case PIONEER_PM_MANUAL_ZERO:
                    return "PIONEER_PM_MANUAL_ZERO";
                case TAKE_ME_TO_MAP:
                    return "TAKE_ME_TO_MAP";
                case TAKE_ME_TO_MENU:
                    return "TAKE_ME_TO_MENU";
                case WSM_WAITING_FOR_WATCH:
                    return "WSM_WAITING_FOR_WATCH";
                case WSM_IN_TRANSITION:
                    return "WSM_IN_TRANSITION";
                case POWRLINK_CALIB:
                    return "POWRLINK_CALIB";
                case HEADWIND:
                    return "HEADWIND";
                case TRAIL_LIST:
                    return "TRAIL_LIST";
                case HTML_PAGE:
                    return "HTML_PAGE";
                case SCHEDULED_PLAN_LIST:
                    return "SCHEDULED_PLAN_LIST";
                case CLIMB_LIST:
                    return "CLIMB_LIST";
                case CLIMB_LIVE:
                    return "CLIMB_LIVE";
                case ACTIVITY_ISSUES:
                    return "ACTIVITY_ISSUES";
                case NO_PAGES:
                    return "NO_PAGES";
                case MUSIC:
                    return "MUSIC";
                case SETTINGS_SENSORS:
                    return "SETTINGS_SENSORS";
                case SETTINGS_DEVICE:
                    return "SETTINGS_DEVICE";
                case SETTINGS_RIDE:
                    return "SETTINGS_RIDE";
                case SETTINGS_QUICK:
                    return "SETTINGS_QUICK";
                case SETTINGS_NOTIFICATIONS:
                    return "SETTINGS_NOTIFICATIONS";
                case SETTINGS_LIGHT:
                    return "SETTINGS_LIGHT";
                case SETTINGS_EXTRA:
                    return "SETTINGS_EXTRA";
                case GOPRO:
                    return "GOPRO";
                case DISCOVERY_PAIR_SUCCESS:
                    return "DISCOVERY_PAIR_SUCCESS";
                case DISCOVERY_NOTHING_FOUND:
                    return "DISCOVERY_NOTHING_FOUND";
                // The returned text is spelled differently from the constant name, so a log search
                // by constant name will not find this line.
                case ACTIVITY_HISORY:
                    return "ACTIVITY_HISTORY";
                case FIRSTRUN_SETTINGS:
                    return "FIRSTRUN_SETTINGS";
                case WIND_SPEED:
                    return "WIND_SPEED";
                case EDIT_LOCATION_NAME:
                    return "EDIT_LOCATION_NAME";
                case SAVED_LOCATIONS:
                    return "SAVED_LOCATIONS";
                // Reached for gaps such as 20, 24 and 53, and for any value above 80 or below 0.
                default:
                    Log.assert_("BPageType UNKNOWN", pageType);
                    return "UNKNOWN";
            }
        }

        /**
         * Source retention means this annotation is only seen by tools such as lint. At runtime a
         * parameter marked with it is still a plain int and is not checked.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {
                StdElemntPageType.ACTIVITY_HISORY,
                StdElemntPageType.ACTIVITY_ISSUES,
                StdElemntPageType.CLIMB_LIST,
                StdElemntPageType.CLIMB_LIVE,
                StdElemntPageType.COMPLIANCE,
                StdElemntPageType.CONFIRM_ADD_FIELD,
                StdElemntPageType.DEBUG,
                StdElemntPageType.DISCOVERY_HOLD,
                StdElemntPageType.DISCOVERY_LIST_SENSORS,
                StdElemntPageType.DISCOVERY_LIST_TYPES,
                StdElemntPageType.DISCOVERY_MOVE,
                StdElemntPageType.DISCOVERY_SAVE,
                StdElemntPageType.DISCOVERY_PAIR_SUCCESS,
                StdElemntPageType.DISCOVERY_NOTHING_FOUND,
                StdElemntPageType.FIRSTRUN_DAY,
                StdElemntPageType.FIRSTRUN_DISTANCEUNITS,
                StdElemntPageType.FIRSTRUN_ELEVATIONUNITS,
                StdElemntPageType.FIRSTRUN_HOUR,
                StdElemntPageType.FIRSTRUN_LANGUAGE,
                StdElemntPageType.FIRSTRUN_MINUTE,
                StdElemntPageType.FIRSTRUN_MONTH,
                StdElemntPageType.FIRSTRUN_NOPHONECONFIRM,
                StdElemntPageType.FIRSTRUN_QRPAGE,
                StdElemntPageType.FIRSTRUN_TEMPERATUREUNITS,
                StdElemntPageType.FIRSTRUN_TIMEZONE,
                StdElemntPageType.FIRSTRUN_YEAR,
                StdElemntPageType.FIRSTRUN_SETTINGS,
                StdElemntPageType.GOPRO,
                StdElemntPageType.HEADWIND,
                StdElemntPageType.HTML_PAGE,
                StdElemntPageType.KICKR,
                StdElemntPageType.MANUAL_ZERO,
                StdElemntPageType.MAP,
                StdElemntPageType.MUSIC,
                StdElemntPageType.NOTIFICATION,
                StdElemntPageType.NOTIF_TEST,
                StdElemntPageType.NO_PAGES,
                StdElemntPageType.PIONEER_PM_MAGNET_CALIBRATION,
                StdElemntPageType.PIONEER_PM_MANUAL_ZERO,
                StdElemntPageType.PIONEER_PM_MODE_SWITCH,
                StdElemntPageType.PLAN_DETAILS,
                StdElemntPageType.PLAN_GOTO_INTERVAL,
                StdElemntPageType.PLAN_LIST,
                StdElemntPageType.PLAN_LIVE,
                StdElemntPageType.PLAN_SCALE,
                StdElemntPageType.POWRLINK_CALIB,
                StdElemntPageType.QR_CODE,
                StdElemntPageType.RECOVERING,
                StdElemntPageType.REMOTE_NOTIF_MORE,
                StdElemntPageType.ROUTE_MENU,
                StdElemntPageType.SCHEDULED_PLAN_LIST,
                StdElemntPageType.SEGMENT,
                StdElemntPageType.SEGMENT_LIST,
                StdElemntPageType.SELECTED_ROUTE,
                StdElemntPageType.SENSOR_INFO,
                StdElemntPageType.SENSOR_UPGRADE_MORE,
                StdElemntPageType.SETTINGS,
                StdElemntPageType.SETTINGS_SENSORS,
                StdElemntPageType.SETTINGS_DEVICE,
                StdElemntPageType.SETTINGS_RIDE,
                StdElemntPageType.SETTINGS_QUICK,
                StdElemntPageType.SETTINGS_NOTIFICATIONS,
                StdElemntPageType.SETTINGS_LIGHT,
                StdElemntPageType.SETTINGS_EXTRA,
                StdElemntPageType.SPINDOWN,
                StdElemntPageType.SYS_INFO,
                StdElemntPageType.TAKE_ME_TO_MAP,
                StdElemntPageType.TAKE_ME_TO_MENU,
                StdElemntPageType.TEST_MODE,
                StdElemntPageType.TRAIL_LIST,
                StdElemntPageType.WEEKLY_TOTALS,
                StdElemntPageType.WIND_SPEED,
                StdElemntPageType.WORKOUT_DETAILS,
                StdElemntPageType.WSM_IN_TRANSITION,
                StdElemntPageType.WSM_WAITING_FOR_WATCH,
                StdElemntPageType.ZOOM,
                StdElemntPageType.EDIT_LOCATION_NAME,
                StdElemntPageType.SAVED_LOCATIONS
        })
        public @interface StdElemntPageTypeEnum {
        }

    }
}
