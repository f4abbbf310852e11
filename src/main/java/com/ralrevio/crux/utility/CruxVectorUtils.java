package com.ralrevio.crux.utility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.utility.CruxVector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CruxVectorUtils {

    private static final String TAG = "CruxVectorUtils";

    /**
     * Used to free any memory or stop any objects stored in the CruxVector.
     *
     */
    public interface CruxVectorDestroyCallback {

        /**
         * @param ptr the pointer from the CruxVector element to be destroyed
         */
        void destroy(long ptr);
    }

    /**
     * Helper to destroy all elements in CruxVector.
     * <br>NOTE: this destroy is a deep destroy, the CruxVectorDestroyCallback will be called for each element in
     * the CruxVector before the CruxVector is destroyed.
     *
     * @param cruxVector to be destroyed (can be null, no exception will be thrown)
     * @param cb cleanup cb to be called before destroy on each element of CruxVector
     */
    public static void destroyVector(@Nullable CruxVector cruxVector, @Nullable CruxVectorDestroyCallback cb) {
        if (cruxVector == null) return;

        // Do some cleanup...
        for (int idx = 0; idx < cruxVector.getLength(); idx++) {
            final long ptr = cruxVector.getPtr(idx);

            // With a null callback the element pointers are only cleared, not freed.
            if (cb != null) {
                cb.destroy(ptr);
            }

            // Each slot is zeroed after its callback, so the vector no longer holds the pointer
            // when it is destroyed.
            cruxVector.setPtr(idx, 0);
        }

        cruxVector.destroy();
    }

    /**
     * @param cruxVectorPtr being C pointer to crux_vector_uint32_t
     * @return List although possibly empty NEVER null
     */
    @NonNull
    public static List<Long> convertUint32(long cruxVectorPtr, boolean destroy) {
        // A zero pointer logs an error and gives an empty list instead of throwing.
        if (cruxVectorPtr == 0) {
            Log.e(TAG, "convertUint32 no vectorCPtr");
            return new ArrayList<>();
        }

        // The wrapper is borrowed, so the native vector is freed here only when destroy is true.
        final CruxVector cruxVector = CruxVector.createWrapperFromBorrowedInstance(cruxVectorPtr);
        final List<Long> ret = new ArrayList<>();

        for (int i = 0; i < cruxVector.getLength(); i++) {
            // 4294967295 is the uint32 maximum and serves as the default for unreadable entries.
            // It is skipped, so a stored maximum value is dropped too.
            final long uint32Def = cruxVector.getUint32Def(i, 4294967295L);
            if (uint32Def != 4294967295L) {
                ret.add(uint32Def);
            }
        }

        if (destroy) {
            // After this, the caller's cruxVectorPtr must not be used again.
            cruxVector.destroy();
        }

        return ret;
    }

    /**
     * @param cruxVectorPtr being C pointer to crux_vector_uint32_t
     * @return Set although possibly empty NEVER null
     */
    @NonNull
    public static Set<Long> convertUint32Set(long cruxVectorPtr, boolean destroy) {
        if (cruxVectorPtr == 0) {
            Log.e(TAG, "convertUint32Set no vectorCPtr");
            return new HashSet<>();
        }

        final CruxVector cruxVector = CruxVector.createWrapperFromBorrowedInstance(cruxVectorPtr);
        final Set<Long> ret = new HashSet<>();

        for (int i = 0; i < cruxVector.getLength(); i++) {
            // Uses the same filter as convertUint32, and duplicate values collapse to one entry.
            final long uint32Def = cruxVector.getUint32Def(i, 4294967295L);
            if (uint32Def != 4294967295L) {
                ret.add(uint32Def);
            }
        }

        if (destroy) {
            cruxVector.destroy();
        }

        return ret;
    }

}
