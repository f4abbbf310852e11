/*
 * Holds the ordered tooth counts of one front or rear gear set and keeps them valid. Each edit is
 * applied, checked by isValid, and rolled back or refused if it breaks the ordering. Front counts
 * must rise strictly from inner to outer and rear counts must fall strictly. In a set of two or
 * more, each count must be at least MIN_TOOTH_COUNT. Every read and write of the array locks on
 * gearState. encode and decode share one layout: a format marker 0, then a gear-count byte, then
 * one byte per gear.
 */
package com.ralrevio.support.cfg.bike.gear;

import androidx.annotation.NonNull;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

import java.util.Arrays;

/**
 * Models the gearing configuration of a bike.
 * <p>
 * - Gears must be defined inner-most to outer-most.<br>
 * <p>
 * To create a StdBikeGearCfg, either use one of the helper methods OR create and configure directly:-<br>
 * {@link #createDefault(boolean, int)}<br>
 * {@link #decode(boolean, Decoder)}<br>
 */
public class StdBikeGearCfg {

    private static final String TAG = "StdBikeGearCfg";

    /**
     * This lower bound is only enforced through the adjacent-pair checks in isValid, so a
     * single-gear set is not held to it.
     */
    private static final int MIN_TOOTH_COUNT = 8;

    private final boolean isFront;
    /**
     * The array is replaced on add and remove, so locking uses this stable holder rather than the
     * array itself.
     */
    private static class MustLock {
        private int[] toothCounts = new int[0];
    }
    private final MustLock gearState = new MustLock();

    public StdBikeGearCfg(boolean isFront, @NonNull int... gearMinToMaxToothCounts) {
        this.isFront = isFront;
        // Copies the argument so that later changes to the caller's array cannot bypass
        // validation. For example, front (50, 34) is rejected with IllegalArgumentException.
        this.gearState.toothCounts = Arrays.copyOf(gearMinToMaxToothCounts, gearMinToMaxToothCounts.length);
        if (!isValid())
            throw new IllegalArgumentException("Gears must be defined inner-most to outer-most");
    }

    /**
     * Appends an outer gear 5 teeth larger on the front or 1 tooth smaller on the rear. A rear set
     * ending in 11 gains 10. A rear set ending in 8 would gain 7, which is below MIN_TOOTH_COUNT,
     * so the set is restored and false is returned.
     */
    public boolean addGear() {
        synchronized (gearState) {
            // Arrays.copyOf leaves this array untouched, so keeping the reference is enough to
            // roll back.
            final int[] originalGearState = gearState.toothCounts;
            gearState.toothCounts = Arrays.copyOf(gearState.toothCounts, gearState.toothCounts.length + 1);
            if (isFront) {
                gearState.toothCounts[gearState.toothCounts.length - 1] =
                        gearState.toothCounts[gearState.toothCounts.length - 2] + 5;
            }
            else {
                gearState.toothCounts[gearState.toothCounts.length - 1] =
                        gearState.toothCounts[gearState.toothCounts.length - 2] - 1;
            }
            if (isValid()) {
                return true;
            }
            else {
                gearState.toothCounts = originalGearState;
                return false;
            }
        }
    }

    @NonNull
    public byte[] encode() {
        synchronized (gearState) {
            final Encoder encoder = new Encoder();
            final int gearCount = gearState.toothCounts.length;
            // The gear count comes first, then the counts from inner to outer. For example, front
            // (34, 50) encodes as marker 0, then 2, 34, 50.
            encoder.format(0);
            encoder.uint8(gearCount);
            for (int toothCount : gearState.toothCounts) {
                encoder.uint8(toothCount);
            }
            return encoder.toByteArray();
        }
    }

    public int getGearCount() {
        synchronized (gearState) {
            return gearState.toothCounts.length;
        }
    }

    /**
     * @param gearIndex Starts at 0 for innermost gear.
     * @return Tooth count for gear index.
     */
    public int getToothCount(int gearIndex) {
        // gearIndex must lie in 0 to getGearCount() - 1, because the array access is not
        // range-checked here.
        synchronized (gearState) {
            return gearState.toothCounts[gearIndex];
        }
    }

