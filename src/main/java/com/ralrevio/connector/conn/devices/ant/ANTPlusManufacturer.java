/*
 * Maps ANT+ manufacturer IDs to display names and back. Each constant carries an int code and a
 * display name. At class load the static block indexes every constant by code and by name, and it
 * rejects a duplicate of either. fromCode falls back to INVALID for an unknown code, but fromName
 * returns null for an unknown name, so callers of the two lookups must handle a miss differently.
 */
package com.ralrevio.connector.conn.devices.ant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.garmin.fit.Manufacturer;

import java.util.HashMap;
import java.util.Map;

/**
 * Declaration order is not code order: most codes lie between 1 and 99, DEVELOPMENT is 255 and a
 * later group runs from 257 to 265, so lookups go through the code index and never through
 * ordinal().
 */
public enum ANTPlusManufacturer
{
    ACE_SENSOR                   (43,    "Ace Sensor Inc."),
    ACORN_PROJECTS_APS           (79,    "Acorn Projects ApS"),
    ACTIGRAPHCORP                (5759,  "ActiGraph"),
    ALATECH_TECHNOLOGY_LTD       (58,    "Alatech Technology Ltd."),
    ARCHINOETICS                 (34,    "Archinoetics"),
    A_AND_D                      (21,    "A&D"),
    BEURER                       (19,    "Beurer"),
    BF1SYSTEMS                   (47,    "bf1systems"),
    BKOOL                        (67,    "Bkool"),
    BONTRAGER                    (81,    "Bontrager"),
    BREAKAWAY                    (57,    "Breakaway"),
    BRIM_BROTHERS                (44,    "Brim Brothers"),
    CARDIOSPORT                  (20,    "Cardiosport"),
    CATEYE                       (68,    "CatEye"),
    CICLOSPORT                   (77,    "CicloSport"),
    CITIZEN_SYSTEMS              (36,    "Citizen Systems"),
    CLEAN_MOBILE                 (26,    "Clean Mobile"),
    CONCEPT2                     (40,    "Concept2"),
    DAYTON                       (4,     "Dayton"),
    DEXCOM                       (31,    "Dexcom"),
    DYNASTREAM                   (15,    "Dynastream"),
    DYNASTREAM_OEM               (13,    "Dynastream OEM"),
    ECHOWELL                     (12,    "Echowell"),
    ELITE                        (86,    "Elite"),
    GARMIN                       (1,     "Garmin"),
    GARMIN_FR405_ANTFS           (2,     "Garmin FR405"),
    GEONAUTE                     (61,    "Geonaute"),
    GPULSE                       (25,    "G.Pulse"),
    HMM                          (22,    "HMM"),
    HOLUX                        (39,    "Holux"),
    IBIKE                        (8,     "iBike"),
    IDT                          (5,     "IDT"),
    ID_BIKE                      (62,    "IDbike"),
    IFOR_POWELL                  (54,    "Ifor Powell"),
    LEMOND_FITNESS               (30,    "Lemond Fitness"),
    LIFEBEAM                     (80,    "LifeBEAM"),
    MAGELLAN                     (37,    "Magellan"),
    MAGURA                       (84,    "Magura"),
    MAXWELL_GUIDER               (55,    "Maxwell Guider"),
    METALOGICS                   (50,    "MetaLogics"),
    METRIGEAR                    (17,    "MetriGear"),
    MIO_TECHNOLOGY_EUROPE        (59,    "Mio Technology"),
    MOXY                         (76,    "Moxy"),
    NAUTILUS                     (14,    "Nautilus"),
    NORTH_POLE_ENGINEERING       (66,    "North Pole Engineering"),
    OCTANE_FITNESS               (33,    "Octane Fitness"),
    ONE_GIANT_LEAP               (42,    "One Giant Leap"),
    OSYNCE                       (38,    "o-synce"),
    PEAKSWARE                    (28,    "Peaksware"),
    PEDAL_BRAIN                  (27,    "Pedal Brain"),
    PERCEPTION_DIGITAL           (46,    "Perception Digital"),
    PERIPEDAL                    (72,    "PeriPedal"),
    PHYSICAL_ENTERPRISES         (65,    "Physical Enterprises"),
    PIONEER                      (48,    "Pioneer"),
    POWERBAHN                    (78,    "POWERbahn"),
    QUARQ                        (7,     "Quarq"),
    ROTOR                        (60,    "Rotor"),
    SARIS                        (9,     "Saris"),
    SAXONAR                      (29,    "Saxonar"),
    SCOSCHE                      (83,    "Scosche"),
    SEIKO_EPSON                  (52,    "Seiko Epson"),
    SEIKO_EPSON_OEM              (53,    "Seiko Epson OEM"),
    SIGMASPORT                   (70,    "SIGMA SPORT"),
    SPANTEC                      (49,    "Spantec"),
    SPARK_HK                     (10,    "Spark Technology Limited"),
    SPECIALIZED                  (63,    "Specialized"),
    SRM                          (6,     "SRM"),
    STAGES_CYCLING               (69,    "Stages Cycling"),
    STAR_TRAC                    (56,    "Star Trac"),
    SUUNTO                       (23,    "Suunto"),
    TANITA                       (11,    "Tanita"),
    THE_HURT_BOX                 (35,    "The Hurt Box"),
    THITA_ELEKTRONIK             (24,    "Thita Elektronik"),
    TIMEX                        (16,    "Timex"),
    TOMTOM                       (71,    "TomTom"),
    WAHOO_FITNESS                (32,    "Northwind Devices"),
    WATTBIKE                     (73,    "Wattbike"),
    WELLGO                       (82,    "Wellgo"),
    WOODWAY                      (85,    "Woodway"),
    WTEK                         (64,    "WTEK"),
    XELIC                        (18,    "Xelic"),
    XPLOVA                       (45,    "Xplova"),
    ZEPHYR                       (3,     "Zephyr"),
    _4IIIIS                      (51,    "4iiii Innovations"),
    NIELSEN_KELLERMAN            (87,    "Nielsen Kellerman"),
    DK_CITY                      (88,    "DK City"),
    TACX                         (89,    "TACX"),
    DIRECTION_TECHNOLOGY         (90,    "Direction Technology"),
    MAGTONIC                     (91,    "Magtonic"),
    _1PARTCARBON                 (92,    "1partCarbon"),
    INSIDE_RIDE_TECHNOLOGIES     (93,    "Inside Ride Technologies"),
    SOUND_OF_MOTION              (94,    "Sound of Motion"),
    STRYD                        (95,    "Stryd"),
    ICG                          (96,    "ICG"),
    MI_PULSE                     (97,    "Mi Pulse"),
    BSX_ATHLETICS                (98,    "BSX Athletics"),
    LOOK                         (99,    "Look"),

