/*
 * Lists every known sensor and device product, each with a unique integer code and optional
 * regular expressions for its advertised Bluetooth name. A static block indexes the constants by
 * code and fails class initialization if two constants share one. fromName, fromCode and
 * fromCruxWahooProductTypeDevice resolve a product by scanning or lookup, and fromSensorType picks
 * a representative product for a sensor type. getSensorType maps each product back to a sensor
 * type, and most family predicates build on that mapping or on fixed sets of constants.
 */
package com.ralrevio.connector.conn.connections.params;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;

/**
 * Enumeration of all devices types.
 */
public enum ProductType {

    // Ensure unique enum code !!
    BEETS_BLU(0, "^Beets BLU HRM1$"),
    /**
     * The order of constants matters: fromName returns the first constant whose pattern matches,
     * so a broad pattern declared earlier would win over a narrower one declared later.
     */
    CASIO_STB1000(1, "^CASIO STB-1000 $"),
    CATEYE_CSC(2, "^CATEYE_CSC$"),
    CATEYE_HR(3, "^CATEYE_HRM$"),
    CYCLEOPS_POWERCAL(4, "^PowerCal$"),
    CYCLEOPS_POWERTAP(5, "^powertap$"),
    KINETIC_IN_RIDE(6, "^InRide by Wahoo$"),
    MAGELLAN_BOISE(7, "^Boise$"),
    MAGELLAN_ECHO(8, "^Echo$"),
    MI_COACH_HRM(9, "^miCoach HRM$"),
    MIO_GLOBAL_ALPHA(10, "^ALPHA$", "^MIO GLOBAL$"),
    /**
     * A constant built without patterns gets an empty array from the varargs constructor, so
     * fromName skips it and it can only be reached by code, by fromSensorType or through the crux
     * mapping.
     */
    NORDIC_DFU_MODE(11),
    PEAR_HRM(12, "^PEAR V1.7$", "^PEAR V3.0$"),
    POLAR_RUN(13, "^Polar RUN [0-9a-fA-F]{8}$"),
    POWER_BEAM_PRO_BT(14, "^powerbeam$"),
    /**
     * String.matches must match the whole name, so a pattern without a trailing $ still matches
     * only the exact text, e.g. "Scosche HRM" but not "Scosche HRM 12".
     */
    SCOSCHE_HRM(15, "^Scosche HRM"),
    SCOSCHE_SPEED_CADENCE(16, "^Scosche BlueSC"),
    SLEEP_RATE_HR(17, "^SleepRate BLE v1.2$"),
    SMART_EASE_HR(18, "^Smart Ease HR Strap$"),
    SPREE_FITNESS_MONITOR(19, "^Spree$"),
    /**
     * The first pattern is a literal that matches only "stages_power_meter"; the second accepts
     * "Stages" with an optional suffix of one to five digits or spaces, e.g. "Stages 123".
     */
    STAGES_POWER(20, "stages_power_meter", "^Stages( [0-9 ]{1,5})?$"),
    TACX_SATORI(21, "^Tacx Satori"),
    TIMEX_M054(22, "^TIMEX [0-9a-fA-F]{4}$", "^RUNx50 [0-9a-fA-F]{4}$"),
    VIIIIVA_4IIII_HRM(23, "^Viiiiva[0-9a-fA-F]{4}$"),
    WAHOO_BALANCE(24, "^Wahoo Scale.*"),
    WAHOO_BLUEHR(25, "^Wahoo HRM.*"),
    /**
     * The first pattern already accepts any name starting "Wahoo BlueSC", so the second never
     * decides a match on its own.
     */
    WAHOO_BLUESC(26, "^Wahoo BlueSC.*", "^Wahoo BlueSC [0-9a-fA-F]{4}$"),
    /**
     * Each pattern needs exactly four or six hex digits after "ELEMNT ", so "ELEMNT MINI 1A2B"
     * fails here and is left for WAHOO_ELEMNT_MINI.
     */
    WAHOO_ELEMNT(27, "^ELEMNT [0-9a-fA-F]{4}", "^ELEMNT [0-9a-fA-F]{6}"),
    WAHOO_ELEMNT_MINI(55, "^ELEMNT MINI [0-9a-fA-F]{4}", "^ELEMNT MINI [0-9a-fA-F]{6}"),
    WAHOO_ELEMNT_BOLT(56, "^ELEMNT BOLT [0-9a-fA-F]{4}", "^ELEMNT BOLT [0-9a-fA-F]{6}"),
    WAHOO_ELEMNT_RIVAL(60, "^ELEMNT RIVAL [0-9a-fA-F]{6}"),
    WAHOO_KICKR(28, "^Wahoo KICKR [0-9a-fA-F]{4,5}$", "^Wahoo KICKR$"),
    WAHOO_KICKR_SNAP(46, "^KICKR SNAP [0-9a-fA-F]{4}$"),
    WAHOO_RFLKT(29, "^RFLKT$"),
    WAHOO_RFLKT_PLUS(30, "^RFLKT\\+$"),
    /**
     * The CADENCE suffix allows uppercase hex only, so "Wahoo CADENCE 1A2B" matches while "Wahoo
     * CADENCE 1a2b" matches none of these.
     */
    WAHOO_RPM(31, "^Wahoo Cadence Pod$", "^Wahoo CADENCE( [0-9A-F]{4,5})?$", "^RPM$", "^RPM [0-9a-fA-F]{4}$"),
    WAHOO_TICKR(32, "^TICKR$", "^TICKR [0-9a-fA-F]{4}$"),
    WAHOO_TICKR_RUN(33, "^TICKR RUN$", "^TICKR RUN [0-9a-fA-F]{4}$"),
    WAHOO_TICKR_X(34, "^TICKR X$", "^TICKR X [0-9a-fA-F]{4}$"),
    WAHOO_TICKR_FIT(63, "^TICKR FIT [0-9a-fA-F]{4}$"),

