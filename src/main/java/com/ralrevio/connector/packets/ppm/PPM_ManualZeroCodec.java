/*
 * Starts a manual zero calibration by sending a pressure value, and decodes the sensor's ok or
 * fail reply into an Rsp. The Rsp carries an error code plus radial and tangential offsets.
 * PPM_Packet.decodePage01 passes command 0xAC to decodeRsp as ok and 0xAF as not ok. Rsp also
 * serves as a PioneerPedalMonitor.ManualZeroCalibrationResult, supplies a JSON form, and has value
 * equality over its three fields.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;

import java.io.IOException;
import java.util.Objects;

/**
 * <pre>
 *      <b>MANUAL_ZERO_MODE_CMD_REQ = AA</b> - Begin manual zero calibration procedure.
 *      <b>MANUAL_ZERO_RSP_OK = 0xAC</b> - Ok response/event from sensor.
 *      <b>MANUAL_ZERO_RSP_FAIL = 0xAF</b> - Early fail response/event from sensor.
 * </pre>
 */
public class PPM_ManualZeroCodec {
    private static final String TAG = "PPM_ManualZeroCodec";

    //=======================================================================================================

    public static class Rsp extends PPM_Packet implements PioneerPedalMonitor.ManualZeroCalibrationResult {
        private final int mErrorCode;
        private final int mRadialValue;
        private final int mTangentialValue;

        public Rsp(int errorCode, int radialValue, int tangentialValue) {
            super(PacketType.PPM_ManualZeroCodec_Rsp);
            mErrorCode = errorCode;
            mRadialValue = radialValue;
            mTangentialValue = tangentialValue;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || !Objects.equals(getClass(), o.getClass())) return false;
            Rsp rsp = (Rsp) o;
            if (mErrorCode != rsp.mErrorCode) return false;
            if (mRadialValue != rsp.mRadialValue) return false;
            return mTangentialValue == rsp.mTangentialValue;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        @Override // ManualZeroCalibrationResult
        public int getRadialValue() {
            return mRadialValue;
        }

        @Override // ManualZeroCalibrationResult
        public int getTangentialValue() {
            return mTangentialValue;
        }

        @Override
        public int hashCode() {
            int result = mErrorCode;
            result = 31 * result + mRadialValue;
            result = 31 * result + mTangentialValue;
            return result;
        }

        @Override // ManualZeroCalibrationResult
        public boolean isSuccess() {
            return mErrorCode == 0;
        }

        @Override
        public void toJson(JsonWriter writer, boolean verbose) throws IOException {
            writer.put("err", PPM_ErrorCode.toString(mErrorCode));
            writer.put("radial", mRadialValue);
            writer.put("tangential", mTangentialValue);
        }

        @Override
        public String toString() {
            return "PPM_ManualZeroCodec.Rsp [ " + PPM_ErrorCode.toString(mErrorCode) + " rad=" + mRadialValue + " tan=" + mTangentialValue + "]";
        }
    }

    //=======================================================================================================

    public static Rsp decodeRsp(Decoder d, boolean ok) {
        // After the page and command bytes, 6 bytes remain: one skipped byte, the error byte, and
        // two 16-bit offsets.
        if (d.remaining() < 7 - 1) {
            Log.e(TAG, "decode invalid packet", Convert.bytesToHexString(d.copyRemaining()));
            return null;
        }

        d.uint8();
        int b2 = d.uint8(); // errorCode
        // An ok reply stores 0 whatever the byte holds, so isSuccess is true. A fail reply keeps
        // the sensor's code, for example b2 = 3 gives error 3.
        int error = ok ? 0 : b2;
        int radialOffset = d.uint16();
        int tangentialOffset = d.uint16();

        return new Rsp(error, radialOffset, tangentialOffset);
    }

    /**
     * @param pressure the pressure
     * @return cmd byte array
     */
    public static byte[] encodeReq(double pressure) {
        // The pressure is offset by encodePressure first, so 51000.0 becomes 1000.
        int pressureEncoded = PPM_Packet.encodePressure(pressure);

        Encoder e = new Encoder();
        // The 8-byte request is page 0x01, command 0xAA, 0xFF, the 16-bit pressure, then three
        // 0xFF fillers.
        e.uint8(0x01); // 0x01
        e.uint8(0xAA); // MANUAL_ZERO_REQ
        e.uint8(0xFF);
        e.uint16(pressureEncoded);
        e.uint8(0xFF);
        e.uint8(0xFF);
        e.uint8(0xFF);
        return e.toByteArray();
    }
}