    /**
     * This group lies above 255, which is one reason the code is held as an int rather than a
     * byte.
     */
    HEALTHANDLIFE                (257,   "Health and Life"),
    LEZYNE                       (258,   "Lezyne"),
    SCRIBE_LABS                  (259,   "Scribe Labs"),
    ZWIFT                        (260,   "Zwift"),
    WATTEAM                      (261,   "Watteam"),
    RECON                        (262,   "Recon Instruments"),
    FAVERO_ELECTRONICS           (263,   "Favero Electronics"),
    DYNOVELO                     (264,   "Dynovelo"),
    STRAVA                       (265,   "Strava"),

    /**
     * Declared after the higher group, which does not matter because both indexes are keyed by
     * value, not by position.
     */
    DEVELOPMENT                  (255,   "Development"),

    /**
     * Takes its code from the FIT library's Manufacturer.INVALID; if that code matched a listed
     * one, the uniqueness check below would abort class loading.
     */
    INVALID                      (Manufacturer.INVALID, "");

    /**
     * Cached once because values() builds a new array on every call.
     */
    @NonNull
    public static final ANTPlusManufacturer[] ALL = ANTPlusManufacturer.values();

    /**
     * SparseArray keeps its int keys sorted and binary-searches them, so a lookup grows with the
     * log of the number of constants.
     */
    @NonNull
    private static SparseArray<ANTPlusManufacturer> BY_CODE = new SparseArray<>();

    /**
     * Keyed by the display name exactly as written, so lookups are case-sensitive: "Development"
     * finds DEVELOPMENT and "development" finds nothing.
     */
    @NonNull
    private static Map<String, ANTPlusManufacturer> BY_NAME = new HashMap<>();

    /**
     * Runs after the constants, ALL and both maps exist, because static fields initialize in
     * textual order; moved above the map declarations, it would find null maps.
     */
    static
    {
        for (ANTPlusManufacturer manufacturer : ALL)
        {
            // indexOfKey returns a negative value for an absent key, so a non-negative result
            // means an earlier constant already uses this code.
            if (BY_CODE.indexOfKey(manufacturer.code) >= 0)
            {
                throw new AssertionError("Non unique code " + manufacturer.code);
            }

            BY_CODE.put(manufacturer.code, manufacturer);

            // HashMap.put returns the previous value for the key, so a non-null result means two
            // constants share a display name, and class loading is aborted.
            if (BY_NAME.put(manufacturer.name, manufacturer) != null)
            {
                throw new AssertionError("Non unique key");
            }
        }
    }

    private final int code;
    @NonNull
    private final String name;

    private ANTPlusManufacturer(int code, @NonNull String name)
    {
        this.code = code;
        this.name = name;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Returns the display text from the table, not the constant's name(), which differs in
     * spelling and case; for example, DEVELOPMENT gives "Development".
     */
    @NonNull
    public String getName()
    {
        return name;
    }

    /**
     * Never null: fromCode(255) returns DEVELOPMENT, and any code that no constant carries returns
     * INVALID.
     */
    @NonNull
    public static ANTPlusManufacturer fromCode(int code)
    {
        ANTPlusManufacturer manufacturer = BY_CODE.get(code);
        return (manufacturer != null)  ? manufacturer : INVALID;
    }

    /**
     * Unlike fromCode, gives null when nothing matches, and the argument must equal the table text
     * character for character.
     */
    @Nullable
    public static ANTPlusManufacturer fromName(@NonNull String name)
    {
        return BY_NAME.get(name);
    }
}