    /**
     * These generic types carry no patterns; fromSensorType returns most of them when only the
     * sensor type of a device is known.
     */
    GENERIC_BIKE_CADENCE(35),
    GENERIC_BIKE_POWER(36),
    GENERIC_BIKE_SPEED(37),
    GENERIC_BIKE_SPEED_CADENCE(38),
    GENERIC_FOOTPOD(39),
    GENERIC_HEARTRATE(40),
    GENERIC_FITNESS_EQUIPMENT(47),
    GENERIC_GEAR_SELECTION(50),
    GENERIC_MUSCLE_OXYGEN(49),
    GENERIC_TYRE_PRESSURE(68),
    SHIMANO_DI2(48),

    INTERNAL_ACCELEROMETER(41),
    INTERNAL_BAROMETER(42),
    INTERNAL_GPS(43),
    INTERNAL_TEMPERATURE(44),
    ANCS(45),

    WAHOO_RPM_SPEED(51, "^Wahoo SPEED( [0-9A-F]{4,5})?$"),

    POWERTAP_P1_RIGHT(52, "^powertap P1.R$"),
    POWERTAP_P1_LEFT(53, "^powertap P1.L$"),
    POLAR_LOOK_KEO(54, "^Polar PWR [0-9a-fA-F]{8}$"),
    WAHOO_DFU(57),
    _2INPOWER(58, "^2INpower_[0-9]*$"),
    POWER2MAX_NG(59, "^P2M NG [0-9]*$", "^P2M_NG [0-9]*$"),
    POWERTAP_P1S(61, "^powertap P1.S$"),
    VIIIIVA_4IIII_PRECISION_PM(64, "^PRECISION$"),
    WAHOO_KICKR_CLIMB(65, "^KICKR CLIMB [0-9a-fA-F]{4}$"),
    /**
     * The trailing letter must be L, R or U, e.g. "ASSIOMA12L"; ASSIOMA_PM_LEFT, ASSIOMA_PM_RIGHT
     * and ASSIOMA_PM_UNO have no patterns, so a name match always yields ASSIOMA_PM.
     */
    ASSIOMA_PM(66, "^ASSIOMA([0-9]*)([LRU])$"),
    TACX_NEO(67, "^Tacx Neo [0-9]*$"),
    ELITE_DIRETO(69, "^DI$"),
    WAHOO_HEADWIND(70, "^HEADWIND [0-9a-fA-F]{4}$"),
    WAHOO_KICKR_CORE(71, "^KICKR CORE [0-9a-fA-F]{4}$"),

