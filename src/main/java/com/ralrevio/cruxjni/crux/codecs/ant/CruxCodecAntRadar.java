package com.ralrevio.cruxjni.crux.codecs.ant;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ANT Radar binary packet codec.<br>
 *             <br>
 *             CruxPacket C++ *s get mapped to Long in Java.
 */
public class CruxCodecAntRadar implements CruxJniObject {
    /**
     * Pointer to the Crux C++ object<br>
     *             Pointers to C++ objects are mapped to Long in Java
     */
    private long instance;

    /**
     * Indicates whether is instance is "owned" or "borrowed"<br>
     *             Only owned instances should be destroyed in the JNI bridge
     */
    private boolean instance_is_owned;

    /**
     * Returns the raw pointer whether the wrapper owns it or not. Callers must not free it. After
     * destroy() on an owned wrapper this returns 0.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * The wrapper takes over freeing the pointer through destroy() or finalize(). Wrapping the
     * same pointer as owned twice would free it twice.
     */
    public static CruxCodecAntRadar createWrapperFromOwnedInstance(long instance) {
        CruxCodecAntRadar wrapper = new CruxCodecAntRadar();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * destroy() never frees a borrowed pointer and never clears it. The native object must outlive
     * this wrapper and every use of getBorrowedInstance().
     */
    public static CruxCodecAntRadar createWrapperFromBorrowedInstance(long instance) {
        CruxCodecAntRadar wrapper = new CruxCodecAntRadar();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Private constructor
     */
    private CruxCodecAntRadar() {
    }

    /**
     * Allocates memory in the JNI bridge and initializes with default values<br>
     *             Do not forget to call {@link #destroy()}
     */
    public static CruxCodecAntRadar createWrapper() {
        CruxCodecAntRadar  wrapper = new CruxCodecAntRadar();
        // If the native allocation yields 0, destroy() later skips it because of the zero check.
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Deletes the instance in the JNI bridge if it was created using a create method
     */
    public void destroy() {
        // Both conditions are needed. The zero check makes repeated calls, and the later call from
        // finalize(), do nothing. The ownership check leaves borrowed pointers to whoever
        // allocated them.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            // Clearing the field is what stops finalize() from freeing the same object a second
            // time.
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // This is only a fallback that runs at an unspecified time on the collector's thread.
        // Owned wrappers should still be destroyed explicitly, as the createWrapper() note says.
        super.finalize();
        destroy();
    }

    /**
     * @return The result code of the C++ decoder for the given <code>packet</code>
     */
    public int decode(long packet, long data) {
        // packet and data are raw native pointers passed through unchanged. The native result code
        // is returned as is. The current instance is passed even if destroy() has already set it
        // to 0.
        return decode(instance, packet, data);
    }

    /**
     * @return A string describing the given <code>device_state</code>
     */
    public static String device_state_get_debug_string(int device_state) {
        // This never returns null. A null byte array from native code and any exception both
        // become "", and the exception is only printed. The native bytes are read as UTF-8.
        try {
            byte[] ret = device_state_get_debug_string_as_bytes(device_state);

            if (ret == null) {
                return "";
            }

            return new String(ret, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return A string describing the given <code>error_code</code>
     */
    public static String error_code_get_debug_string(int error_code) {
        // Same contract as device_state_get_debug_string: null or any failure gives "".
        try {
            byte[] ret = error_code_get_debug_string_as_bytes(error_code);

            if (ret == null) {
                return "";
            }

            return new String(ret, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return A string describing the given <code>error_level</code>
     */
    public static String error_level_get_debug_string(int error_level) {
        // Same contract as device_state_get_debug_string: null or any failure gives "".
        try {
            byte[] ret = error_level_get_debug_string_as_bytes(error_level);

            if (ret == null) {
                return "";
            }

            return new String(ret, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return A pointer to the C++ <code>CruxPacketAntRadarDeviceStatus</code>
     */
    public long getDeviceStatus() {
        // The result is a raw pointer for the static accessors of CruxPacketAntRadarDeviceStatus,
        // for example get_device_state.
        return get_device_status(instance);
    }

    /**
     * @return A pointer to the C++ <code>CruxPacketAntRadarErrorDescription</code>
     */
    public long getErrorDescription() {
        // The result is a raw pointer for the static accessors of
        // CruxPacketAntRadarErrorDescription.
        return get_error_description(instance);
    }

    /**
     * @return A pointer to the C++ <code>CruxPacketAntRadarTargets</code>
     */
    public long getTargets() {
        // The result is a raw pointer for CruxPacketAntRadarTargets, whose accessors expose only
        // up_time_ms.
        return get_targets(instance);
    }

    /**
     * @return A string describing the given <code>target_threat_level</code>
     */
    public static String target_threat_level_get_debug_string(int target_threat_level) {
        // Same contract as device_state_get_debug_string: null or any failure gives "".
        try {
            byte[] ret = target_threat_level_get_debug_string_as_bytes(target_threat_level);

            if (ret == null) {
                return "";
            }

            return new String(ret, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return A string describing the given <code>target_threat_side</code>
     */
    public static String target_threat_side_get_debug_string(int target_threat_side) {
        // Same contract as device_state_get_debug_string: null or any failure gives "".
        try {
            byte[] ret = target_threat_side_get_debug_string_as_bytes(target_threat_side);

            if (ret == null) {
                return "";
            }

            return new String(ret, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Packet types
     */
    public static class CruxPacketTypeAntRadar {
        /**
         * Packet type: TARGETS
         */
        public static final int TARGETS = 0;
        /**
         * Packet type: DEVICE_STATUS
         *             
         */
        public static final int DEVICE_STATUS = 1;
        /**
         * Packet type: ERROR_DESCRIPTION
         *             
         */
        public static final int ERROR_DESCRIPTION = 2;
        /**
         * Packet type: UNKNOWN
         *             
         */
        public static final int UNKNOWN = 255;

        /**
         * With SOURCE retention the annotation is dropped from class files, so it can support
         * compile-time checks but not reflection.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntRadarEnum {
        };
    }

    /**
     * CruxCodecAntRadarTargetThreatSide values
     */
    public static class CruxCodecAntRadarTargetThreatSide {
        /**
         * This is pure Java and never calls native code. 255 maps to "UNKNOWN". Any other unlisted
         * value keeps its number, for example 7 gives "UNKNOWN_7".
         */
        public static String toString(int val) {
            switch (val) {
                case BEHIND:
                    return "BEHIND";
                case RIGHT:
                    return "RIGHT";
                case LEFT:
                    return "LEFT";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + val;
            }
        }

        /**
         * CruxCodecAntRadarTargetThreatSide value: BEHIND
         */
        public static final int BEHIND = 0;
        /**
         * CruxCodecAntRadarTargetThreatSide value: RIGHT
         */
        public static final int RIGHT = 1;
        /**
         * CruxCodecAntRadarTargetThreatSide value: LEFT
         */
        public static final int LEFT = 2;
        /**
         * CruxCodecAntRadarTargetThreatSide value: UNKNOWN
         */
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntRadarTargetThreatSideEnum {
        };
    }

    /**
     * CruxCodecAntRadarTargetThreatLevel values
     */
    public static class CruxCodecAntRadarTargetThreatLevel {
        /**
         * Same mapping scheme as the threat-side toString: 255 gives "UNKNOWN", others give
         * "UNKNOWN_<val>".
         */
        public static String toString(int val) {
            switch (val) {
                case NO_THREAT:
                    return "NO_THREAT";
                case VEHICLE_APPROACH:
                    return "VEHICLE_APPROACH";
                case VEHICLE_FAST_APPROACH:
                    return "VEHICLE_FAST_APPROACH";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + val;
            }
        }

        /**
         * CruxCodecAntRadarTargetThreatLevel value: NO_THREAT
         */
        public static final int NO_THREAT = 0;
        /**
         * CruxCodecAntRadarTargetThreatLevel value: VEHICLE_APPROACH
         */
        public static final int VEHICLE_APPROACH = 1;
        /**
         * CruxCodecAntRadarTargetThreatLevel value: VEHICLE_FAST_APPROACH
         */
        public static final int VEHICLE_FAST_APPROACH = 2;
        /**
         * CruxCodecAntRadarTargetThreatLevel value: UNKNOWN
         */
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntRadarTargetThreatLevelEnum {
        };
    }

    /**
     * CruxCodecAntRadarErrorLevel values
     */
    public static class CruxCodecAntRadarErrorLevel {
        /**
         * Same mapping scheme: 255 gives "UNKNOWN", an unlisted value such as 3 gives "UNKNOWN_3".
         */
        public static String toString(int val) {
            switch (val) {
                case NONE:
                    return "NONE";
                case WARNING:
                    return "WARNING";
                case CRITICAL:
                    return "CRITICAL";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + val;
            }
        }

        /**
         * CruxCodecAntRadarErrorLevel value: NONE
         */
        public static final int NONE = 0;
        /**
         * CruxCodecAntRadarErrorLevel value: WARNING
         */
        public static final int WARNING = 1;
        /**
         * CruxCodecAntRadarErrorLevel value: CRITICAL
         */
        public static final int CRITICAL = 2;
        /**
         * CruxCodecAntRadarErrorLevel value: UNKNOWN
         */
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntRadarErrorLevelEnum {
        };
    }

    /**
     * CruxCodecAntRadarErrorCode values
     */
    public static class CruxCodecAntRadarErrorCode {
        /**
         * Same mapping scheme: 255 gives "UNKNOWN", unlisted values give "UNKNOWN_<val>".
         */
        public static String toString(int val) {
            switch (val) {
                case NONE:
                    return "NONE";
                case RADAR_SATURATED:
                    return "RADAR_SATURATED";
                case UNIT_SKEW:
                    return "UNIT_SKEW";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + val;
            }
        }

        /**
         * CruxCodecAntRadarErrorCode value: NONE
         */
        public static final int NONE = 0;
        /**
         * CruxCodecAntRadarErrorCode value: RADAR_SATURATED
         */
        public static final int RADAR_SATURATED = 1;
        /**
         * CruxCodecAntRadarErrorCode value: UNIT_SKEW
         */
        public static final int UNIT_SKEW = 2;
        /**
         * CruxCodecAntRadarErrorCode value: UNKNOWN
         */
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntRadarErrorCodeEnum {
        };
    }

    /**
     * CruxCodecAntRadarDeviceState values
     */
    public static class CruxCodecAntRadarDeviceState {
        /**
         * Same mapping scheme. Here 3 is a known state, so an unlisted value starts at 4, which
         * gives "UNKNOWN_4".
         */
        public static String toString(int val) {
            switch (val) {
                case BROADCASTING:
                    return "BROADCASTING";
                case SHUTDOWN_REQUESTED:
                    return "SHUTDOWN_REQUESTED";
                case SHUTDOWN_ABORTED:
                    return "SHUTDOWN_ABORTED";
                case SHUTDOWN_FORCED:
                    return "SHUTDOWN_FORCED";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + val;
            }
        }

        /**
         * CruxCodecAntRadarDeviceState value: BROADCASTING
         */
        public static final int BROADCASTING = 0;
        /**
         * CruxCodecAntRadarDeviceState value: SHUTDOWN_REQUESTED
         */
        public static final int SHUTDOWN_REQUESTED = 1;
        /**
         * CruxCodecAntRadarDeviceState value: SHUTDOWN_ABORTED
         */
        public static final int SHUTDOWN_ABORTED = 2;
        /**
         * CruxCodecAntRadarDeviceState value: SHUTDOWN_FORCED
         */
        public static final int SHUTDOWN_FORCED = 3;
        /**
         * CruxCodecAntRadarDeviceState value: UNKNOWN
         */
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntRadarDeviceStateEnum {
        };
    }

    /**
     * See {@link #createWrapper()}
     */
    public static native long create();

    /**
     * See {@link #destroy()}
     */
    public static native void destroy(long instance);

    /**
     * See {@link #decode(long, long)}
     */
    public static native int decode(long instance, long packet, long data);

    /**
     * See {@link #getDeviceStatus()}
     */
    public static native long get_device_status(long instance);

    /**
     * See {@link #getErrorDescription()}
     */
    public static native long get_error_description(long instance);

    /**
     * See {@link #getTargets()}
     */
    public static native long get_targets(long instance);

    /**
     * See {@link #device_state_get_debug_string(int)}
     */
    public static native byte[] device_state_get_debug_string_as_bytes(int device_state);

    /**
     * See {@link #error_code_get_debug_string(int)}
     */
    public static native byte[] error_code_get_debug_string_as_bytes(int error_code);

    /**
     * See {@link #error_level_get_debug_string(int)}
     */
    public static native byte[] error_level_get_debug_string_as_bytes(int error_level);

    /**
     * See {@link #target_threat_level_get_debug_string(int)}
     */
    public static native byte[] target_threat_level_get_debug_string_as_bytes(int target_threat_level);

    /**
     * See {@link #target_threat_side_get_debug_string(int)}
     */
    public static native byte[] target_threat_side_get_debug_string_as_bytes(int target_threat_side);

    /**
     * Initializes the given C++ <code>CruxPacketAntRadarTarget</code>
     */
    public static native void init_target(long target);

}
