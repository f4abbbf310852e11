/*
 * Decodes pedal monitor frames into packet objects. decode reads the leading id byte and sends ids
 * 240 to 248 to one of three payload decoders along with a blob number, turns id 249 into an empty
 * coasting packet, and returns null for any other id. Each payload decoder reads exactly seven
 * bytes in a fixed order and hands them to a holder class. Only the first payload type can change
 * after construction: setValues replaces its torque, cadence and efficiency. Callers get null for
 * short input and for unknown ids alike, so they must check the result.
 */
package com.ralrevio.connector.packets.ppm;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.log.Log;

@Keep
public class PPM_PedalMonitorCodec {
    private static final String TAG = "PPM_PedalMonitorCodec";

    /**
     * First payload of a blob. Torque is stored already scaled to newton metres, while cadence,
     * efficiency, the three norm bytes and torque2 are stored as passed in.
     */
    @Keep
    public static class PPM_PayloadPacket0 extends PPM_Packet {
        private final int mNormByte0;
        private final int mNormByte1;
        private final int mNormByte2;
        private final int mTorque2;
        /**
         * These three fields are not final so that setValues can overwrite them after decoding;
         * the norm bytes, torque2 and blob id stay fixed.
         */
        private double mTorqueNm;
        private int mCadenceRpm;
        private int mEfficiencyPercent;
        private final int mBlobId;

        public PPM_PayloadPacket0(int blobId,
                                  double torqueNm,
                                  int cadenceRpm,
                                  int efficiencyPercent,
                                  int normByte0,
                                  int normByte1,
                                  int normByte2,
                                  int torque2) {
            super(PacketType.PPM_PayloadPacket0);
            mBlobId = blobId;
            mTorqueNm = torqueNm;
            mCadenceRpm = cadenceRpm;
            mEfficiencyPercent = efficiencyPercent;
            mNormByte0 = normByte0;
            mNormByte1 = normByte1;
            mNormByte2 = normByte2;
            mTorque2 = torque2;
        }

        public int getBlobId() {
            return mBlobId;
        }

        public int getCadenceRpm() {
            return mCadenceRpm;
        }

        public int getEfficiencyPercent() {
            return mEfficiencyPercent;
        }

        public int getNormByte0() {
            return mNormByte0;
        }

        public int getNormByte1() {
            return mNormByte1;
        }

        public int getNormByte2() {
            return mNormByte2;
        }

        /**
         * Power is worked out on each call from the current torque and cadence, so it follows any
         * setValues update. Cadence is first converted from revolutions per minute to per second
         * because Power.fromTorqueNm_rps takes rps.
         */
        public double getPowerWatts() {
            double cadenceRps = AngularSpeed.rpm_to_rps(mCadenceRpm);
            return Power.fromTorqueNm_rps(mTorqueNm, cadenceRps);
        }

        public int getTorque2() {
            return mTorque2;
        }

        public double getTorqueNm() {
            return mTorqueNm;
        }

        /**
         * Replaces the three mutable readings together, which also changes the result of
         * getPowerWatts; the blob id and raw bytes are left untouched.
         */
        public void setValues(double torqueNm, int cadenceRpm, int efficiencyPercent) {
            mTorqueNm = torqueNm;
            mCadenceRpm = cadenceRpm;
            mEfficiencyPercent = efficiencyPercent;
        }

        @Override
        @NonNull
        public String toString() {
            // Shows the blob id and payload index as blob.index, so blob 2 prints as 2.0, followed
            // by the current readings.
            return "PPM_PayloadPacket0 [" + mBlobId + ".0 " + mTorqueNm + "Nm "
                    + mCadenceRpm + "rpm " + mEfficiencyPercent + "%]";
        }
    }

    /**
     * Second payload of a blob: norm bytes 3 to 5 and tan bytes 0 to 3, kept as read with no
     * scaling.
     */
    @Keep
    public static class PPM_PayloadPacket1 extends PPM_Packet {
        private final int mNormByte3;
        private final int mNormByte4;
        private final int mNormByte5;
        private final int mTanByte0;
        private final int mTanByte1;
        private final int mTanByte2;
        private final int mTanByte3;
        private final int mBlobId;

