/*
 * Default values for standard cfg settings: scalars, one-byte masks, encoded byte blobs and lookup
 * tables, plus one method that picks the auto-pause speed by workout type. Several public fields
 * are static but not final, so any code can reassign them at run time; the final ones are fixed
 * once the class is initialized.
 */
package com.ralrevio.support.database;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class StdCfgDefaults {

    /**
     * Int codes for a boolean setting's default. DEFAULT_FEATURE_ENABLE_VIRTUAL_SPEED holds one of
     * these four values instead of a boolean.
     */
    public static class StdCfgBooleanDefault {
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCfgBooleanDefaultEnum {}

        public static final int ALWAYS_FALSE = 0;
        public static final int ALWAYS_TRUE = 1;
        public static final int DEFAULT_FALSE = 2;
        public static final int DEFAULT_TRUE = 3;
    }

    /* ========================== DEFAULT CONSTANTS ======================== */

    protected static final Locale DEFAULT_LANGUAGE = LocaleUtils.US;

    public static final int DEFAULT_WEIGHT_KG = 75;
    static final int DEFAULT_HEIGHT_CM = 180;
    static final int DEFAULT_AGE_YRS = 25;
    static final int DEFAULT_LIFESTYLE = 1;
    static final int DEFAULT_WORKOUT_TYPE = 0;
    static final int DEFAULT_HR_RESTING = 60;
    static final int DEFAULT_POWER_FTP = 200;
    static final int DEFAULT_RUN_CRITICAL_POWER = 280;

    public static boolean ENABLE_BOLT_PROCESSORS_ON_RIVAL = false;
    public static boolean DEFAULT_METRIC = false;
    public static int DEFAULT_FEATURE_ENABLE_VIRTUAL_SPEED = StdCfgBooleanDefault.ALWAYS_FALSE;
    public static boolean DEFAULT_AUTO_PAUSE_ENABLED = true;
    public static final int DEFAULT_AUTO_SHUTDOWN_DURATION_MIN = 15;
    public static boolean DEFAULT_USER_PROFILES_ENABLED = true;
    public static int DEFAULT_BACKLIGHT_CFG = 1;
    public static boolean DEFAULT_USER_PROFILES_USE_APP_ITEMS = false;

    public static KCruxWorkoutType DEFAULT_PROFILE_WORKOUT_TYPE = KCruxWorkoutType.BIKING_INDOOR;

    public static final int DEFAULT_WORKOUT_START_COUNTDOWN_SEC = 5;
    public static final double DEFAULT_WHEEL_CIRC_M = 2.070;
    public static final double DEFAULT_KICKR_SNAP_WHEEL_CIRC_M = 2.075;
    public static boolean DEFAULT_SENSOR_WHEEL_CIRC_AUTO_CAL = true;
    public static final double DEFAULT_WHEEL_CIRC_MAX_M = 65.535;
    public static final double DEFAULT_WHEEL_CIRC_MIN_M = 0;

    /**
     * Crank lengths from 140 to 210 mm in 2.5 mm steps, 29 entries.
     * DEFAULT_CRANK_LENGTH_VALUES_STR holds the matching labels at the same indexes, so the two
     * arrays must change together.
     */
    public static final float[] DEFAULT_CRANK_LENGTH_VALUES_MM = {
            140, 142.5f, 145, 147.5f, 150, 152.5f, 155, 157.5f, 160, 162.5f,
            165, 167.5f, 170, 172.5f, 175, 177.5f, 180, 182.5f, 185, 187.5f,
            190, 192.5f, 195, 197.5f, 200, 202.5f, 205, 207.5f, 210};

    public static final String[] DEFAULT_CRANK_LENGTH_VALUES_STR = {
            "140mm", "142.5mm", "145mm", "147.5mm", "150mm", "152.5mm", "155mm", "157.5mm", "160mm", "162.5mm",
            "165mm", "167.5mm", "170mm", "172.5mm", "175mm", "177.5mm", "180mm", "182.5mm", "185mm", "187.5mm",
            "190mm", "192.5mm", "195mm", "197.5mm", "200mm", "202.5mm", "205mm", "207.5mm", "210mm"};

    public static final int DEFAULT_LED_MODE = 0;

    /**
     * One-byte masks. The first has only the 0x04 bit set, and the next six have every bit set.
     */
    public static final byte[] DEFAULT_DND_MASK = new byte[]{(byte) 0x04};
    public static final byte[] DEFAULT_SOUNDS_MASK = new byte[]{(byte) 0xFF};
    public static final byte[] DEFAULT_LEDS_MASK = new byte[]{(byte) 0xFF};
    public static final byte[] DEFAULT_247_MASK = new byte[]{(byte) 0xFF};
    public static final byte[] DEFAULT_VIBRATIONS_MASK = new byte[]{(byte) 0xFF};
    public static final byte[] DEFAULT_WORK_REST_CFG = new byte[]{(byte) 0xFF};
    public static final byte[] DEFAULT_RACE_RUNNING_CFG = new byte[]{(byte) 0xFF};

    public static final byte[] DEFAULT_SYNC_REQ_MASK = new byte[]{(byte) 0x00};

    public static final byte[] DEFAULT_PAGE_DEFN_BYTES = new byte[]//
    {
            (byte) 0x00, // Revision Number
            (byte) 0x28, // Page Mask lsb
            (byte) 0x00, // Page Mask msb
            (byte) 0x00, // Portrait Mask lsb
            (byte) 0x00, // Portrait Mask msb
    };


    static final int[] DEFAULT_PWR_ZONE_CEILS_WATTS =
            {112, 152, 182, 212, 242, 262, 282};

    /**
     * Four ascending speeds in m/s, from 5 to 20 in steps of 5.
     */
    static final float[] DEFAULT_SPD_ZONE_CEILS_MPS = {5, 10, 15, 20};

    static final int DEFAULT_PWR_ZONE_COUNT = 6;

    static final float DEFAULT_ENABLED_AUTO_PAUSE_SPEED_BIKE_MPS =
            (float) Speed.kph_to_mps(3);

    /**
     * Bike workouts, as judged by CruxWorkoutType_.is_bike, get 3 km/h, about 0.83 m/s; every
     * other type gets 4 km/h, about 1.11 m/s. The non-bike constant is declared below this method,
     * and reading it here works because the body runs only when called, after static
     * initialization has assigned it.
     */
    public static float getDefaultAutoPauseSpeedMps(int cruxWorkoutType) {
        return CruxWorkoutType_.is_bike(cruxWorkoutType) ? DEFAULT_ENABLED_AUTO_PAUSE_SPEED_BIKE_MPS
                : DEFAULT_ENABLED_AUTO_PAUSE_SPEED_MPS;
    }

    static final float DEFAULT_ENABLED_AUTO_PAUSE_SPEED_MPS =
            (float) Speed.kph_to_mps(4);

    static final long DEFAULT_ODOMETER_M = 4294967295L;

    /**
     * Ten bytes with every bit set.
     */
    static final byte[] DEFAULT_AUTO_UPLOAD_MASK = new byte[]//
    {
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
    };

    /**
     * An empty array. If the manager returns it unchanged, getRadarCfg in StdCfgApp takes its
     * empty branch and returns a config without decoding.
     */
    static final byte[] DEFAULT_RADAR_CFG = new byte[]{};
    /**
     * Two zero bytes rather than an empty array. If it is returned as is, getEnabledClmTypes in
     * StdCfgApp decodes it instead of taking the empty branch.
     */
    static final byte[] DEFAULT_ENABLED_CLM_TYPES = new byte[]{0, 0};
    static final byte[] DEFAULT_PMS_CFG = new byte[0];
    static final byte[] DEFAULT_CALIBRATION_RUN = new byte[0];
}
