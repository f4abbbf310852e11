/*
 * Groups integer codes into nested holder classes, one per kind of camera value: flat mode, model,
 * preset icon and title, lens, frame rate, resolution, time-warp speed, setting id, status id,
 * preset group and storage state. Each holder pairs public static final int constants with an
 * androidx IntDef annotation of SOURCE retention, so the check exists only for lint at build time
 * and an annotated int can hold any value at runtime. Several holders add a static toString(int)
 * that switches over the constants and returns the matching constant's name, or "UNKNOWN_"
 * followed by the number for anything else. No holder keeps state, and none needs its methods
 * called in any order. A value only means something inside its own holder: 22 is WIDE among photo
 * lenses but BROADCAST_RECORD among flat modes.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * GoPro Hero types.
 *
 */
public class CruxCodecBtleGoproTypes {

    /**
     * Auto power-down choices. The codes are sparse (0, 4, 6, 7) and do not grow in step with the
     * delay, so a duration cannot be computed from a code: 6 is fifteen minutes, and 5 has no
     * constant at all. The unused-warning suppression on this and the other annotated holders
     * keeps the IDE from flagging constants that nothing in this file reads.
     */
    @SuppressWarnings("unused")
    public static class CruxCodecBtleGoproAutoPowerDownTime {
        public final static int NEVER = 0;
        public final static int _5_MIN = 4;
        public final static int _15_MIN = 6;
        public final static int _30_MIN = 7;
        /**
         * UNKNOWN is 255, well above the real codes 0 to 7, so it cannot collide with them; any
         * new code added here must stay distinct from it.
         */
        public final static int UNKNOWN = 255;