    /**
     * From here on the constants have no name patterns and are resolved by code or crux mapping
     * only.
     */
    WAHOO_ELEMNT_ROAM(72),
    WAHOO_ELEMNT_ACE(73),
    WAHOO_KICKR_BIKE(74),
    WAHOO_KICKR_BIKE_SHIFT(75),
    WAHOO_KICKR_MOVE(76),
    WAHOO_KICKR_ROLLR(77),
    WAHOO_TREADMILL(78),
    WAHOO_POWER_PEDALS_LEFT(79),
    WAHOO_POWER_PEDALS_RIGHT(80),
    WAHOO_TRACKR_HR(81),
    WAHOO_TRACKR_SPEED(82),
    WAHOO_TRACKR_CADENCE(83),
    WAHOO_TRACKR_RADAR(84),
    WAHOO_KICKR_WIFI_ESP(85),
    WAHOO_KICKR_CORE_WIFI_ESP(86),
    WAHOO_KICKR_BIKE_WIFI_ESP(87),
    WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP(88),
    WAHOO_KICKR_MOVE_ESP(89),
    WAHOO_TREAD_WIFI_ESP(90),
    WAHOO_DIRCON_ETHERNET(91),
    ASSIOMA_PM_LEFT(92),
    ASSIOMA_PM_RIGHT(93),
    ASSIOMA_PM_UNO(94),
    GARMIN_HRM_PRO(95),
    GARMIN_HRM_DUAL(96),
    GARMIN_VECTOR_3(97),
    GARMIN_RALLY(98),
    FITIF_PM(99),
    PIONEER_PM(100),
    SHIMANO_9200(101),
    STRYD(102),
    FOURTH_FRONTIER(103),
    SCHWALBE_AIRMAX(104),
    ANGI(105),
    GOPRO(106),
    GENERIC_BIKE_LIGHT(107),
    GENERIC_BIKE_RADAR(108),
    GENERIC_CORE_TEMP(109),
    GENERIC_FORCE_VECTOR(110),
    GENERIC_LEV(111),
    INTERNAL_PPG(112),
    INTERNAL_ENERGY_ESTIMATOR(113),
    /** A product not known to this version. */
    UNKNOWN(0xFFFF);


    /**
     * values() returns a new array on every call, so it is cached once and reused by the static
     * block, fromName and fromCruxWahooProductTypeDevice, which all scan in declaration order.
     */
    @NonNull
    public static final ProductType[] allTypes = ProductType.values();

    /**
     * Keyed by each constant's code; filled once by the static block below and then only read by
     * fromCode.
     */
    @NonNull
    private static SparseArray<ProductType> typesByCode = new SparseArray<>();

    static {
        for (ProductType t : allTypes) {
            // indexOfKey is non-negative only when the code was already stored, so a repeated code
            // throws and the enum fails to initialize instead of one constant silently hiding
            // another.
            if (typesByCode.indexOfKey(t.code) >= 0) {
                throw new AssertionError("Non unique code");
            }
            typesByCode.put(t.code, t);
        }
    }

    /**
     * Unique across all constants, as the static block checks; codes need not follow declaration
     * order (WAHOO_ELEMNT_MINI is 55, yet declared before WAHOO_KICKR at 28).
     */
    private final int code;

    @NonNull
    private final String[] namePatterns;

    /**
     * Patterns are kept as strings and handed to String.matches on each fromName call.
     */
    private ProductType(int code, @NonNull String... namePatterns) {
        this.code = code;
        this.namePatterns = namePatterns;
    }

    public int getCode() {
        return code;
    }

    public boolean isElemnt() {
        return (this == WAHOO_ELEMNT) || (this == WAHOO_ELEMNT_BOLT) ||(this == WAHOO_ELEMNT_MINI) || (this == WAHOO_ELEMNT_RIVAL)
                || (this == WAHOO_ELEMNT_ROAM) || (this == WAHOO_ELEMNT_ACE);
    }

