/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Access to an ANT+ bike power meter. The plugin service is absent, so no request can be sent:
 * each answers false.
 */
public class AntPlusBikePowerPcc extends AntPlusCommonPcc {

    public enum CrankLengthSetting {
        INVALID_CRANK_LENGTH, DEFAULT_USED, MANUAL_CRANK_LENGTH, AUTO_CRANK_LENGTH
    }

    public enum CrankLengthStatus {
        INVALID_CRANK_LENGTH, DEFAULT_USED, SET_MANUALLY, SET_AUTOMATICALLY
    }

    public enum CalibrationId {
        GENERAL_CALIBRATION_REQUEST, GENERAL_CALIBRATION_SUCCESS, GENERAL_CALIBRATION_FAIL, CTF_ZERO_OFFSET,
        UNRECOGNIZED
    }

    /** The crank length, its status and whether the meter may set it itself. */
    public static class CrankParameters {
        private final BigDecimal crankLength;
        private final CrankLengthStatus status;
        private final boolean autoCrankLengthSupported;

        public CrankParameters(BigDecimal crankLength, CrankLengthStatus status, boolean autoCrankLengthSupported) {
            this.crankLength = crankLength;
            this.status = status;
            this.autoCrankLengthSupported = autoCrankLengthSupported;
        }

        public BigDecimal a() {
            return crankLength;
        }

        public CrankLengthStatus b() {
            return status;
        }

        public boolean f() {
            return autoCrankLengthSupported;
        }
    }

    /** A calibration result: its id, and the calibration data or zero offset it carries. */
    public static class CalibrationMessage {
        public CalibrationId b;
        public Integer c;
        public Integer d;
    }

    /** Receives crank parameters. */
    public interface h {
        void a(long estTimestamp, EnumSet<EventFlag> eventFlags, CrankParameters crankParameters);
    }

    /** Receives calibration messages. */
    public interface g {
        void a(long estTimestamp, EnumSet<EventFlag> eventFlags, CalibrationMessage calibrationMessage);
    }

    /** Receives a measurement output data page. */
    public interface j {
        void a(long estTimestamp, EnumSet<EventFlag> eventFlags, int manufId, int version, BigDecimal manTime,
                BigDecimal swMinor);
    }

    /** Asks for a manual calibration. */
    public boolean a(e requestFinished, g calibration, j measurementOutput) {
        return false;
    }

    /** Asks to set the crank parameters. */
    public boolean a(CrankLengthSetting setting, BigDecimal crankLength, e requestFinished) {
        return false;
    }

    /** Asks for the crank parameters. */
    public boolean a(e requestFinished, h crankParameters) {
        return false;
    }
}
