package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * The remote workout commands of the bolt workout packets and their statuses, named by the native
 * library. A name it does not give comes back as "".
 */
public class CruxBoltRemoteWorkoutCmd_ {

    public static class CruxBoltRemoteWorkoutCmd {

        public static String toString(int cmd) {
            return decode(crux_bolt_remote_workout_cmd_get_debug_name_as_bytes(cmd));
        }
    }

    public static class CruxBoltRemoteWorkoutCmdStatus {

        public static String toString(int status) {
            return decode(crux_bolt_remote_workout_cmd_status_get_debug_name_as_bytes(status));
        }
    }

    private static String decode(@Nullable byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    public native static byte[] crux_bolt_remote_workout_cmd_get_debug_name_as_bytes(int cmd);

    public native static byte[] crux_bolt_remote_workout_cmd_status_get_debug_name_as_bytes(int status);
}
