package com.ralrevio.cruxjni.crux_fit_sdk;

import com.garmin.fit.Manufacturer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Profile types of the FIT SDK, as the served FIT SDK (com.garmin.fit) defines them. */
public class FitSdk {

    /** FIT manufacturer ids and their names. */
    public static class FitManufacturer {

        /** Every manufacturer id of the profile. */
        public static final int[] VALUES = intConstants(Manufacturer.class);

        /** The profile's name for the id, e.g. "WAHOO_FITNESS" for 32; "" when unknown. */
        public static String toString(int manufacturer) {
            return Manufacturer.getStringFromValue(manufacturer);
        }
    }

    private static int[] intConstants(Class<?> type) {
        List<Integer> values = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    values.add(field.getInt(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
