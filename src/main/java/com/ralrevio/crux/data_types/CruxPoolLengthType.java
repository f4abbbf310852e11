/*
 * Maps the integer pool length codes to lengths in metres and back by delegating to native
 * lookups. When the native library cannot be loaded, it falls back to 25 m, _25M and metric. The
 * code values are not ordered by length.
 */
package com.ralrevio.crux.data_types;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPoolLengthType {
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPoolLengthTypeEnum {
    }

    public static final int _25YD = 3;
    public static final int _25M = 0;
    public static final int _33_1_3YD = 4;
    public static final int _33_1_3M = 2;
    public static final int _50YD = 7;
    public static final int _50M = 1;
    public static final int CUSTOM_YD = 6;
    public static final int CUSTOM_M = 5;

    public static float getPoolLengthM(int cruxPoolLengthType) {
        if (!CruxObject.checkLoadCrux()) {
            return 25.0f;
        }

        return get_pool_length_m(cruxPoolLengthType);
    }

    public static int fromPoolLengthM(float poolLengthM) {
        if (!CruxObject.checkLoadCrux()) {
            return _25M;
        }

        // The length is truncated to whole centimetres before the lookup, so 33.333f becomes 3333
        // and 25.0f becomes 2500.
        return get_pool_length_type_from_pool_length_cm((int) (poolLengthM * 100.0f));
    }

    public static boolean isMetric(int cruxPoolLengthType) {
        if (!CruxObject.checkLoadCrux()) {
            return true;
        }

        return is_metric(cruxPoolLengthType);
    }

    //  JNI

    private static native float get_pool_length_m(int cruxPoolLengthType);

    private static native boolean is_metric(int cruxPoolLengthType);

    private static native int get_pool_length_type_from_pool_length_cm(int cruxPoolLengthCm);

}
