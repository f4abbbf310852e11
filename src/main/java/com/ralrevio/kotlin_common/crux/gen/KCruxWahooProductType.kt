/*
 * Translates integer product type codes into enum entries through a code-keyed map that the
 * companion object fills from values() at class initialisation. One fromCode overload returns null
 * for a null or unmatched code, and the other substitutes a caller-supplied default.
 */
package com.ralrevio.kotlin_common.crux.gen

@Suppress("EnumEntryName", "unused")
enum class KCruxWahooProductType(val code: Int) {
    APPLICATION(0),
    KICKR(1),
    STAGES_POWER(2),
    RFLKT(3),
    POD(4),
    POD_PEDOMETER(5),
    POD_CADENCE(6),
    TICKR(7),
    TICKR_X(8),
    RFLKT_PLUS(9),
    TICKR_RUN(10),
    BLUE_SC(11),
    HIVE_PEDOMETER(12),
    CAPSTONE(13),
    ECHO(14),
    BOISE(15),
    KICKR_SNAP(16),
    COREHF_GYM_CONNECT(17),
    GYM_ID(18),
    SPINR_SC(19),
    KICKR_DESK(20),
    GEMSRB0101_DEPRECATED_OCT2015(21),
    GEMSAFE_GEMSETST(22),
    GEMSAFE(23),
    GEM_RETROFIT(24),
    GEM_GYMCONNECT_HCI(25),
    CYCLE_HUB_SPEED(26),
    GEM_CSAFE_DIAGNOSTIC(27),
    ELEMNT(28),
    GEM_ASSAULT_AIR_BIKE(29),
    ELEMNT_MINI(30),
    ELEMNT_BOLT(31),
    KICKR_BIKE(32),
    ELEMNT_RIVAL(33),
    KICKR_CLIMB(34),
    TICKR_FIT(35),
    GEMNFC_GEMSAFE(36),
    ELEMNT_ROAM(37),
    ELEMNT_MINI_GPS(38),
    KICKR_HEADWIND(39),
    KICKR_CORE(40),
    POWER_PEDAL(41),
    DIRCON_ETHERNET(42),
    ELEMNT_BOLT2(43),
    KICKR_BIKE_SHIFT(44),
    KICKR_RUN(45),
    KICKR_ROLLR(46),
    ELEMNT_ROAM2(47),
    ELEMNT_CHARLIE(48),
    WIFI_KICKR(49),
    WIFI_BIKE(50),
    WIFI_KICKR_RUN(51),
    WIFI_SHIFT(52),
    ROAD_LIGHT(53),
    RADAR(54),
    KICKR_MOVE(55),
    WIFI_MOVE(56),
    ELEMNT_ACE(57),
    TRACKR_HR(58),
    KICKR_BIKE_MOVE(59),
    TRACKR_SPEED(60),
    TRACKR_CADENCE(61),
    KICKR_LATTE(62),
    ELEMNT_ROAM3(63),
    ELEMNT_BOLT3(64),
    KICKR_CORE_WIFI(65),
    /**
     * Codes jump here from 65 to 501, so from this entry on an entry's ordinal no longer equals
     * its code; this one has ordinal 66.
     */
    SPEEDPLAY_NANO(501),
    SPEEDPLAY_ZERO(502),
    SPEEDPLAY_COMP(503),
    SPEEDPLAY_AERO(504),
    RIGHT_SIDE_NON_POWER(505),
    KICKR_STEER(506),
    EWI_BIKE_SHIFT_EOL_FIXTURE(60001),
    UNKNOWN(65535);

    companion object {
        /**
         * Filled once by the init block below; every code in this enum is distinct, so each entry
         * gets its own key.
         */
        val VALUES: HashMap<Int, KCruxWahooProductType> = HashMap()

        init {
            for (e in values()) {
                VALUES[e.code] = e
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxWahooProductType? {
            if (code == null) return null
            return VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxWahooProductType): KCruxWahooProductType {
            if (code == null) return def
            // Codes in gaps such as 66 to 500 find no entry and fall back to def.
            return VALUES[code] ?: def
        }
    }
}
