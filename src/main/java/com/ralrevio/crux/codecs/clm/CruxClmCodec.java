/*
 * Java front end to the native CLM codec. Each instance owns a native object that is created in
 * the constructor and freed in onDestroyCppObj, and decode feeds bytes to it. putCruxResponseLong,
 * the CruxObject callback, clones the response data it receives and passes the clone to the
 * onClmDataDecoded hook. The static encode methods need no instance: each one returns null if the
 * library is not loaded, and otherwise hands its arguments to a native encoder that returns the
 * message bytes.
 */
package com.ralrevio.crux.codecs.clm;

import com.ralrevio.crux.CruxObject;

public class CruxClmCodec extends CruxObject {

    static {
        // Tries to load the library when the class is first initialized, before any static encoder
        // runs.
        CruxObject.checkLoadCrux();
    }

    /**
     * Without the library no native object is created, and decode later returns false before using
     * it.
     */
    public CruxClmCodec() {
        if (checkLoadCrux()) {
            initCppObj(create_cpp_obj());
        }
    }

    /**
     * Decodes the given bytes. Returns true iff successful.
     */
    public boolean decode(byte[] bytes) {
        if (!checkLoadCrux()) {
            return false;
        }

        // Passes the instance's native handle and the whole array length; a null array throws
        // NullPointerException at bytes.length.
        return decode(getCObj(), bytes, bytes.length);
    }

    /**
     * rawTxData is a native handle that is passed to the encoder unchanged.
     */
    public static byte[] encodeBikingProfile(long rawTxData) {
        if (!checkLoadCrux()) {
            return null;
        }
        return encode_biking_profile(rawTxData);
    }

    public static byte[] encodeCustomAlert(String text,
                                           boolean isShowing,
                                           boolean isGroup,
                                           Float primary,
                                           Float secondary,
                                           Float tertiary) {
        if (!checkLoadCrux()) {
            return null;
        }

        // -1 means "not set" for each value. The Float is unboxed for the comparison, so a null
        // throws NullPointerException. Unset primary and tertiary become 0xFFFF, and unset
        // secondary becomes 0xffffffff, which is -1 as an int. Secondary is scaled by 100
        // before truncation, so 2.75 becomes 275.
        final int primaryInt = (primary != -1) ? primary.intValue() : 0xFFFF;
        final int secondaryInt = (secondary != -1) ? (int) (secondary * 100) : 0xffffffff;
        final int tertiaryInt = (tertiary != -1) ? tertiary.intValue() : 0xFFFF;

        return encode_custom_alert(text.length(), isShowing, isGroup, primaryInt, secondaryInt, tertiaryInt);
    }

    public static byte[] encodeRawPacketAnt(boolean isRx,
                                            long absTimeMs,
                                            int sensorId,
                                            int antDeviceType,
                                            int antDeviceNum,
                                            byte[] payload) {
        if (!checkLoadCrux()) {
            return null;
        }

        // ANT payloads longer than 20 bytes are rejected with null before they reach native code,
        // while exactly 20 bytes is accepted. A null payload throws NullPointerException here.
        final int payloadLen = payload.length;
        if (payloadLen > 20) {
            return null;
        }

        return encode_raw_packet_ant(isRx,
                absTimeMs,
                sensorId,
                antDeviceType,
                antDeviceNum,
                payload,
                payloadLen);
    }

    public static byte[] encodeRawPacketBtle(boolean isRx,
                                             long absTimeMs,
                                             int sensorId,
                                             int charType,
                                             byte[] payload) {
        if (!checkLoadCrux()) {
            return null;
        }

        // Same 20-byte limit as the ANT variant, and the same failure on a null payload.
        final int payloadLen = payload.length;
        if (payloadLen > 20) {
            return null;
        }

        return encode_raw_packet_btle(isRx,
                absTimeMs,
                sensorId,
                charType,
                payload,
                payloadLen);
    }

    public static byte[] encodeWorkoutPlanInfo(int planId,
                                               String planFilename,
                                               int planRevisionMajor,
                                               int planRevisionMinor,
                                               long startTimeteMs,
                                               long answerLightningDurationS,
                                               long answerLightningCadenceRpm) {
        if (!checkLoadCrux()) {
            return null;
        }

        // The arguments are forwarded unchanged, with no checks on the Java side.
        return encode_workout_plan_info(planId,
                planFilename,
                planRevisionMajor,
                planRevisionMinor,
                startTimeteMs,
                answerLightningDurationS,
                answerLightningCadenceRpm);
    }

    public static byte[] encodeWorkoutRouteInfo(int routeId,
                                                String gpxFileName,
                                                int routeCoursePointersRevMajor,
                                                int routeCoursePointersRevMinor,
                                                long routeStartTimeMs) {
        if (!checkLoadCrux()) {
            return null;
        }

        // Like the plan encoder, this forwards every argument without checks and returns the
        // native result as is.
        return encode_workout_route_info(routeId,
                gpxFileName,
                routeCoursePointersRevMajor,
                routeCoursePointersRevMinor,
                routeStartTimeMs);
    }

    // CruxObject

    @Override
    public int putCruxResponseLong(final int responseType, final String responseName, final long responseData) {
        // The hook receives the handle returned by clone_clm_data for this response type, not
        // responseData itself. The method returns 0 in every case, including when the hook does
        // nothing.
        final long responseDataClone = clone_clm_data(responseType, responseData);
        onClmDataDecoded(responseType, responseDataClone);
        return 0;
    }

    /**
     * Empty hook: a subclass can override it to receive each cloned result together with its
     * response type.
     */
    protected void onClmDataDecoded(int wahooBoltControlServiceClientResponseType, long clmData) {
        // EMPTY
    }

    @Override
    protected String TAG() {
        return "CruxClmCodec";
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Frees the instance's own handle through crux_free, and only while the library reports it
        // is loaded.
        if (checkLoadCrux()) {
            crux_free(getCObj());
        }
    }

    /**
     * The native handle held by CruxObject is used directly as the C object.
     */
    private long getCObj() {
        return mCppObj;
    }

    private native long create_cpp_obj();

    private static native boolean decode(long cObj, byte[] bytes, int len);

    private static native byte[] encode_biking_profile(long rawData);

    private static native byte[] encode_custom_alert(int textLen,
                                                     boolean isShowing,
                                                     boolean isGroup,
                                                     int primary,
                                                     int secondary,
                                                     int tertiary);

    private static native byte[] encode_raw_packet_ant(boolean isRx,
                                                       long absTimeMs,
                                                       int sensorId,
                                                       int antDeviceType,
                                                       int antDeviceNum,
                                                       byte[] payload,
                                                       int payloadLen);

    private static native byte[] encode_raw_packet_btle(boolean isRx,
                                                        long absTimeMs,
                                                        int sensorId,
                                                        int charType,
                                                        byte[] payload,
                                                        int payloadLen);

    private static native byte[] encode_workout_plan_info(int planId,
                                                          String planFilename,
                                                          int planRevisionMajor,
                                                          int planRevisionMinor,
                                                          long startTimeteMs,
                                                          long answerLightningDurationS,
                                                          long answerLightningCadenceRpm);

    private static native byte[] encode_workout_route_info(int routeId,
                                                           String gpxFileName,
                                                           int routeCoursePointersRevMajor,
                                                           int routeCoursePointersRevMinor,
                                                           long routeStartTimeMs);

    private static native long clone_clm_data(long clm_responseType, long clmData);
}
