/*
 * Groups integer codes into nested holder classes, one per kind of value: the sensor opcode, plus
 * the results or types for broadcast, discovery, hardware status, pair-forget and MTU requests.
 * Each holder pairs plain int constants with a source-retained IntDef, so lint can check that an
 * int field or parameter uses only that holder's codes. Nothing here converts the codes to text.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCharSensorTypes {
    public static class CruxBoltCharSensorOpcode {
        public final static int START_DISCOVERY = 0;
        public final static int STOP_DISCOVERY = 1;
        public final static int STATUS = 2;
        public final static int STATUS_LAST = 3;
        public final static int PAIR_FORGET = 4;
        public final static int MANAGER_STATUS = 5;
        /**
         * Opcodes run from 0 to 10 without gaps, and here UNKNOWN is an ordinary value at 6,
         * placed between other opcodes.
         */
        public final static int UNKNOWN = 6;
        public final static int ANGI_STATUS_LIST = 7;
        public final static int ANGI_STATUS_LIST_LAST = 8;
        public final static int BROADCAST_REQUEST = 9;
        public final static int REQUEST_MTU = 10;

        @IntDef({START_DISCOVERY, STOP_DISCOVERY, STATUS, STATUS_LAST, PAIR_FORGET, MANAGER_STATUS, UNKNOWN, ANGI_STATUS_LIST, ANGI_STATUS_LIST_LAST, BROADCAST_REQUEST, REQUEST_MTU})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltCharSensorOpcodeEnum {
        }
    }

    /**
     * UNKNOWN sits apart at 255 rather than following FAILED at 2, so code that treats these codes
     * as a contiguous range would miss it.
     */
    public static class CruxBoltSensorBroadcastResult {
        public final static int SUCCESS = 0;
        public final static int UNKNOWN_BROADCAST_TYPE = 1;
        public final static int FAILED = 2;
        public final static int UNKNOWN = 255;

        @IntDef({SUCCESS, UNKNOWN_BROADCAST_TYPE, FAILED, UNKNOWN})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSensorBroadcastResultEnum {
        }
    }

    /**
     * No constant has the value 0 and the known types start at 1, so a zero-initialised int is not
     * a member of this IntDef.
     */
    public static class CruxBoltSensorBroadcastType {
        public final static int HEARTRATE = 1;
        public final static int CADENCE = 2;
        public final static int UNKNOWN = 255;

        @IntDef({HEARTRATE, CADENCE, UNKNOWN})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSensorBroadcastTypeEnum {
        }
    }

    /**
     * Unlike the other result holders, this one has no UNKNOWN constant; its values run
     * contiguously from 0 to 6.
     */
    public static class CruxBoltSensorDiscoveryResult {
        public final static int SUCCESS = 0;
        public final static int HW_NOT_SUPPORTED = 1;
        public final static int IN_PROGRESS = 2;
        public final static int HW_NOT_ENABLED = 3;
        public final static int FAILED = 4;
        public final static int INSUFFICIENT_PERMISSIONS = 5;
        public final static int LOCATION_SERVICES_DISABLED = 6;

        @IntDef({SUCCESS, HW_NOT_SUPPORTED, IN_PROGRESS, HW_NOT_ENABLED, FAILED, INSUFFICIENT_PERMISSIONS, LOCATION_SERVICES_DISABLED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSensorDiscoveryResultEnum {
        }

    }

    /**
     * Same layout as the broadcast result: contiguous codes from 0 and an UNKNOWN at 255.
     */
    public static class CruxBoltSensorHwStatus {
        public final static int OK = 0;
        public final static int NOT_SUPPORTED = 1;
        public final static int NOT_ENABLED = 2;
        public final static int UNKNOWN = 255;

        @IntDef({OK, NOT_SUPPORTED, NOT_ENABLED, UNKNOWN})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSensorHwStatusEnum {
        }
    }

    /**
     * Only two codes exist here, OK at 0 and NOT_FOUND at 1, with no catch-all value.
     */
    public static class CruxBoltSensorPairForgetResult {
        public final static int OK = 0;
        public final static int NOT_FOUND = 1;

        @IntDef({OK, NOT_FOUND})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSensorPairForgetResultEnum {
        }
    }

    public static class CruxBoltSensorRequestMtuResult {
        public final static int SUCCESS = 0;
        public final static int FAILED = 1;
        public final static int UNKNOWN = 255;

        @IntDef({SUCCESS, FAILED, UNKNOWN})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSensorRequestMtuResultEnum {
        }
    }
}
