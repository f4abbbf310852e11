/*
 * Uses reflection over a class's declared fields to collect its public static final int constants,
 * the pattern used for int-def style enums. One method maps each value to its field name in a
 * SparseArray; the other returns just the values as an int array. Neither looks at inherited
 * fields, and an inaccessible field is logged and skipped.
 */
package com.ralrevio.common.util;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EnumUtils {
    private static final String TAG = "EnumUtils";

    public static SparseArray<String> getIntDefEnumNames(Class<?> emumClass) {
        SparseArray<String> intDefs = new SparseArray<> ();
        // `getDeclaredFields` covers only this class's own fields, and Java does not specify their
        // order.
        Field[] fields = emumClass.getDeclaredFields();
        for (Field field : fields) {
            try {
                boolean isPublic = Modifier.isPublic(field.getModifiers());
                boolean isStatic = Modifier.isStatic(field.getModifiers());
                boolean isFinal = Modifier.isFinal(field.getModifiers());
                boolean isInt = field.getType().equals(int.class);
                // All four checks must pass, so instance fields, non-public constants and long or
                // Integer constants are skipped.
                if (isStatic && isPublic && isFinal && isInt) {
                    // For a static field the object argument is ignored, so passing the Field
                    // itself works.
                    final int val = field.getInt(field);
                    final String name = field.getName();
                    // When two constants share a value, the later `put` replaces the earlier name,
                    // leaving one name per value.
                    intDefs.put(val, name);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "getIntDefEnumValues IllegalAccessException", e);
                e.printStackTrace();
            }
        }
        return intDefs;
    }

    public static int[] getIntDefEnumValues(Class<?> emumClass) {
        List<Integer> intDefs = new ArrayList<> ();
        Field[] fields = emumClass.getDeclaredFields();
        for (Field field : fields) {
            try {
                boolean isPublic = Modifier.isPublic(field.getModifiers());
                boolean isStatic = Modifier.isStatic(field.getModifiers());
                boolean isFinal = Modifier.isFinal(field.getModifiers());
                boolean isInt = field.getType().equals(int.class);
                if (isStatic && isPublic && isFinal && isInt) {
                    int intDef = field.getInt(field);
                    // Duplicate values are kept here, unlike the name map, so the array can hold
                    // the same value twice.
                    intDefs.add(intDef);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "getIntDefEnumValues IllegalAccessException", e);
                e.printStackTrace();
            }
        }
        return toIntArray(intDefs);
    }

    /**
     * Unboxes each Integer into a new primitive array of the same length and order.
     */
    private static int[] toIntArray(List<Integer> ints) {
        int[] ret = new int[ints.size()];
        for (int i=0;i < ret.length;i++) {
            ret[i] = ints.get(i);
        }
        return ret;
    }

}
