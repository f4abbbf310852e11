package com.ralrevio.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The kind of an ANT+ data page, as CruxSensor.addPacketAnt reports it, or as its page number
 * gives it: device specific pages 0x00-0x3F, the common pages 0x40-0x5F and the manufacturer
 * specific pages 0xF0-0xFF.
 */
public class CruxAntPageType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntPageTypeEnum {
    }

    public static final int DEVICE = 0;
    public static final int COMMON = 1;
    public static final int BROADCAST = 2;
    public static final int MANUFACTURER = 3;
    public static final int UNKNOWN = 4;

    @CruxAntPageTypeEnum
    public static int fromPageNumber(int pageNumber) {
        if (pageNumber >= 0x00 && pageNumber <= 0x3F) return DEVICE;
        if (pageNumber >= 0x40 && pageNumber <= 0x5F) return COMMON;
        if (pageNumber >= 0xF0 && pageNumber <= 0xFF) return MANUFACTURER;
        return UNKNOWN;
    }

    public static String toString(@CruxAntPageTypeEnum int pageType) {
        switch (pageType) {
            case DEVICE:
                return "DEVICE";
            case COMMON:
                return "COMMON";
            case BROADCAST:
                return "BROADCAST";
            case MANUFACTURER:
                return "MANUFACTURER";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                return "UNKNOWN_" + pageType;
        }
    }
}
