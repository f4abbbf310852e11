/*
 * Converts CruxBoltWorkoutDataReq messages to and from byte arrays through the native CruxDecoder
 * and CruxEncoder wrappers. Each wrapper is created, used once and destroyed inside the same call.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.cruxjni.crux.codecs.CruxDecoder;
import com.ralrevio.cruxjni.crux.codecs.CruxEncoder;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltWorkoutDataReq;

public class CruxBoltWorkoutUtils {

    public static CruxBoltWorkoutDataReq decode(byte[] msgBytes) {
        CruxDecoder cruxDecoder = CruxDecoder.createWrapperFromClonedBuffer(msgBytes, msgBytes.length);
        CruxBoltWorkoutDataReq dataReq = CruxBoltWorkoutDataReq.createWrapperFromDecoder(cruxDecoder.getBorrowedInstance());
        cruxDecoder.destroy();
        // If the borrowed handle is zero after decoding, the caller gets null instead of a
        // wrapper.
        if (dataReq.getBorrowedInstance() == 0) {
            return null;
        }
        return dataReq;
    }

    public static byte[] encode(CruxBoltWorkoutDataReq cruxBoltWorkoutDataReq) {
        int encodeLen = cruxBoltWorkoutDataReq.getEncodeLen();
        // The buffer capacity is one byte more than getEncodeLen reports, and the bytes are copied
        // out through getData before destroy is called.
        CruxEncoder cruxEncoder = CruxEncoder.createWrapper(encodeLen + 1, null);
        cruxBoltWorkoutDataReq.encodeV2(cruxEncoder.getBorrowedInstance(), false);
        byte[] data = cruxEncoder.getData();
        cruxEncoder.destroy();
        return data;
    }
}