    /**
     * Drops the outer-most gear but never the last remaining one. Removing an end gear keeps the
     * remaining order intact, so isValid is not rerun.
     */
    public boolean removeGear() {
        synchronized (gearState) {
            if (gearState.toothCounts.length > 1) {
                gearState.toothCounts = Arrays.copyOf(gearState.toothCounts, gearState.toothCounts.length - 1);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Indexes at or past the count return false. Otherwise the value is written in place and
     * reverted if isValid fails. For example, setting index 0 of front (34, 50) to 52 is reverted.
     */
    public boolean setGearToothCount(int gearIndex, int gearTeeth) {
        synchronized (gearState) {
            if (gearIndex >= gearState.toothCounts.length) {
                return false;
            } else {
                final int originalGearTeeth = gearState.toothCounts[gearIndex];
                gearState.toothCounts[gearIndex] = gearTeeth;
                if (isValid()) {
                    return true;
                }
                else {
                    gearState.toothCounts[gearIndex] = originalGearTeeth;
                    return false;
                }
            }
        }
    }

    @Override
    public String toString() {
        synchronized (gearState) {
            return new StringBuilder()
                    .append("StdBikeGearCfg [")
                    .append(isFront ? "front " : "rear ")
                    .append(Arrays.toString(gearState.toothCounts))
                    .append(']').toString();
        }
    }

    /**
     * Only adjacent pairs are compared, so an empty or single-gear set always passes. Callers
     * already hold the lock, and Java monitors are reentrant, so locking again here is harmless.
     */
    private boolean isValid() {
        synchronized (gearState) {
            for (int i = 0; i < gearState.toothCounts.length - 1; i++) {
                int gearInnerToothCount = gearState.toothCounts[i];
                final int gearOuterToothCount = gearState.toothCounts[i + 1];

                if (gearInnerToothCount < MIN_TOOTH_COUNT || gearOuterToothCount < MIN_TOOTH_COUNT) {
                    return false;
                }

                if (isFront && gearInnerToothCount >= gearOuterToothCount) {
                    return false;
                }

                if (!isFront && gearInnerToothCount <= gearOuterToothCount) {
                    return false;
                }
            }

            return true;
        }
    }

    @NonNull
    public static StdBikeGearCfg createDefault(final boolean isFront, int gearCount) {
        if (isFront) {
            switch (gearCount) {
                case 1:
                    return new StdBikeGearCfg(true, 32);
                case 2:
                    return new StdBikeGearCfg(true, 34, 50);
                case 3:
                    return new StdBikeGearCfg(true, 32, 42, 52);
                default:
                    final int[] gearMinToMaxToothCounts = new int[gearCount];
                    for (int i = 0; i < gearCount; i++) {
                        gearMinToMaxToothCounts[i] = 39 + (i * 5);
                    }
                    return new StdBikeGearCfg(true, gearMinToMaxToothCounts);
            }
        }
        else {
            switch (gearCount) {
                case 9:
                    return new StdBikeGearCfg(false, 22, 19, 17, 16, 15, 14, 13, 12, 11);
                case 10:
                    return new StdBikeGearCfg(false, 28, 24, 21, 19, 17, 15, 14, 13, 12, 11);
                case 11:
                    return new StdBikeGearCfg(false, 28, 25, 23, 19, 17, 16, 15, 14, 13, 12, 11);
                default:
                    final int[] gearMinToMaxToothCounts = new int[gearCount];
                    for (int i = 0; i < gearCount; i++) {
                        gearMinToMaxToothCounts[gearCount - i - 1] = 11 + i;
                    }
                    return new StdBikeGearCfg(false, gearMinToMaxToothCounts);
            }
        }
    }

    /**
     * The side is not part of the encoding, so the caller must pass the same isFront that was used
     * when encoding. Any failure, including a decoded set that breaks the ordering, is logged and
     * returns null, so callers must handle null.
     */
    public static StdBikeGearCfg decode(final boolean isFront, @NonNull Decoder decoder) {
        try {
            decoder.format(0);
            final int gearCount = decoder.uint8();
            final int[] gearMinToMaxToothCount = new int[gearCount];
            for (int i = 0; i < gearCount; i++) {
                gearMinToMaxToothCount[i] = decoder.uint8();
            }
            return new StdBikeGearCfg(isFront, gearMinToMaxToothCount);
        } catch (Exception e) {
            Log.e(TAG, "decode Exception", e);
            e.printStackTrace();
            return null;
        }
    }
}