        public PPM_PayloadPacket1(int blobId,
                                  int normByte3,
                                  int normByte4,
                                  int normByte5,
                                  int tanByte0,
                                  int tanByte1,
                                  int tanByte2,
                                  int tanByte3) {
            super(PacketType.PPM_PayloadPacket1);
            mBlobId = blobId;
            mNormByte3 = normByte3;
            mNormByte4 = normByte4;
            mNormByte5 = normByte5;
            mTanByte0 = tanByte0;
            mTanByte1 = tanByte1;
            mTanByte2 = tanByte2;
            mTanByte3 = tanByte3;
        }

        public int getBlobId() {
            return mBlobId;
        }

        public int getNormByte3() {
            return mNormByte3;
        }

        public int getNormByte4() {
            return mNormByte4;
        }

        public int getNormByte5() {
            return mNormByte5;
        }

        public int getTanByte0() {
            return mTanByte0;
        }

        public int getTanByte1() {
            return mTanByte1;
        }

        public int getTanByte2() {
            return mTanByte2;
        }

        public int getTanByte3() {
            return mTanByte3;
        }

        @Override
        @NonNull
        public String toString() {
            return "PPM_PayloadPacket1 [" + mBlobId + ".1]";
        }
    }

    /**
     * Third payload of a blob: tan bytes 4 to 10. Together with payload 1 this gives tan bytes 0
     * to 10, and payloads 0 and 1 together give norm bytes 0 to 5.
     */
    @Keep
    public static class PPM_PayloadPacket2 extends PPM_Packet {
        private final int mTanByte10;
        private final int mTanByte4;
        private final int mTanByte5;
        private final int mTanByte6;
        private final int mTanByte7;
        private final int mTanByte8;
        private final int mTanByte9;
        private final int mBlobId;

        public PPM_PayloadPacket2(int blobId,
                                  int tanByte4,
                                  int tanByte5,
                                  int tanByte6,
                                  int tanByte7,
                                  int tanByte8,
                                  int tanByte9,
                                  int tanByte10) {
            super(PacketType.PPM_PayloadPacket2);
            mBlobId = blobId;
            mTanByte4 = tanByte4;
            mTanByte5 = tanByte5;
            mTanByte6 = tanByte6;
            mTanByte7 = tanByte7;
            mTanByte8 = tanByte8;
            mTanByte9 = tanByte9;
            mTanByte10 = tanByte10;
        }

        public int getBlobId() {
            return mBlobId;
        }

        public int getTanByte10() {
            return mTanByte10;
        }

        public int getTanByte4() {
            return mTanByte4;
        }

        public int getTanByte5() {
            return mTanByte5;
        }

        public int getTanByte6() {
            return mTanByte6;
        }

        public int getTanByte7() {
            return mTanByte7;
        }

        public int getTanByte8() {
            return mTanByte8;
        }

        public int getTanByte9() {
            return mTanByte9;
        }

        @Override
        @NonNull
        public String toString() {
            return "PPM_PayloadPacket2 [" + mBlobId + ".2]";
        }
    }

    /**
     * Carries no data, because its id byte is the whole meaning of the frame.
     */
    @Keep
    public static class PPM_CoastingPacket extends PPM_Packet {

        public PPM_CoastingPacket() {
            super(PacketType.PPM_CoastingPacket);
        }

        @Override
        @NonNull
        public String toString() {
            return "PPM_CoastingPacket []";
        }
    }

    /**
     * Requires at least eight bytes, one id plus seven body bytes. It then calls reset so that the
     * id is read from the start of the buffer. Only the short-input case is logged; an unknown id
     * returns null silently.
     */
    @Nullable
    public static PPM_Packet decode(@NonNull Decoder decoder) {
        if (decoder.remaining() < 8) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }

        decoder.reset();

        int packetId = decoder.uint8();

        // Ids 240..248 cycle through payload 0/1/2 for blobs 0, 1 and 2
        switch (packetId) {
            // Subtract 240 from the id: the quotient by 3 is the blob id and the remainder is the
            // payload index. For example, id 244 gives offset 4, which is blob 1, payload 1.
            case 240:
                return decodePayloadPacket0(0, decoder);
            case 243:
                return decodePayloadPacket0(1, decoder);
            case 246:
                return decodePayloadPacket0(2, decoder);

            case 241:
                return decodePayloadPacket1(0, decoder);
            case 244:
                return decodePayloadPacket1(1, decoder);
            case 247:
                return decodePayloadPacket1(2, decoder);

            case 242:
                return decodePayloadPacket2(0, decoder);
            case 245:
                return decodePayloadPacket2(1, decoder);
            case 248:
                return decodePayloadPacket2(2, decoder);

            // The bytes after id 249 are not read.
            case 249:
                return new PPM_CoastingPacket();

            // Ids below 240 or above 249 return null without logging.
            default:
                return null;
        }
    }

    /**
     * Reads two torque bytes (low then high), then cadence, efficiency and three norm bytes, seven
     * bytes in all. The length check guards against a decoder left with fewer than seven bytes.
     */
    @Nullable
    private static PPM_PayloadPacket0 decodePayloadPacket0(int blobId, @NonNull Decoder decoder) {
        if (decoder.remaining() < 7) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }

        int torque0 = decoder.uint8();
        int torque1 = decoder.uint8();

        int cadence = decoder.uint8();
        int efficiency = decoder.uint8();

        int normByte0 = decoder.uint8();
        int normByte1 = decoder.uint8();
        int normByte2 = decoder.uint8();
        // torque2 keeps the raw high torque byte as read, unscaled.
        int torque2 = torque1;

        // The torque is a little-endian 16-bit value in units of 1/256 Nm. For example, bytes 0x80
        // and 0x05 give 128 + 1280 = 1408, and 1408 / 256 = 5.5 Nm. The largest possible value is
        // just under 256 Nm.
        double torqueNm = ((torque0 & 0xFF) + ((torque1 & 0xFF) << 8)) / 256.0;

        return new PPM_PayloadPacket0(blobId, torqueNm, cadence, efficiency,
                normByte0, normByte1, normByte2, torque2);
    }

    /**
     * Reads seven bytes in order, norm bytes 3 to 5 and then tan bytes 0 to 3, with no scaling.
     */
    @Nullable
    private static PPM_PayloadPacket1 decodePayloadPacket1(int blobId, @NonNull Decoder decoder) {
        if (decoder.remaining() < 7) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }

        int normByte3 = decoder.uint8();
        int normByte4 = decoder.uint8();
        int normByte5 = decoder.uint8();

        int tanByte0 = decoder.uint8();
        int tanByte1 = decoder.uint8();
        int tanByte2 = decoder.uint8();
        int tanByte3 = decoder.uint8();

        return new PPM_PayloadPacket1(blobId, normByte3, normByte4, normByte5,
                tanByte0, tanByte1, tanByte2, tanByte3);
    }

    /**
     * Reads seven bytes as tan bytes 4 through 10 in order, with no scaling.
     */
    @Nullable
    private static PPM_PayloadPacket2 decodePayloadPacket2(int blobId, @NonNull Decoder decoder) {
        if (decoder.remaining() < 7) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }

        int tanByte4 = decoder.uint8();
        int tanByte5 = decoder.uint8();
        int tanByte6 = decoder.uint8();
        int tanByte7 = decoder.uint8();
        int tanByte8 = decoder.uint8();
        int tanByte9 = decoder.uint8();
        int tanByte10 = decoder.uint8();

        return new PPM_PayloadPacket2(blobId, tanByte4, tanByte5, tanByte6, tanByte7, tanByte8, tanByte9, tanByte10);
    }

}
