/*
 * Reads and writes byte arrays, key sets and lists of 16-bit unsigned values in a native
 * preferences store addressed by a raw pointer. Each entry point checks for a zero pointer or null
 * wrapper and returns an empty or failing result instead of calling native code. The list helpers
 * sit on top of getBytes and putBytes, encoding or decoding the values as a packed sequence with
 * no length prefix.
 */
package com.ralrevio.crux.utility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.cruxjni.crux.utility.CruxPrefs;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CruxPrefsUtils {

    private static native byte[] get_bytes(long prefs, int key);

    private static native boolean put_bytes(long prefs, int key, byte[] value, int valueLen);

    private static native int[] get_keys(long prefs);

    @Nullable
    public static byte[] getBytes(long prefs, int key) {
        if (prefs == 0) return null;

        final byte[] ret = get_bytes(prefs, key);
        // An empty array is treated the same as a missing key, so callers only ever see null or at
        // least one byte.
        if ((ret != null) && (ret.length > 0)) {
            return ret;
        }
        return null;
    }

    public static boolean putBytes(@Nullable CruxPrefs prefs, int key, byte[] value) {
        if (prefs == null) return false;
        // The borrowed pointer is not owned by this call; prefs keeps ownership.
        return putBytes(prefs.getBorrowedInstance(), key, value);
    }

    public static boolean putBytes(long prefs, int key, byte[] value) {
        if (prefs == 0) return false;

        // value must be non-null, because its length is read before the native call.
        return put_bytes(prefs, key, value, value.length);
    }

    @NonNull
    public static Set<Integer> getKeys(long prefs) {
        // A fresh empty set rather than null, so callers can iterate without checking.
        if (prefs == 0) return new HashSet<>();

        final int[] keys = get_keys(prefs);
        final Set<Integer> keysSet = new HashSet<>();

        if (keys != null) {
            for (int key: keys) {
                keysSet.add(key);
            }
        }

        return keysSet;
    }

    @Nullable
    public static Collection<Integer> getUint16List(long prefs, int key) {
        final byte[] bytes = getBytes(prefs, key);

        if (bytes == null) {
            return null;
        }

        // The count comes from the byte length, since no length is stored; for example, 7 bytes
        // give 3 items and the trailing odd byte is ignored.
        final int items = bytes.length / 2;
        final Decoder decoder = new Decoder(bytes);
        return decoder.uint16_listNoLen(items);
    }

    public static void putUint16List(long prefs, int key,
            @Nullable Collection<Integer> values) {
        // The values are encoded without a length prefix, matching the decoding in getUint16List;
        // with a zero prefs pointer putBytes stores nothing.
        putBytes(prefs, key, new Encoder().uint16_listNoLen(values).toByteArray());
    }
}
