package com.ralrevio.connector.capabilities.bolt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.connector.capabilities.Capability;

public interface BoltFit extends Capability {

    /**
     * A delegate for receiving {@link BoltFit} transfer info.
     */
    public static interface TransferListener {

        /**
         * Called with the result of starting a transfer.
         */
        void onStartResult(int transferId, long sequenceId, @NonNull BStartFitTransferResult result, long startSeq);

        /**
         * Called when transfer data is received for an active transfer.
         * @param seq The sequence id of the data.
         * @param data the data received for this transfer.
         */
        void onData(int transferId, long seq, @NonNull byte[] data);

        /**
         * Called when an active transfer is stopped.
         */
        void onStopResult(int transferId, @NonNull BStopFitTransferResult result);
    }

    /**
     * The result of starting a FIT transfer.
     */
    public enum BStartFitTransferResult {

        /**
         * Workout with provided transferId not found.
         */
        FIT_NOT_FOUND(1),

        /**
         * Workout with provided transferId found.
         */
        OK(0),

        /**
         * The workout data could not be decoded.
         */
        FIT_DECODING_ERROR(2),

        /**
         * Declaration order differs from code order, so look results up by code and never by
         * ordinal.
         */
        ;

        /**
         * Cached once, since values() builds a new array on every call.
         */
        @NonNull
        public static final BStartFitTransferResult[] VALUES = values();

        private final byte code;

        BStartFitTransferResult(int code) {
            // Codes are narrowed to byte. They must stay within -128..127, or fromCode can no
            // longer find them by their int value.
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public boolean isOk() {
            return this == OK;
        }

        @Nullable
        public static BStartFitTransferResult fromCode(int code) {
            // Linear scan over the few values. An unknown code returns null.
            for (BStartFitTransferResult result : VALUES) {
                if (result.code == code)
                    return result;
            }
            return null;
        }
    }

    /**
     * The result of stopping a FIT transfer.
     */
    public enum BStopFitTransferResult {

        /**
         * Transfer cancelled.
         */
        CANCELLED(4),

        /**
         * Transfer complete.
         */
        COMPLETE(3),

        /**
         * Data decoding error.
         */
        DECODING_ERROR(2),

        /**
         * Success.
         */
        OK(0),

        /**
         * Data received out of sequence.
         */
        OUT_OF_SEQUENCE(1),

        /**
         * Workout not found.
         */
        WORKOUT_NOT_FOUND(5),

        /**
         * FIT file decoding error.
         */
        FIT_DECODING_ERROR(6)

        ;

        @NonNull
        public static final BStopFitTransferResult[] VALUES = values();

        /**
         * Kept as int, unlike the start result's byte code.
         */
        private final int code;

        BStopFitTransferResult(int code) {
            this.code = code;
        }

        public boolean isComplete() {
            return this == COMPLETE;
        }

        public int getCode() {
            return code;
        }

        /**
         * Must be declared before the static block that fills it. Static initializers run in
         * source order, after the enum constants and VALUES exist.
         */
        @NonNull
        private static SparseArray<BStopFitTransferResult> CODES = new SparseArray<BStopFitTransferResult>();

        static {
            for (BStopFitTransferResult result : VALUES) {
                // A duplicate code fails class initialization instead of silently replacing the
                // earlier entry.
                if (CODES.indexOfKey(result.code) >= 0) throw new AssertionError("Non unique code " + result.code);
                CODES.put(result.code, result);
            }
        }

        @Nullable
        public static BStopFitTransferResult fromCode(int code) {
            // Returns null for codes with no matching result.
            return CODES.get(code);
        }
    }

    /**
     * Return the transfer id being used to transfer workouts.
     */
    int getTransferId();

    /**
     * Adds a TransferListener.
     */
    void addTransferListener(TransferListener transferListener);

    /**
     * Removes a TransferListener.
     */
    void removeTransferListener(TransferListener transferListener);

    /**
     * Requests that Bolt start transferring the specified transferId starting from startSeq.
     */
    boolean startTransfer(int transferId, long startSeq);

    /**
     * Returns true when Bolt is currently transferring the specified transferId.
     * @param transferId the transferId to query.
     */
    boolean isTransferActive(int transferId);
}