    public boolean isElemntComputer() {
        // Every ELEMNT model except the RIVAL watch counts as a computer.
        return isElemnt() && this != WAHOO_ELEMNT_RIVAL;
    }

    public boolean isElemntWatch() {
        return this == WAHOO_ELEMNT_RIVAL;
    }

    public boolean isKickrBike() {
        return (this == WAHOO_KICKR_BIKE) || (this == WAHOO_KICKR_BIKE_SHIFT);
    }

    public boolean isBikeLight() {
        // Goes through getSensorType, so a product whose sensor type is null gives false.
        return getSensorType() == SensorType.BIKE_LIGHT;
    }

    /** The WiFi modules of the KICKR family, which report as sensors of their own. */
    public boolean isWifiEsp() {
        switch (this) {
            case WAHOO_KICKR_WIFI_ESP:
            case WAHOO_KICKR_CORE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP:
            case WAHOO_KICKR_MOVE_ESP:
            case WAHOO_TREAD_WIFI_ESP:
                return true;
            default:
                return false;
        }
    }

    /** @return true if the code is that of a WiFi module */
    public static boolean isWifiEsp(int code) {
        // An unused code such as 62 gives null from fromCode and so false here.
        ProductType productType = fromCode(code);
        return productType != null && productType.isWifiEsp();
    }

    /**
     * Products whose firmware is updated through the device they are part of: the WiFi modules
     * and the KICKR CLIMB.
     */
    public boolean isIndirectFwu() {
        return isWifiEsp() || this == WAHOO_KICKR_CLIMB;
    }

    public boolean isWahoo() {
        // Decided by the constant's name prefix, not by its name patterns; KINETIC_IN_RIDE, whose
        // pattern contains "Wahoo", gives false.
        return name().startsWith("WAHOO_");
    }

    public boolean isPowerMeter() {
        // Counts everything getSensorType maps to BIKE_POWER, including trainers such as
        // WAHOO_KICKR and pedals such as GARMIN_VECTOR_3.
        return getSensorType() == SensorType.BIKE_POWER;
    }

    /**
     * The phone's own sensors and ANCS have no battery to show.
     */
    public boolean showBattery() {
        // Every constant not listed here, UNKNOWN included, shows a battery.
        switch (this) {
            case INTERNAL_ACCELEROMETER:
            case INTERNAL_BAROMETER:
            case INTERNAL_GPS:
            case INTERNAL_TEMPERATURE:
            case INTERNAL_PPG:
            case INTERNAL_ENERGY_ESTIMATOR:
            case ANCS:
                return false;
            default:
                return true;
        }
    }

    public boolean isGeneric() {
        // Only these ten constants count; later generic types such as GENERIC_BIKE_LIGHT and
        // GENERIC_LEV return false.
        switch (this) {
            case GENERIC_BIKE_CADENCE:
            case GENERIC_BIKE_POWER:
            case GENERIC_BIKE_SPEED:
            case GENERIC_BIKE_SPEED_CADENCE:
            case GENERIC_FOOTPOD:
            case GENERIC_HEARTRATE:
            case GENERIC_GEAR_SELECTION:
            case GENERIC_MUSCLE_OXYGEN:
            case GENERIC_FITNESS_EQUIPMENT:
            case GENERIC_TYRE_PRESSURE:
                return true;
            default:
                return false;
        }
    }

    public boolean isKickr() {
        // The narrow set of three classic KICKRs; the overload with a flag widens it.
        return (this == WAHOO_KICKR) || (this == WAHOO_KICKR_SNAP) || (this == WAHOO_KICKR_CORE);
    }

