/*
 * Holds integer surface-type codes in a nested class, with a source-only annotation for marking
 * ints that carry them.
 */
package com.ralrevio.cruxjni.crux_cloud.komoot;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxKomootCloud {

    public static class CruxKomootCloudSurfaceType {

        /**
         * Retained only in source, so it has no runtime effect.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKomootCloudSurfaceTypeEnum {
        }

        public final static int ASPHALT = 0;
        public final static int PAVED = 1;
        public final static int NATURE = 2;
        public final static int OTHER = 3;
        public final static int UNPAVED = 4;
        /**
         * UNKNOWN sits at 255, apart from the contiguous codes 0 to 4.
         */
        public final static int UNKNOWN = 255;
    }

}
