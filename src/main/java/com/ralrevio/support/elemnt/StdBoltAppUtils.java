package com.ralrevio.support.elemnt;

import androidx.annotation.NonNull;

public class StdBoltAppUtils {

    public static final String BOLTAPP_VERSIONS_SERVER_URL = "http://updates.example";
    public static final String BOLTAPP_VERSIONS_URL_ROM_BASE = BOLTAPP_VERSIONS_SERVER_URL + "/app/firmware.json";

    /**
     * @param generationOnly true for the first 2 characters, false for the first 4
     * @return the leading part of the ROM version, or null if it is too short
     */
    public static String getRomVersionStr(@NonNull String romVersion, boolean generationOnly) {
        // For example, "1234x" gives "12" when generationOnly is set and "1234" otherwise. "123"
        // gives null when four characters are needed.
        int len = generationOnly ? 2 : 4;

        if (romVersion.isEmpty() || romVersion.length() < len)
            return null;

        return romVersion.substring(0, len);
    }

}