        /**
         * Only the values named in this list pass lint where a parameter, field or return value
         * carries the annotation below. Because retention is SOURCE, the annotation is discarded
         * after compiling, so nothing stops an unlisted int from arriving at runtime. A new
         * constant counts as valid only once it is added both above and here. The same rule holds
         * for every IntDef list in this file.
         */
        @IntDef({
                NEVER,
                _5_MIN,
                _15_MIN,
                _30_MIN,
                UNKNOWN,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproAutoPowerDownTimeEnum {
        }

    }

    /**
     * Flat camera modes. Most codes run from 12 to 32, with 14 unassigned, while PLAYBACK (4) and
     * SETUP (5) sit below that run. A range test such as code >= 12 would therefore drop those two
     * modes, so compare against the constants themselves.
     */
    @SuppressWarnings("unused")
    public static class CruxSensorGoproFlatMode {
        public final static int VIDEO = 12;
        public final static int TIME_LAPSE_VIDEO = 13;
        public final static int LOOPING = 15;
        public final static int PHOTO_SINGLE = 16;
        public final static int PHOTO = 17;
        public final static int PHOTO_NIGHT = 18;
        public final static int PHOTO_BURST = 19;
        public final static int TIME_LAPSE_PHOTO = 20;
        public final static int NIGHT_LAPSE_PHOTO = 21;
        public final static int BROADCAST_RECORD = 22;
        public final static int BROADCAST_BROADCAST = 23;
        public final static int TIME_WARP_VIDEO = 24;
        public final static int LIVE_BURST = 25;
        public final static int NIGHT_LAPSE_VIDEO = 26;
        public final static int SLOMO = 27;
        public final static int IDLE = 28;
        public final static int VIDEO_STAR_TRAIL = 29;
        public final static int VIDEO_LIGHT_PAINTING = 30;
        public final static int VIDEO_LIGHT_TRAIL = 31;
        public final static int VIDEO_BURST_SLOMO = 32;
        public final static int PLAYBACK = 4;
        public final static int SETUP = 5;

        /**
         * The list order differs from the declaration order. IntDef treats its values as a set, so
         * order has no effect here, but every mode still has to appear once for lint to accept it.
         */
        @IntDef({
                LOOPING,
                PHOTO_SINGLE,
                PHOTO_BURST,
                PHOTO_NIGHT,
                TIME_LAPSE_PHOTO,
                NIGHT_LAPSE_PHOTO,
                PHOTO,
                VIDEO,
                TIME_LAPSE_VIDEO,
                TIME_WARP_VIDEO,
                LIVE_BURST,
                NIGHT_LAPSE_VIDEO,
                BROADCAST_BROADCAST,
                BROADCAST_RECORD,
                SLOMO,
                IDLE,
                VIDEO_STAR_TRAIL,
                VIDEO_LIGHT_PAINTING,
                VIDEO_LIGHT_TRAIL,
                VIDEO_BURST_SLOMO,
                PLAYBACK,
                SETUP
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorGoproFlatModeEnum {
        }

    }

    /**
     * Camera model ids are spread with gaps (55, 57, 58, 60, 62), so a model cannot be inferred by
     * counting up from another one; an id not listed here should be treated as UNKNOWN.
     */
    @SuppressWarnings("unused")
    public static class CruxSensorGoproModelType {
        /**
         * GoPro Hero 9 Black.
         */
        public final static int HERO_9_BLACK = 55;

        /**
         * GoPro Hero 10 Black.
         */
        public final static int HERO_10_BLACK = 57;

        /**
         * GoPro Hero 11 Black.
         */
        public final static int HERO_11_BLACK = 58;

        /**
         * GoPro Hero 11 Black Mini.
         */
        public final static int HERO_11_BLACK_MINI = 60;

        /**
         * GoPro Hero 12 Black.
         */
        public final static int HERO_12_BLACK = 62;

        /**
         * This holder's unknown sentinel is 65535, not the 255 used by most other holders. Code
         * testing for an unknown value must therefore use each holder's own UNKNOWN constant
         * rather than a shared number.
         */
        public final static int UNKNOWN = 65535;

        /**
         * The models are listed newest name first, but IntDef ignores order, so only membership
         * matters.
         */
        @IntDef({
                HERO_12_BLACK,
                HERO_11_BLACK_MINI,
                HERO_11_BLACK,
                HERO_10_BLACK,
                HERO_9_BLACK,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorGoproModelTypeEnum {
        }

    }

    /**
     * Icon ids for preset groups run densely from 0 to 7, and there is no UNKNOWN sentinel. No
     * value in this holder is reserved for an unrecognized icon, so a caller that meets one has to
     * handle it outside these constants.
     */
    @SuppressWarnings("unused")
    public static class CruxSensorGoproPresetGroupIcon {
        public final static int VIDEO_ICON_ID = 0;
        public final static int PHOTO_ICON_ID = 1;
        public final static int TIMELAPSE_ICON_ID = 2;
        public final static int LONG_BAT_VIDEO_ICON_ID = 3;
        public final static int ENDURANCE_VIDEO_ICON_ID = 4;
        public final static int MAX_VIDEO_ICON_ID = 5;
        public final static int MAX_PHOTO_ICON_ID = 6;
        public final static int MAX_TIMELAPSE_ICON_ID = 7;

        @IntDef({
                VIDEO_ICON_ID,
                PHOTO_ICON_ID,
                TIMELAPSE_ICON_ID,
                LONG_BAT_VIDEO_ICON_ID,
                ENDURANCE_VIDEO_ICON_ID,
                MAX_VIDEO_ICON_ID,
                MAX_PHOTO_ICON_ID,
                MAX_TIMELAPSE_ICON_ID,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorGoproPresetGroupIconEnum {
        }

    }

    /**
     * Icon ids for single presets. Most lie between 0 and 79, with gaps such as 12 and 68, while
     * TIMELAPSE_PHOTO (1000) and NIGHTLAPSE_PHOTO (1001) share their numbers with the VIDEO and
     * PHOTO preset groups in another holder. A value therefore has to be read against this holder
     * alone. Suffixed names are separate codes with their own numbers: PHOTO is 3 and PHOTO_2 is
     * 13.
     */
    @SuppressWarnings("unused")
    public static class CruxSensorGoproPresetIcon {
        public final static int NIGHTLAPSE_PHOTO = 1001;
        public final static int NIGHTLAPSE = 9;

        public final static int TIMELAPSE_PHOTO = 1000;
        public final static int TIMELAPSE = 8;
        public final static int TIMELAPSE_2 = 17;
        public final static int SNAIL = 10;

        public final static int TIMEWARP = 7;
        public final static int TIMEWARP_2 = 16;
        public final static int PHOTO_NIGHT = 6;
        public final static int VIDEO_2 = 11;

        public final static int VIDEO = 0;
        public final static int ACTIVITY = 1;
        public final static int CINEMATIC = 2;
        public final static int PHOTO = 3;
        public final static int PHOTO_2 = 13;
        public final static int LIVE_BURST = 4;
        public final static int BURST = 5;

        public final static int CUSTOM = 18;

        public final static int BURST_2 = 15;
        public final static int PANORAMA = 14;

        public final static int AIR = 19;
        public final static int BIKE = 20;
        public final static int EPIC = 21;
        public final static int INDOOR = 22;
        public final static int MOTOR = 23;
        public final static int MOUNTED = 24;
        public final static int OUTDOOR = 25;
        public final static int POV = 26;
        public final static int SELFIE = 27;
        public final static int SKATE = 28;
        public final static int SNOW = 29;
        public final static int TRAIL = 30;
        public final static int TRAVEL = 31;
        public final static int WATER = 32;

        public final static int LOOPING = 33;
        public final static int STARS = 34;
        public final static int ACTION = 35;
        public final static int FOLLOW_CAM = 36;
        public final static int SURF = 37;
        public final static int CITY = 38;
        public final static int SHAKY = 39;
        public final static int CHESTY = 40;
        public final static int HELMET = 41;
        public final static int BITE = 42;

        /**
         * The endurance and slow-motion icon codes 59 to 63 carry the same numbers as the
         * same-named title codes, for example ULTRA_SLO_MO is 59 in both holders.
         */
        public final static int ULTRA_SLO_MO = 59;
        public final static int SLOMO_ENDURANCE = 63;
        public final static int CINEMATIC_ENDURANCE = 62;
        public final static int ACTIVITY_ENDURANCE = 61;
        public final static int STANDARD_ENDURANCE = 60;

        /**
         * Matching names across icons and titles does not always mean matching numbers:
         * BASIC_QUALITY_VIDEO is 75 here but 83 among titles, and 75 among titles is
         * LONGEST_BATTERY. An icon id and a title id therefore cannot be swapped for one another.
         */
        public final static int BASIC = 58;
        public final static int BASIC_QUALITY_VIDEO = 75;
        public final static int STANDARD_QUALITY_VIDEO = 74;
        public final static int HIGHEST_QUALITY_VIDEO = 73;

        public final static int SIMPLE_NIGHT_PHOTO = 71;
        public final static int SIMPLE_SUPER_PHOTO = 70;

        public final static int STAR_TRAIL = 76;
        public final static int LIGHT_PAINTING = 77;
        public final static int LIGHT_TRAIL = 78;

        public final static int FULL_FRAME = 79;

        /**
         * The four STATIONARY codes occupy 64 to 67 here and among titles, so these two holders
         * agree on this run.
         */
        public final static int STATIONARY_1 = 64;
        public final static int STATIONARY_2 = 65;
        public final static int STATIONARY_3 = 66;
        public final static int STATIONARY_4 = 67;

        /**
         * Lint accepts a preset icon only if it appears in this list, whatever is declared above.
         * Blank lines group related entries for reading and have no effect on the check.
         */
        @IntDef({
                VIDEO,
                ACTIVITY,
                CINEMATIC,
                PHOTO,
                PHOTO_2,
                LIVE_BURST,
                BURST,
                BURST_2,
                PANORAMA,
                CUSTOM,
                TIMELAPSE,
                TIMEWARP_2,
                TIMEWARP,
                TIMELAPSE_2,
                SNAIL,
                PHOTO_NIGHT,
                VIDEO_2,
                NIGHTLAPSE,

                AIR,
                BIKE,
                EPIC,
                INDOOR,
                MOTOR,
                MOUNTED,
                OUTDOOR,
                POV,
                SKATE,
                SNOW,
                TRAIL,
                TRAVEL,
                WATER,
                LOOPING,
                STARS,
                ACTION,
                FOLLOW_CAM,
                SURF,
                CITY,
                SHAKY,
                CHESTY,
                HELMET,
                BITE,

                ULTRA_SLO_MO,
                STANDARD_ENDURANCE,
                ACTIVITY_ENDURANCE,
                CINEMATIC_ENDURANCE,
                SLOMO_ENDURANCE,

                STATIONARY_1,
                STATIONARY_2,
                STATIONARY_3,
                STATIONARY_4,

                STAR_TRAIL,
                LIGHT_PAINTING,
                LIGHT_TRAIL,

                FULL_FRAME,

                NIGHTLAPSE_PHOTO,
                TIMELAPSE_PHOTO,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorGoproPresetIconEnum {
        }

    }

    /**
     * Title ids for presets, kept apart from the icon ids even where names repeat: VIDEO is 10
     * here but 0 among icons, and ACTIVITY is 0 here but 1 among icons. Codes span 0 to 94, and
     * USER_DEFINED_CUSTOM_NAME (94) is the highest of them.
     */
    @SuppressWarnings("unused")
    public static class CruxSensorGoproPresetTitle {
        public final static int BASIC = 58;
        /**
         * The three *_QUALITY_VIDEO titles are 83, 82 and 93, which do not follow the order of
         * their names. The numbers 73 to 75 here instead belong to HIGHEST_QUALITY,
         * EXTENDED_BATTERY and LONGEST_BATTERY.
         */
        public final static int BASIC_QUALITY_VIDEO = 83;
        public final static int STANDARD_QUALITY_VIDEO = 82;
        public final static int HIGHEST_QUALITY_VIDEO = 93;
        public final static int HIGHEST_QUALITY = 73;

        public final static int EXTENDED_BATTERY = 74;
        public final static int LONGEST_BATTERY = 75;


        public final static int SIMPLE_TIME_WARP = 69;
        public final static int SIMPLE_VIDEO = 68;
        public final static int SIMPLE_SUPER_PHOTO = 70;
        public final static int SIMPLE_NIGHT_PHOTO = 71;
        public final static int SIMPLE_VIDEO_ENDURANCE = 72;

        public final static int ULTRA_SLO_MO = 59;
        public final static int STANDARD_ENDURANCE = 60;
        public final static int ACTIVITY_ENDURANCE = 61;
        public final static int CINEMATIC_ENDURANCE = 62;
        public final static int SLOMO_ENDURANCE = 63;


        public final static int STAR_TRAIL = 76;
        public final static int LIGHT_PAINTING = 77;
        public final static int LIGHT_TRAIL = 78;

        public final static int FULL_FRAME = 79;

        public final static int STATIONARY_1 = 64;
        public final static int STATIONARY_2 = 65;
        public final static int STATIONARY_3 = 66;
        public final static int STATIONARY_4 = 67;

        // PRESETS
        public final static int VIDEO = 10;
        /**
         * Title code 0 belongs to ACTIVITY, so a zero read from an int is a real title here and
         * not an empty or default marker.
         */
        public final static int ACTIVITY = 0;
        public final static int STANDARD = 1;
        public final static int CINEMATIC = 2;
        public final static int PHOTO = 3;
        public final static int PHOTO_2 = 13;
        public final static int LIVE_BURST = 4;
        public final static int BURST = 5;

        public final static int CUSTOM = 18;

        public final static int TIME_WARP_2 = 16;
        public final static int TIME_WARP = 7;
        public final static int TIME_LAPSE = 8;
        public final static int SLOMO = 11;

        public final static int PANORAMA = 14;
        public final static int NIGHT = 6;
        public final static int NIGHT_LAPSE = 9;

        public final static int AIR = 19;
        public final static int BIKE = 20;
        public final static int EPIC = 21;
        public final static int INDOOR = 22;
        public final static int MOTOR = 23;
        public final static int MOUNTED = 24;
        public final static int OUTDOOR = 25;
        public final static int POV = 26;
        public final static int SELFIE = 27;
        public final static int SKATE = 28;
        public final static int SNOW = 29;
        public final static int TRAIL = 30;
        public final static int TRAVEL = 31;
        public final static int WATER = 32;
        public final static int LOOPING = 33;
        public final static int STARS = 34;
        public final static int ACTION = 35;
        public final static int FOLLOW_CAM = 36;
        public final static int SURF = 37;
        public final static int CITY = 38;
        public final static int SHAKY = 39;
        public final static int CHESTY = 40;
        public final static int HELMET = 41;
        public final static int BITE = 42;


        // USER EDITABLE
        public final static int USER_DEFINED_CUSTOM_NAME = 94;


        /**
         * Lint accepts a title only if it is named in this list. The list order, including the
         * split between SELFIE-to-TRAIL, SURF-to-BITE and TRAVEL-onward, has no meaning to IntDef.
         */
        @IntDef({
                SIMPLE_VIDEO,
                SIMPLE_VIDEO_ENDURANCE,
                BASIC,
                HIGHEST_QUALITY_VIDEO,
                STANDARD_QUALITY_VIDEO,
                BASIC_QUALITY_VIDEO,
                HIGHEST_QUALITY,
                EXTENDED_BATTERY,
                LONGEST_BATTERY,
                SIMPLE_TIME_WARP,
                SIMPLE_SUPER_PHOTO,
                SIMPLE_NIGHT_PHOTO,
                ULTRA_SLO_MO,
                STANDARD_ENDURANCE,
                ACTIVITY_ENDURANCE,
                CINEMATIC_ENDURANCE,
                SLOMO_ENDURANCE,
                STATIONARY_1,
                STATIONARY_2,
                STATIONARY_3,
                STATIONARY_4,

                STAR_TRAIL,
                LIGHT_PAINTING,
                LIGHT_TRAIL,

                FULL_FRAME,

                VIDEO,
                ACTIVITY,
                STANDARD,
                CINEMATIC,
                PHOTO,
                PHOTO_2,
                LIVE_BURST,
                BURST,
                PANORAMA,
                CUSTOM,
                TIME_WARP,
                TIME_WARP_2,
                TIME_LAPSE,
                SLOMO,
                NIGHT,
                NIGHT_LAPSE,

                AIR,
                BIKE,
                EPIC,
                INDOOR,
                MOTOR,
                MOUNTED,
                OUTDOOR,
                POV,
                SELFIE,
                SKATE,
                SNOW,
                TRAIL,

                SURF,
                CITY,
                SHAKY,
                CHESTY,
                HELMET,
                BITE,

                TRAVEL,
                WATER,
                LOOPING,
                STARS,
                ACTION,
                FOLLOW_CAM,
                USER_DEFINED_CUSTOM_NAME,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorGoproPresetTitleEnum {
        }

    }

    /**
     * Video lens codes. NARROW (6) and NARROW_2 (2) are two distinct codes, and 1 and 5 have no
     * constant. This holder has no unused-warning suppression, unlike the holders above.
     */
    public static class CruxCodecBtleGoproVideoDigitalLensType {
        public final static int WIDE = 0;
        public final static int NARROW = 6;
        public final static int NARROW_2 = 2;
        public final static int LINEAR = 4;
        public final static int LINEAR_HORIZON_LEVELING = 8;
        public final static int LINEAR_HORIZON_LOCK = 10;
        public final static int MAX_SUPERVIEW = 7;
        public final static int MAX_HYPERVIEW = 11;
        public final static int SUPERVIEW = 3;
        public final static int HYPERVIEW = 9;
        /**
         * The 255 sentinel lies far above the real codes 0 to 11, so it cannot be mistaken for a
         * lens.
         */
        public final static int UNKNOWN = 255;

        @IntDef({
                WIDE,
                NARROW,
                NARROW_2,
                SUPERVIEW,
                LINEAR,
                MAX_SUPERVIEW,
                LINEAR_HORIZON_LEVELING,
                HYPERVIEW,
                LINEAR_HORIZON_LOCK,
                MAX_HYPERVIEW,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproVideoDigitalLensTypeEnum {
        }

        /**
         * Maps a video lens code to its constant's name through a switch, so toString(9) gives
         * "HYPERVIEW" and toString(255) gives "UNKNOWN". Being static with an int parameter, it
         * overloads Object.toString() rather than overriding it, so callers invoke it on the
         * class. Every branch returns a literal or a concatenation, so the result is never null.
         * Java requires distinct case labels, so a new constant that reuses a value here would
         * stop this switch from compiling.
         */
        public static String toString(int type) {
            switch (type) {
                case WIDE:
                    return "WIDE";
                case NARROW:
                    return "NARROW";
                case NARROW_2:
                    return "NARROW_2";
                case SUPERVIEW:
                    return "SUPERVIEW";
                case LINEAR:
                    return "LINEAR";
                case MAX_SUPERVIEW:
                    return "MAX_SUPERVIEW";
                case LINEAR_HORIZON_LEVELING:
                    return "LINEAR_HORIZON_LEVELING";
                case HYPERVIEW:
                    return "HYPERVIEW";
                case LINEAR_HORIZON_LOCK:
                    return "LINEAR_HORIZON_LOCK";
                case MAX_HYPERVIEW:
                    return "MAX_HYPERVIEW";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    // Unmatched codes, such as the unassigned 1 and 5, keep their number in the
                    // text, so toString(5) gives "UNKNOWN_5". A negative input becomes, for
                    // example, "UNKNOWN_-1".
                    return "UNKNOWN_" + type;
            }
        }

    }

    /**
     * Photo lens codes use a numbering separate from video lenses, so WIDE is 22 here but 0 for
     * video. The first set sits between 19 and 25, the _2 variants at 100 to 102, and 255 is
     * unknown.
     */
    public static class CruxCodecBtleGoproPhotoDigitalLensType {
        public final static int NARROW = 24;
        public final static int NARROW_2 = 19;
        public final static int WIDE = 22;
        public final static int LINEAR = 23;
        public final static int MAX_SUPERVIEW = 25;
        public final static int MAX_SUPERVIEW_2 = 100;
        public final static int WIDE_2 = 101;
        public final static int LINEAR_2 = 102;
        public final static int UNKNOWN = 255;

        @IntDef({
                WIDE_2,
                MAX_SUPERVIEW_2,
                LINEAR_2,
                WIDE,
                NARROW,
                NARROW_2,
                LINEAR,
                MAX_SUPERVIEW,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproPhotoDigitalLensTypeEnum {
        }

        /**
         * Works like the video lens toString but over this holder's values: toString(101) gives
         * "WIDE_2", and toString(0), which is WIDE only for video lenses, gives "UNKNOWN_0".
         */
        public static String toString(int type) {
            switch (type) {
                case WIDE:
                    return "WIDE";
                case NARROW:
                    return "NARROW";
                case NARROW_2:
                    return "NARROW_2";
                case LINEAR:
                    return "LINEAR";
                case MAX_SUPERVIEW:
                    return "MAX_SUPERVIEW";
                case MAX_SUPERVIEW_2:
                    return "MAX_SUPERVIEW_2";
                case WIDE_2:
                    return "WIDE_2";
                case LINEAR_2:
                    return "LINEAR_2";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + type;
            }
        }

    }

    /**
     * Multi-shot lens codes reuse the photo lens numbers for WIDE, LINEAR and NARROW (22, 23, 24)
     * and the 255 sentinel, but this holder has no toString. For these four values the photo lens
     * toString returns the same names, for example 23 gives "LINEAR".
     */
    public static class CruxCodecBtleGoproMultiShotDigitalLensType {
        public final static int NARROW = 24;
        public final static int WIDE = 22;
        public final static int LINEAR = 23;
        public final static int UNKNOWN = 255;

        @IntDef({
                WIDE,
                NARROW,
                LINEAR,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproMultiShotDigitalLensTypeEnum {
        }

    }

    /**
     * Exposure select modes run densely from 0 to 3, with 255 as unknown. No toString is provided,
     * so logging one shows only the raw int.
     */
    public static class CruxCodecBtleGoproLiveviewExposureSelectMode {
        public final static int DISABLED = 0;
        public final static int AUTO = 1;
        public final static int ISO_LOCK = 2;
        public final static int HEMISPHERE = 3;
        public final static int UNKNOWN = 255;

        @IntDef({
                DISABLED,
                AUTO,
                ISO_LOCK,
                HEMISPHERE,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproLiveviewExposureSelectModeEnum {
        }

    }

    /**
     * Orientation codes are not in angle order: 1 is 180 degrees and 2 is 90 degrees. An angle
     * must therefore come from the constants and not from code times 90, which would turn 1 into
     * 90.
     */
    public static class CruxCodecBtleGoproRotationalOrientation {
        public final static int _0_DEGREES = 0;
        public final static int _180_DEGREES = 1;
        public final static int _90_DEGREES = 2;
        public final static int _270_DEGREES = 3;
        public final static int UNKNOWN = 255;

        @IntDef({
                _0_DEGREES,
                _180_DEGREES,
                _90_DEGREES,
                _270_DEGREES,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproRotationalOrientationEnum {
        }

        /**
         * Returns the constant's name with its leading underscore kept, since the literal is
         * returned as written: toString(2) gives "_90_DEGREES", and toString(4) gives "UNKNOWN_4".
         */
        public static String toString(int status) {
            switch (status) {
                case _0_DEGREES:
                    return "_0_DEGREES";
                case _180_DEGREES:
                    return "_180_DEGREES";
                case _90_DEGREES:
                    return "_90_DEGREES";
                case _270_DEGREES:
                    return "_270_DEGREES";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + status;
            }
        }

    }

    /**
     * There are two lens types, 0 and 1, with 255 as unknown, and no toString.
     */
    public static class CruxCodecBtleGoproCameraLensType {
        public final static int DEFAULT = 0;
        public final static int MAX = 1;
        public final static int UNKNOWN = 255;

        @IntDef({
                DEFAULT,
                MAX,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproCameraLensTypeEnum {
        }

    }

    /**
     * Frame rate codes are indexes, not rates: _240 is 0 and _60 is 5, while 3, 4, 7, 11 and 12
     * have no constant. A rate therefore cannot be read from the code directly and has to be
     * mapped through these names.
     */
    public static class CruxCodecBtleGoproFramesPerSecond {
        public final static int _240 = 0;
        public final static int _120 = 1;
        public final static int _100 = 2;
        public final static int _60 = 5;
        public final static int _50 = 6;
        public final static int _200 = 13;
        public final static int _30 = 8;
        public final static int _25 = 9;
        public final static int _24 = 10;
        public final static int UNKNOWN = 255;

        @IntDef({
                _240,
                _200,
                _120,
                _100,
                _60,
                _50,
                _30,
                _25,
                _24,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproFramesPerSecondEnum {
        }

        /**
         * Returns the constant's name, leading underscore included, so toString(13) gives "_200"
         * rather than a bare number. A caller wanting a numeric rate must map separately. An
         * unassigned code, for example 3, gives "UNKNOWN_3".
         */
        public static String toString(int fps) {
            switch (fps) {
                case _240:
                    return "_240";
                case _200:
                    return "_200";
                case _120:
                    return "_120";
                case _100:
                    return "_100";
                case _60:
                    return "_60";
                case _50:
                    return "_50";
                case _30:
                    return "_30";
                case _25:
                    return "_25";
                case _24:
                    return "_24";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + fps;
            }
        }

    }

    /**
     * Resolution codes fall into two bands, 1 to 30 and 100 to 111, and are not ordered by size.
     * Names with a trailing _2 or _3 are separate codes, for example _4K is 1, _4K_2 is 108 and
     * _4K_3 is 109, so two codes can both report a 4K-type name.
     */
    public static class CruxCodecBtleGoproResolution {
        public final static int _4K_4_3_2 = 103;
        public final static int _4K_16_9 = 102;
        public final static int _4K_4_3 = 18;
        public final static int _4K_8_7 = 28;
        public final static int _4K_9_16 = 29;
        public final static int _4K = 1;

        public final static int _5_3K = 100;
        public final static int _5_3K_16_9 = 101;
        public final static int _5K = 24;
        public final static int _5K_4_3 = 25;
        public final static int _5_3K_8_7 = 26;
        public final static int _5_3K_4_3 = 27;

        public final static int _2_7K_16_9 = 104;
        public final static int _2_7K_4_3_2 = 105;
        public final static int _2_7K = 4;
        public final static int _2_7K_4_3 = 6;

        public final static int _1440 = 7;
        public final static int _1080_16_9 = 106;

        public final static int _1080_9_16 = 30;
        public final static int _1080 = 9;

        public final static int _5_3K_2 = 107;
        public final static int _4K_2 = 108;
        public final static int _4K_3 = 109;
        public final static int _1080_2 = 110;
        public final static int _2_7K_2 = 111;

        public final static int UNKNOWN = 255;

        @IntDef({
                _5_3K,
                _5_3K_16_9,
                _5_3K_4_3,
                _5_3K_8_7,
                _5_3K_2,
                _4K_4_3_2,
                _4K_16_9,
                _4K_8_7,
                _4K_9_16,
                _4K_4_3,
                _4K,
                _4K_2,
                _4K_3,
                _5K,
                _5K_4_3,
                _2_7K_4_3_2,
                _2_7K_16_9,
                _2_7K,
                _2_7K_4_3,
                _2_7K_2,
                _1440,
                _1080_16_9,
                _1080_9_16,
                _1080_2,
                _1080,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproResolutionEnum {
        }

        /**
         * The switch cases are grouped by name and not by number. Each value matches exactly one
         * case, so the order of cases never changes the result. For example, toString(27) gives
         * "_5_3K_4_3", and the unassigned 2 gives "UNKNOWN_2".
         */
        public static String toString(int resolution) {
            switch (resolution) {
                case _4K_4_3_2:
                    return "_4K_4_3_2";
                case _4K_16_9:
                    return "_4K_16_9";
                case _4K_4_3:
                    return "_4K_4_3";
                case _4K_8_7:
                    return "_4K_8_7";
                case _4K_9_16:
                    return "_4K_9_16";
                case _4K:
                    return "_4K";

                case _5_3K:
                    return "_5_3K";
                case _5_3K_16_9:
                    return "_5_3K_16_9";
                case _5K:
                    return "_5K";
                case _5K_4_3:
                    return "_5K_4_3";
                case _5_3K_8_7:
                    return "_5_3K_8_7";
                case _5_3K_4_3:
                    return "_5_3K_4_3";

                case _2_7K_4_3_2:
                    return "_2_7K_4_3_2";
                case _2_7K_16_9:
                    return "_2_7K_16_9";
                case _2_7K:
                    return "_2_7K";
                case _2_7K_4_3:
                    return "_2_7K_4_3";

                case _1440:
                    return "_1440";
                case _1080_16_9:
                    return "_1080_16_9";
                case _1080_9_16:
                    return "_1080_9_16";
                case _1080:
                    return "_1080";
                case UNKNOWN:
                    return "UNKNOWN";

                // The codes 107 to 111 come after UNKNOWN in the switch. Position does not matter,
                // but each constant needs its own case here, otherwise it falls to the default
                // branch and prints as "UNKNOWN_" plus its number.
                case _5_3K_2:
                    return "_5_3K_2";
                case _4K_2:
                    return "_4K_2";
                case _4K_3:
                    return "_4K_3";
                case _1080_2:
                    return "_1080_2";
                case _2_7K_2:
                    return "_2_7K_2";

                default:
                    return "UNKNOWN_" + resolution;
            }
        }

    }

    /**
     * Speed codes 0 to 6 run from _15X up to _1800X. Codes 7 to 9 then add the smaller _2X, _5X
     * and _10X, so code order is not speed order. AUTO, REALTIME and SLOW_MOTION take 10 to 12.
     */
    public static class CruxCodecBtleGoproTimeWarpSpeed {
        public final static int _15X = 0;
        public final static int _30X = 1;
        public final static int _60X = 2;
        public final static int _150X = 3;
        public final static int _300X = 4;
        public final static int _900X = 5;
        public final static int _1800X = 6;
        public final static int _2X = 7;
        public final static int _5X = 8;
        public final static int _10X = 9;
        public final static int AUTO = 10;
        public final static int REALTIME = 11;
        public final static int SLOW_MOTION = 12;
        /**
         * The unknown sentinel here is named SLOW_UNKNOWN but holds the same 255 as the UNKNOWN of
         * most other holders.
         */
        public final static int SLOW_UNKNOWN = 255;

        @IntDef({
                _2X,
                _5X,
                _10X,
                _15X,
                _30X,
                _60X,
                _150X,
                _300X,
                _900X,
                _1800X,
                REALTIME,
                SLOW_MOTION,
                AUTO,
                SLOW_UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproTimeWarpSpeedEnum {
        }

    }

    /**
     * Setting ids. RESOLUTION (2) and FRAMES_PER_SECOND (3) match by name the resolution and
     * frame-rate holders, and VIDEO_LENS, PHOTO_LENS and MULTI_SHOT_LENS (121 to 123) match the
     * three lens holders. This file itself does nothing to link an id to a holder.
     */
    public static class CruxCodecBtleGoproSettingId {
        public final static int NONE = 0;
        public final static int RESOLUTION = 2;
        public final static int FRAMES_PER_SECOND = 3;
        public final static int VIDEO_LENS = 121;
        public final static int PHOTO_LENS = 122;
        public final static int MULTI_SHOT_LENS = 123;
        public final static int AUTO_OFF = 59;
        public final static int MAX_LENS_MOD_ENABLE = 162;

        /**
         * Only five ids are listed. NONE, AUTO_OFF and MAX_LENS_MOD_ENABLE are declared above but
         * are outside this set, so lint accepts them only where this annotation is not applied.
         */
        @IntDef({
                RESOLUTION,
                FRAMES_PER_SECOND,
                VIDEO_LENS,
                PHOTO_LENS,
                MULTI_SHOT_LENS,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproSettingIdEnum {
        }

    }

    /**
     * Status ids are sparse between 0 and 113 and declared out of numeric order, with NONE as 0.
     * No switch in this file uses them, so the compiler would not catch two ids given the same
     * number. Each new id needs a value checked by hand against the whole list.
     */
    public static class CruxCodecBtleGoproStatusCode {
        public final static int NONE = 0;
        public final static int INTERNAL_BATTERY_PRESENT = 1;
        public final static int INTERNAL_BATTERY_LEVEL = 2;
        public final static int EXTERNAL_BATTERY_PRESENT = 3;
        public final static int EXTERNAL_BATTERY_LEVEL = 4;
        public final static int SYSTEM_HOT = 6;
        public final static int SYSTEM_BUSY = 8;
        public final static int QUICK_CAPTURE_ACTIVE = 9;
        public final static int ENCODING_ACTIVE = 10;
        public final static int LCD_LOCK_ACTIVE = 11;
        public final static int VIDEO_PROGRESS_COUNTER = 13;
        public final static int WIRELESS_CONNECTIONS_ENABLED = 17;
        public final static int WIFI_AP_STATE = 22;
        public final static int CAMERA_PAIR_STATE = 19;
        public final static int CAMERA_PAIR_TYPE = 20;
        public final static int PAIR_TIME = 21;
        public final static int SCAN_TIME_MSEC = 23;
        public final static int PROVISION_STATUS = 24;
        public final static int REMOTE_CONTROL_VERSION = 26;
        public final static int REMOTE_CONTROL_CONNECTED = 27;
        public final static int PAIRING = 28;
        public final static int WLAN_SSID = 29;
        public final static int AP_SSID = 30;
        public final static int APP_COUNT = 31;
        public final static int PREVIEW_STREAM_ENABLED = 32;
        public final static int SD_STATUS = 33;
        public final static int REMAINING_PHOTOS = 34;
        public final static int REMAINING_VIDEO_TIME = 35;
        public final static int NUM_GROUP_PHOTOS = 36;
        public final static int NUM_GROUP_VIDEOS = 37;
        public final static int NUM_TOTAL_PHOTOS = 38;
        public final static int NUM_TOTAL_VIDEOS = 39;
        public final static int DATE_TIME = 40;
        public final static int OTA_STATUS = 41;
        public final static int DOWNLOAD_CANCEL_REQUEST_PENDING = 42;
        public final static int MULTI_SHOT_COUNT_DOWN = 49;
        public final static int CAMERA_LOCATE_ACTIVE = 45;
        public final static int REMAINING_SPACE = 54;
        public final static int SUPPORTED = 55;
        public final static int CURRENT_TIME_MSEC = 57;
        public final static int LAST_HILIGHT_TIME_MSEC = 59;
        public final static int NEXT_POLL_MSEC = 60;
        public final static int GPS_STATUS = 68;
        public final static int INTERNAL_BATTERY_PERCENTAGE = 70;
        public final static int AP_STATE = 69;
        public final static int EXPOSURE_SELECT_TYPE = 65;
        public final static int EXPOSURE_SELECT_X = 66;
        public final static int EXPOSURE_SELECT_Y = 67;
        public final static int IN_CONTEXTUAL_MENU = 63;
        public final static int REMAINING_TIMELAPSE_TIME = 64;
        public final static int MOBILE_FRIENDLY_VIDEO = 78;
        public final static int FIRST_TIME_USE = 79;
        public final static int DIGITAL_ZOOM_ACTIVE = 77;
        public final static int DIGITAL_ZOOM = 75;
        public final static int WIRELESS_BAND = 76;
        public final static int BAND_5GHZ_AVAIL = 81;
        public final static int SYSTEM_READY = 82;
        public final static int BATT_OKAY_FOR_OTA = 83;
        public final static int CAMERA_LENS_TYPE = 105;
        public final static int VIDEO_LOW_TEMP_ALERT = 85;

        /**
         * Values in this block are not in numeric order, for example 89, 103, 102, 104, 56, so
         * finding a free id means scanning all the constants.
         */
        public final static int CURRENT_MODE = 89;
        public final static int TIMEWARP_SPEED_RAMP_ACTIVE = 103;
        public final static int MEDIA_MOD_MIC_STATUS = 102;
        public final static int LINUX_CORE_ACTIVE = 104;
        public final static int WIFI_BARS = 56;

        public final static int ACTIVE_VIDEO_PRESETS = 93;

        public final static int REMAINING_LIVE_BURSTS = 99;
        public final static int NUM_TOTAL_LIVE_BURSTS = 100;

        public final static int LOGS_READY = 91;
        public final static int TIMEWARP_1X_ACTIVE = 92;
        public final static int ACTIVE_TIMELAPSE_PRESETS = 95;
        public final static int ACTIVE_PRESET = 97;
        public final static int PRESET_MODIFIED = 98;
        public final static int ACC_MIC_STATUS = 74;
        public final static int ACTIVE_PRESETS_GROUP = 96;
        public final static int ACTIVE_PHOTO_PRESETS = 94;
        public final static int NUM_HILIGHTS = 58;
        public final static int VIDEO_HINDSIGHT_CAPTURE_ACTIVE = 106;
        public final static int MEDIA_MOD_STATUS = 110;
        public final static int CREATING_PRESET = 109;
        public final static int CAPTURE_DELAY_ACTIVE = 101;
        public final static int SCHEDULED_PRESET = 107;
        public final static int SCHEDULED_ENABLED = 108;
        public final static int ZOOM_WHILE_ENCODING = 88;
        public final static int ACTUAL_ORIENTATION = 86;
        public final static int THERMAL_MITIGATION_MODE = 87;
        public final static int TURBO_TRANSFER = 113;

        /**
         * The list ends at VIDEO_LOW_TEMP_ALERT. Several declared ids, among them NONE,
         * REMAINING_SPACE, BAND_5GHZ_AVAIL and every id from CURRENT_MODE down, are not listed, so
         * passing them to an annotated int is reported by lint.
         */
        @IntDef({
                INTERNAL_BATTERY_PRESENT,
                INTERNAL_BATTERY_LEVEL,
                EXTERNAL_BATTERY_PRESENT,
                EXTERNAL_BATTERY_LEVEL,
                SYSTEM_HOT,
                SYSTEM_BUSY,
                QUICK_CAPTURE_ACTIVE,
                ENCODING_ACTIVE,
                LCD_LOCK_ACTIVE,
                VIDEO_PROGRESS_COUNTER,
                WIRELESS_CONNECTIONS_ENABLED,
                WIFI_AP_STATE,
                CAMERA_PAIR_STATE,
                CAMERA_PAIR_TYPE,
                PAIR_TIME,
                SCAN_TIME_MSEC,
                PROVISION_STATUS,
                REMOTE_CONTROL_VERSION,
                REMOTE_CONTROL_CONNECTED,
                PAIRING,
                WLAN_SSID,
                AP_SSID,
                APP_COUNT,
                PREVIEW_STREAM_ENABLED,
                SD_STATUS,
                REMAINING_PHOTOS,
                REMAINING_VIDEO_TIME,
                NUM_GROUP_PHOTOS,
                NUM_GROUP_VIDEOS,
                NUM_TOTAL_PHOTOS,
                NUM_TOTAL_VIDEOS,
                DATE_TIME,
                OTA_STATUS,
                DOWNLOAD_CANCEL_REQUEST_PENDING,
                MULTI_SHOT_COUNT_DOWN,
                CAMERA_LOCATE_ACTIVE,
                SUPPORTED,
                CURRENT_TIME_MSEC,
                LAST_HILIGHT_TIME_MSEC,
                NEXT_POLL_MSEC,
                GPS_STATUS,
                INTERNAL_BATTERY_PERCENTAGE,
                AP_STATE,
                EXPOSURE_SELECT_TYPE,
                EXPOSURE_SELECT_X,
                EXPOSURE_SELECT_Y,
                IN_CONTEXTUAL_MENU,
                REMAINING_TIMELAPSE_TIME,
                MOBILE_FRIENDLY_VIDEO,
                FIRST_TIME_USE,
                DIGITAL_ZOOM_ACTIVE,
                DIGITAL_ZOOM,
                WIRELESS_BAND,
                CAMERA_LENS_TYPE,
                VIDEO_LOW_TEMP_ALERT
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproStatusCodeEnum {
        }

    }

    /**
     * Preset group ids run from 1000 to 1002, with 65535 as unknown, matching the model holder's
     * sentinel rather than the common 255.
     */
    public static class CruxCodecBtleGoproPresetGroup {
        public final static int VIDEO = 1000;
        public final static int PHOTO = 1001;
        public final static int TIMELAPSE = 1002;
        public final static int UNKNOWN = 65535;

        @IntDef({
                VIDEO,
                PHOTO,
                TIMELAPSE,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproPresetGroupEnum {
        }

        /**
         * Maps a group id to its name, so toString(1002) gives "TIMELAPSE" and toString(65535)
         * gives "UNKNOWN". An id outside the set, for example a preset icon code 0, gives
         * "UNKNOWN_0".
         */
        public static String toString(int presetId) {
            switch (presetId) {
                case VIDEO:
                    return "VIDEO";
                case PHOTO:
                    return "PHOTO";
                case TIMELAPSE:
                    return "TIMELAPSE";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + presetId;
            }
        }

    }

    /**
     * Storage states: 0 is OK and 1 to 5 are card conditions. There are two unknown values:
     * UNKNOWN is 6, right after the card states, while SD_CARD_UNKNOWN is 255. A test for an
     * unrecognized state has to check the specific constant it means.
     */
    public static class CruxCodecBtleGoproPrimaryStorageStatus {
        public final static int OK = 0;
        public final static int SD_CARD_FULL = 1;
        public final static int SD_CARD_REMOVED = 2;
        public final static int SD_CARD_FORMAT_ERROR = 3;
        public final static int SD_CARD_BUSY = 4;
        public final static int SD_CARD_SWAPPED = 5;
        public final static int SD_CARD_UNKNOWN = 255;
        /**
         * UNKNOWN is 6 in this holder, not the 255 used elsewhere. Code that assumes 255 means
         * unknown would read this value as a real state.
         */
        public final static int UNKNOWN = 6;

        @IntDef({
                OK,
                SD_CARD_FULL,
                SD_CARD_REMOVED,
                SD_CARD_FORMAT_ERROR,
                SD_CARD_BUSY,
                SD_CARD_SWAPPED,
                UNKNOWN,
                SD_CARD_UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleGoproPrimaryStorageStatusEnum {
        }

        /**
         * Distinguishes the two unknowns by name: toString(6) gives "UNKNOWN" and toString(255)
         * gives "SD_CARD_UNKNOWN". Any other unassigned code, for example 7, gives "UNKNOWN_7".
         */
        public static String toString(int type) {
            switch (type) {
                case OK:
                    return "OK";
                case SD_CARD_FULL:
                    return "SD_CARD_FULL";
                case SD_CARD_REMOVED:
                    return "SD_CARD_REMOVED";
                case SD_CARD_FORMAT_ERROR:
                    return "SD_CARD_FORMAT_ERROR";
                case SD_CARD_BUSY:
                    return "SD_CARD_BUSY";
                case SD_CARD_SWAPPED:
                    return "SD_CARD_SWAPPED";
                case SD_CARD_UNKNOWN:
                    return "SD_CARD_UNKNOWN";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + type;
            }
        }

    }

}