    /**
     * The KICKR trainer family: the classic KICKRs, the later trainers of the family and their
     * WiFi versions, and with includeKickrBike the KICKR BIKEs too.
     */
    public boolean isKickr(boolean includeKickrBike) {
        // Constants outside the listed cases fall back to isKickr(), so WAHOO_KICKR, SNAP and CORE
        // return true whatever the flag is. For example, WAHOO_KICKR_BIKE with false gives false,
        // WAHOO_KICKR_ROLLR gives true, and WAHOO_KICKR_CLIMB gives false.
        switch (this) {
            case WAHOO_KICKR_MOVE:
            case WAHOO_KICKR_ROLLR:
            case WAHOO_KICKR_WIFI_ESP:
            case WAHOO_KICKR_CORE_WIFI_ESP:
            case WAHOO_KICKR_MOVE_ESP:
                return true;
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_SHIFT:
            case WAHOO_KICKR_BIKE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP:
                return includeKickrBike;
            default:
                return isKickr();
        }
    }

    public boolean isRflkt() {
        return (this == WAHOO_RFLKT) || (this == WAHOO_RFLKT_PLUS);
    }

    public boolean isTickr() {
        return (this == WAHOO_TICKR) || (this == WAHOO_TICKR_RUN) || (this == WAHOO_TICKR_X) || (this == WAHOO_TICKR_FIT);
    }

    public boolean isTrainer() {
        // WAHOO_KICKR_CLIMB, TACX_NEO and ELITE_DIRETO report FITNESS_EQUIP from getSensorType, but
        // they are not counted as trainers here.
        return isKickr() || (this == GENERIC_FITNESS_EQUIPMENT);
    }

    public boolean isKickrOrClimb() {
        // Adds the CLIMB to the three classic KICKRs; the WiFi and later family members are not
        // included.
        return (this == WAHOO_KICKR_CLIMB) || isKickr();
    }

    /**
     * @return ProductType from code.
     */
    @Nullable
    public static ProductType fromCode(int code) {
        // SparseArray.get returns null for an absent key, so an unknown code gives null rather
        // than UNKNOWN; UNKNOWN itself is found only by 0xFFFF, i.e. 65535.
        return typesByCode.get(code);
    }

    /**
     * The reverse of CruxWahooProductTypeUtils.fromProductType: the first ProductType, in
     * declaration order, that maps to the given crux Wahoo product type, or null.
     */
    @Nullable
    public static ProductType fromCruxWahooProductTypeDevice(int cruxWahooProductType) {
        for (ProductType type : allTypes) {
            // Every call to the crux helper is made per constant until one matches, so a lookup
            // costs up to one call per constant. Comparing through Integer.equals means that a
            // null result from the helper, should it return one, never matches and is never
            // unboxed.
            if (Integer.valueOf(cruxWahooProductType).equals(CruxWahooProductTypeUtils.fromProductType(type))) {
                return type;
            }
        }
        return null;
    }

