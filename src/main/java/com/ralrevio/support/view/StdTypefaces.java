/*
 * Keeps a process-wide map from StdTypeface to Typeface. Callers register each font, from a
 * Typeface or an asset path, before get is used, and get throws AssertionError for any font not
 * yet registered. Each enum value also carries an integer code so XML attributes can name a font,
 * and fromCode resolves it.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.EnumMap;

public class StdTypefaces {

    public enum StdTypeface {
        RB31Medium(0),
        RB21aBold(1),
        TradeGothicBoldCond(2);

        public static final StdTypeface[] VALUES = StdTypeface.values();

        private static SparseArray<StdTypeface> CODE_LOOKUP = new SparseArray<StdTypeface>();

        static {
            // Class loading fails if two constants share a code, so each code maps to exactly one
            // constant.
            for (StdTypeface val : VALUES) {
                if (CODE_LOOKUP.indexOfKey(val.code) >= 0) {
                    throw new AssertionError("Non unique code " + val.code);
                }
                CODE_LOOKUP.put(val.code,  val);
            }
        }

        private final int code;

        StdTypeface(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static StdTypeface fromCode(int i) {
            // Unknown codes give null, which is SparseArray's default.
            return CODE_LOOKUP.get(i);
        }
    }

    private final static EnumMap<StdTypeface, Typeface> sTypefaces =
            new EnumMap<StdTypeface, Typeface>(StdTypeface.class);

    /**
     * Registering again replaces the earlier Typeface; every method synchronizes on the class
     * because sTypefaces is shared static state.
     */
    public static synchronized void register(StdTypeface enumOrdinal, Typeface typeface) {
        sTypefaces.put(enumOrdinal, typeface);
    }

    public static synchronized void register(Context context, StdTypeface enumOrdinal, String assetPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        sTypefaces.put(enumOrdinal, typeface);
    }

    public static synchronized Typeface get(StdTypeface enumOrdinal) {
        Typeface ret = sTypefaces.get(enumOrdinal);
        if (ret == null) {
            throw new AssertionError("Forget to register typeface for " + enumOrdinal);
        }
        return ret;
    }
    
}