    /**
     * Determines the ProductType from the BLE device name.
     */
    @Nullable
    public static ProductType fromName(String deviceName) {
        // A null name, a name matching no pattern, and an empty name all give null; UNKNOWN is
        // never returned here.
        if (deviceName != null) {
            for (ProductType type : allTypes) {
                // Constants with an empty pattern array are skipped, so only the pattern-bearing
                // constants can come out of this method.
                if (type.namePatterns.length != 0) {
                    String[] patterns = type.namePatterns;
                    for (String p : patterns) {
                        // String.matches compiles the pattern on each call and requires a match of
                        // the whole name, e.g. "TICKR X 1A2B" fails both WAHOO_TICKR patterns and
                        // is matched later by WAHOO_TICKR_X.
                        if (deviceName.matches(p)) {
                            return type;
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Never returns null: each sensor type without a case falls to the default branch.
     */
    @NonNull
    static ProductType fromSensorType(@NonNull SensorType sensorType) {
        // This is not the inverse of getSensorType. BOLT maps to WAHOO_ELEMNT, which maps back to
        // DISPLAY. DFU maps to WAHOO_DFU, which maps back to null.
        switch (sensorType) {
            case BIKE_CADENCE:
                return ProductType.GENERIC_BIKE_CADENCE;
            case BIKE_POWER:
                return ProductType.GENERIC_BIKE_POWER;
            case BIKE_SPEED:
                return ProductType.GENERIC_BIKE_SPEED;
            case BIKE_SPEED_CADENCE:
                return ProductType.GENERIC_BIKE_SPEED_CADENCE;
            case DISPLAY:
                // A DISPLAY sensor type is represented by the RFLKT, although the ELEMNT models
                // also report DISPLAY.
                return ProductType.WAHOO_RFLKT;
            case FOOTPOD:
                return ProductType.GENERIC_FOOTPOD;
            case GEAR_SELECTION:
                return ProductType.GENERIC_GEAR_SELECTION;
            case HEARTRATE:
                return ProductType.GENERIC_HEARTRATE;
            case MUSCLE_OXYGEN:
                return ProductType.GENERIC_MUSCLE_OXYGEN;
            case TYRE_PRESSURE:
                return ProductType.GENERIC_TYRE_PRESSURE;
            case ELEMNT:
                return ProductType.WAHOO_ELEMNT;
            case GPS:
                return ProductType.INTERNAL_GPS;
            case BAROM:
                return ProductType.INTERNAL_BAROMETER;
            case TEMP:
                return ProductType.INTERNAL_TEMPERATURE;
            case ACCEL:
                return ProductType.INTERNAL_ACCELEROMETER;
            case ANCS:
                return ProductType.ANCS;
            case FITNESS_EQUIP:
                return ProductType.GENERIC_FITNESS_EQUIPMENT;
            case DFU:
                return ProductType.WAHOO_DFU;
            case HEADWIND:
                return ProductType.WAHOO_HEADWIND;
            // Sensor types without a case here, such as BIKE_RADAR or BIKE_LIGHT, are logged as
            // unexpected and resolved to INTERNAL_GPS, so callers get a usable product but a
            // GPS-typed one.
            default:
                Logger2.logUnexpected(sensorType.name());
                return ProductType.INTERNAL_GPS;

        }
    }

    /**
     * Returns null for products that are not sensors of a known type; isBikeLight and isPowerMeter
     * then give false. For example, SHIMANO_9200 maps to BIKE_POWER, so isPowerMeter is true,
     * while WAHOO_BALANCE maps to null.
     */
    @Nullable
    public SensorType getSensorType() {
        switch (this) {
            case GENERIC_BIKE_CADENCE:
            case WAHOO_RPM:
            case WAHOO_TRACKR_CADENCE:
                return SensorType.BIKE_CADENCE;
            case CYCLEOPS_POWERCAL:
            case CYCLEOPS_POWERTAP:
            case GENERIC_BIKE_POWER:
            case KINETIC_IN_RIDE:
            case STAGES_POWER:
            case TACX_SATORI:
            case WAHOO_KICKR:
            case WAHOO_KICKR_SNAP:
            case WAHOO_KICKR_CORE:
            case POWERTAP_P1_RIGHT:
            case POWERTAP_P1_LEFT:
            case POLAR_LOOK_KEO:
            case _2INPOWER:
            case POWER2MAX_NG:
            case POWERTAP_P1S:
            case VIIIIVA_4IIII_PRECISION_PM:
            case ASSIOMA_PM:
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_SHIFT:
            case WAHOO_KICKR_MOVE:
            case WAHOO_KICKR_ROLLR:
            case WAHOO_KICKR_WIFI_ESP:
            case WAHOO_KICKR_CORE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP:
            case WAHOO_KICKR_MOVE_ESP:
            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT:
            case ASSIOMA_PM_LEFT:
            case ASSIOMA_PM_RIGHT:
            case ASSIOMA_PM_UNO:
            case GARMIN_VECTOR_3:
            case GARMIN_RALLY:
            case FITIF_PM:
            case PIONEER_PM:
            case SHIMANO_9200:
            case GENERIC_FORCE_VECTOR:
                // Trainers of the KICKR family, the WiFi modules included, report as power
                // sources, while WAHOO_KICKR_CLIMB, TACX_NEO and ELITE_DIRETO report FITNESS_EQUIP
                // below.
                return SensorType.BIKE_POWER;
            case GENERIC_BIKE_SPEED:
            case WAHOO_RPM_SPEED:
            case WAHOO_TRACKR_SPEED:
                return SensorType.BIKE_SPEED;
            case CATEYE_CSC:
            case GENERIC_BIKE_SPEED_CADENCE:
            case SCOSCHE_SPEED_CADENCE:
            case WAHOO_BLUESC:
                return SensorType.BIKE_SPEED_CADENCE;
            case GENERIC_FOOTPOD:
            case STRYD:
                return SensorType.FOOTPOD;
            case BEETS_BLU:
            case CATEYE_HR:
            case GENERIC_HEARTRATE:
            case MI_COACH_HRM:
            case MIO_GLOBAL_ALPHA:
            case PEAR_HRM:
            case POLAR_RUN:
            case POWER_BEAM_PRO_BT:
            case SCOSCHE_HRM:
            case SLEEP_RATE_HR:
            case SMART_EASE_HR:
            case SPREE_FITNESS_MONITOR:
            case VIIIIVA_4IIII_HRM:
            case WAHOO_BLUEHR:
            case WAHOO_TICKR:
            case WAHOO_TICKR_RUN:
            case WAHOO_TICKR_X:
            case WAHOO_TICKR_FIT:
            case WAHOO_TRACKR_HR:
            case GARMIN_HRM_PRO:
            case GARMIN_HRM_DUAL:
            case FOURTH_FRONTIER:
                return SensorType.HEARTRATE;
            case GENERIC_GEAR_SELECTION:
            case SHIMANO_DI2:
                return SensorType.GEAR_SELECTION;
            case GENERIC_TYRE_PRESSURE:
            case SCHWALBE_AIRMAX:
                return SensorType.TYRE_PRESSURE;
            case GENERIC_FITNESS_EQUIPMENT:
            case ELITE_DIRETO:
            case TACX_NEO:
            case WAHOO_KICKR_CLIMB:
            case WAHOO_TREADMILL:
            case WAHOO_TREAD_WIFI_ESP:
                return SensorType.FITNESS_EQUIP;
            case GENERIC_MUSCLE_OXYGEN:
                return SensorType.MUSCLE_OXYGEN;
            case CASIO_STB1000:
            case MAGELLAN_BOISE:
            case MAGELLAN_ECHO:
            case TIMEX_M054:
            case WAHOO_ELEMNT:
            case WAHOO_ELEMNT_MINI:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_RIVAL:
            case WAHOO_RFLKT:
            case WAHOO_RFLKT_PLUS:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_ACE:
                // Both the ELEMNT computers and the RIVAL watch, as well as the third-party
                // watches and head units, report DISPLAY.
                return SensorType.DISPLAY;
            case WAHOO_TRACKR_RADAR:
            case GENERIC_BIKE_RADAR:
                return SensorType.BIKE_RADAR;
            case GENERIC_BIKE_LIGHT:
                return SensorType.BIKE_LIGHT;
            case GENERIC_CORE_TEMP:
                return SensorType.BODY_TEMP;
            case GENERIC_LEV:
                return SensorType.LEV;
            case GOPRO:
                return SensorType.GOPRO;
            case INTERNAL_PPG:
                return SensorType.PPG;
            case INTERNAL_ENERGY_ESTIMATOR:
                return SensorType.ENERGY_ESTIMATOR;
            case INTERNAL_ACCELEROMETER:
                return SensorType.ACCEL;
            case INTERNAL_BAROMETER:
                return SensorType.BAROM;
            case INTERNAL_GPS:
                return SensorType.GPS;
            case INTERNAL_TEMPERATURE:
                return SensorType.TEMP;
            case ANCS:
            case NORDIC_DFU_MODE:
            case WAHOO_BALANCE:
            case WAHOO_DFU:
            case WAHOO_DIRCON_ETHERNET:
            case ANGI:
            case UNKNOWN:
                // These have no sensor type of their own; UNKNOWN is among them, so an unresolved
                // product also yields null.
                return null;
            case WAHOO_HEADWIND:
                return SensorType.HEADWIND;
        }
        // Reached only by a constant without a case in the switch; it is logged as unexpected and
        // treated like the products that have no sensor type.
        Logger2.logUnexpected(this);
        return null;
    }
}
