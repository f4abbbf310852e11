/*
 * Formats native Crux objects as short one-line strings for logging. Several types have two
 * overloads: one takes a Java wrapper, null-checks it, takes its borrowed native handle and
 * forwards to the overload that takes the raw long handle. The handle overload reads each field
 * through static native getters on the matching class. A zero handle or null wrapper gives the
 * literal "null", not an exception. Booleans are mostly printed as 1 or 0, and where a value of
 * 255 is checked, that field is left out.
 */
package com.ralrevio.crux;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.common.log.ToString;
import com.ralrevio.cruxjni.crux.codecs.CruxDecoder;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltClimbCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltRadarCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSyncStatus;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTilePackStatus;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltWorkoutDataReq;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltCfg;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleTickrxTypes;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxPacketBtleTickrxActivitySummary;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutLocationType;
import com.ralrevio.cruxjni.crux.location.CruxLocation;
import com.ralrevio.cruxjni.crux.plan.CruxPlanCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessApp;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltHeartrateZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSegment;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkout;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkoutProfile;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorConnectionState;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileInfoV2;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileTransfer;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFolderTransfer;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuStatus;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.cruxjni.crux_route.CruxRouteClimb;
import com.ralrevio.cruxjni.crux_route.CruxRouteCommon;

/**
 * Holds only static methods and no fields, so calls share no state and may be made in any order.
 */
public class CruxToString {

    /**
     * Reads the profile through wrapper getters instead of a handle, so it can also print the
     * cloud id and update time. The four power values are joined with "/": powers 900, 400, 300
     * and 250 print as "900/400/300/250". The location scope goes through
     * CruxWorkoutLocationType.toString, so a scope code prints as its name.
     */
    public static String cruxBoltBikingProfile(CruxBoltBikingProfile cruxBoltBikingProfile) {
        if (cruxBoltBikingProfile == null) return "null";
        // @formatter:off
        return "CruxBoltBikingProfile[" +
                " clId=" +  cruxBoltBikingProfile.getCloudId() +
                " "     + CruxWorkoutLocationType.toString(cruxBoltBikingProfile.getScopeLocationType()) +
                " "     + cruxBoltBikingProfile.get4dpPower5s() +
                "/"     + cruxBoltBikingProfile.get4dpPower1m() +
                "/"     + cruxBoltBikingProfile.get4dpPower5m() +
                "/"     + cruxBoltBikingProfile.get4dpPower20m() +
                " "     + cruxBoltBikingProfile.getUpdateAbsTimeMs() +
                "]";
        // @formatter:on
    }

    /**
     * The handle form omits cloud id and update time and joins the four powers with commas instead
     * of slashes, so its output can be told apart from the wrapper overload's. CruxPlanCfg
     * formatting calls this overload for each of its two biking profiles.
     */
    public static String cruxBoltBikingProfile(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxBoltBikingProfile[" +
                CruxWorkoutLocationType.toString(CruxBoltBikingProfile.get_scope_location_type(handle)) +
                " "     + CruxBoltBikingProfile.get_4dp_power_5s(handle) +
                ","     + CruxBoltBikingProfile.get_4dp_power_1m(handle) +
                ","     + CruxBoltBikingProfile.get_4dp_power_5m(handle) +
                ","     + CruxBoltBikingProfile.get_4dp_power_20m(handle) +
                "]";
        // @formatter:on
    }

    /**
     * Prints only the cloud id, read with the CruxBoltBikingProfile getter on the given handle.
     */
    public static String cruxBoltFitnessProfile(long handle) {
        if (handle == 0L) return "null";
        // @formatter:off
        return "CruxBoltFitnessProfile["    +
                CruxBoltBikingProfile.get_cloud_id(handle) +
                "]";
        // @formatter:on
    }

    /**
     * Prints only the cloud id, read with the CruxBoltBikingProfile getter on the given handle, in
     * the same way as the fitness profile above.
     */
    public static String cruxBoltSavedLocation(long handle) {
        if (handle == 0L) return "null";
        // @formatter:off
        return "CruxBoltSavedLocation["     +
                CruxBoltBikingProfile.get_cloud_id(handle) +
                "]";
        // @formatter:on
    }

    /**
     * Each of the six flags becomes 1 or 0 so the line stays compact; sensitivity is printed as
     * returned. A config with only enabled set prints " enabled=1 offRoute=0 page=0 plan=0 mute=0
     * notif=0".
     */
    public static String cruxBoltClimbCfg(CruxBoltClimbCfg cruxBoltClimbCfg) {
        if (cruxBoltClimbCfg == null) return "null";
        // @formatter:off
        return "CruxBoltClimbCfg [" +
                " enabled="     + (cruxBoltClimbCfg.isEnabled() ? 1 : 0) +
                " offRoute="    + (cruxBoltClimbCfg.isEnabledOffRoute() ? 1 : 0) +
                " page="        + (cruxBoltClimbCfg.isAutoPageChange() ? 1 : 0) +
                " plan="        + (cruxBoltClimbCfg.isEnabledDuringPlan() ? 1 : 0) +
                " mute="        + (cruxBoltClimbCfg.isMuted() ? 1 : 0) +
                " notif="       + (cruxBoltClimbCfg.isNotifOnOtherPages() ? 1 : 0) +
                " sens="        + cruxBoltClimbCfg.getSensitivity() +
                " ]";
        // @formatter:on
    }

    /**
     * The text comes entirely from the native debug string; only the zero-handle case is handled
     * here.
     */
    public static String cruxBoltFileInfoV2(long handle) {
        if (handle == 0) return "null";
        return CruxBoltFileInfoV2.get_debug_str(handle);
    }

    public static String cruxBoltFileQuery(long handle) {
        if (handle == 0) return "null";

        // The three name filters are read into locals first so each can be tested for emptiness,
        // and only a non-empty filter adds its " contains=", " match=" or " regex=" part.
        String nameContains = CruxBoltFileQuery.get_name_contains(handle);
        String nameMatch = CruxBoltFileQuery.get_name_match(handle);
        String nameRegex = CruxBoltFileQuery.get_name_regex(handle);
        // The updated-after time is printed only when it is above zero, so 0 leaves out the "
        // update=" part.
        long updatedAfterSec = CruxBoltFileQuery.get_updated_after_abs_time_sec(handle);

        // Optional parts appear only when set. A query with request id 7, base "/maps", files
        // only, depth 2 and CRC requested prints "CruxBoltFileQuery[reqId=7 base='/maps' files
        // depth=2 crc]".
        String out = "CruxBoltFileQuery["                                                           +
                "reqId="    + CruxBoltFileQuery.get_request_id(handle)                              +
                " base='"   + CruxBoltFileQuery.get_base_folder_path(handle) + "'"                  +
                (CruxBoltFileQuery.get_include_files(handle)? " files" : "")                        +
                (CruxBoltFileQuery.get_include_folders(handle)? " folders" : "")                    +
                " depth="   + CruxBoltFileQuery.get_max_depth(handle)                                +
                (!nameContains.isEmpty()? " contains=" + nameContains : "")                         +
                (!nameMatch.isEmpty()? " match=" + nameMatch : "")                                  +
                (!nameRegex.isEmpty()? " regex=" + nameRegex : "")                                  +
                (CruxBoltFileQuery.get_return_crc32(handle)? " crc" : "")                           +
                (CruxBoltFileQuery.get_return_md5(handle)?   " md5" : "")                           +
                (CruxBoltFileQuery.get_return_zipped(handle)?" zip" : "")                           +
                (updatedAfterSec > 0? " update=" + updatedAfterSec : "")                            +
                "]";

        // replaceAll works on the whole built string: every "true" becomes "1" and every "false"
        // becomes "0", wherever the text appears, including inside the base path or name filters.
        // trim then strips any leading or trailing whitespace.
        return out.replaceAll("true","1").replaceAll("false","0").trim();
    }

    /**
     * Like the other transfer types, the output is whatever the native debug string returns for
     * this handle.
     */
    public static String cruxBoltFileTransfer(long handle) {
        if (handle == 0) return "null";
        return CruxBoltFileTransfer.get_debug_str(handle);
    }

    /**
     * Prints the cloud id, token, display name and update time in milliseconds, separated by
     * single spaces with no labels.
     */
    public static String cruxBoltFitnessApp(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxBoltFitnessApp["    +
                CruxBoltFitnessApp.get_cloud_id(handle) +
                " " + CruxBoltFitnessApp.get_token(handle) +
                " " + CruxBoltFitnessApp.get_display_name(handle) +
                " " + CruxBoltFitnessApp.get_update_abs_time_ms(handle) +
                "]";
        // @formatter:on
    }

    public static String cruxBoltFolderTransfer(long handle) {
        if (handle == 0) return "null";
        return CruxBoltFolderTransfer.get_debug_str(handle);
    }

    /**
     * A null wrapper maps to handle 0, so the handle overload prints "null". The handle is
     * borrowed and is not released here; the wrapper keeps it.
     */
    public static String cruxBoltHeartrateZoneCfg(CruxBoltHeartrateZoneCfg cruxBoltHeartrateZoneCfg) {
        long handle = cruxBoltHeartrateZoneCfg==null? 0 : cruxBoltHeartrateZoneCfg.getBorrowedInstance();
        return cruxBoltHeartrateZoneCfg(handle);
    }

    /**
     * Prints token, cloud user id and update time without labels, in that order.
     */
    public static String cruxBoltHeartrateZoneCfg(long handle) {
        if (handle == 0L) return "null";
        // @formatter:off
        return "CruxBoltHeartrateZoneCfg["  +
                CruxBoltHeartrateZoneCfg.get_token(handle) +
                " "     + CruxBoltHeartrateZoneCfg.get_cloud_user_id(handle) +
                " "     + CruxBoltHeartrateZoneCfg.get_update_abs_time_ms(handle) +
                "]";
        // @formatter:on
    }

    /**
     * The null check comes before getBorrowedInstance so the handle is only read from a real
     * wrapper.
     */
    public static String cruxBoltPlan(CruxBoltPlan cruxBoltPlan) {
        if (cruxBoltPlan == null) return "null";
        long handle = cruxBoltPlan.getBorrowedInstance();
        return cruxBoltPlan(handle);
    }

    /**
     * Provider type name, provider id and fitness app id are joined with colons, then the plan
     * name and workout type group follow. For example "CruxBoltPlan [ TYPE:12:3 Name wtg=1]".
     */
    public static String cruxBoltPlan(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxBoltPlan [ " +
                CruxBoltPlanProviderType.toString(CruxBoltPlan.get_provider_type(handle)) +
                ":" + CruxBoltPlan.get_provider_id(handle) +
                ":" + CruxBoltPlan.get_fitness_app_id(handle) +
                " " + CruxBoltPlan.get_name(handle) +
                " wtg=" + CruxBoltPlan.get_workout_type_group(handle) +
                "]";
        // @formatter:on
    }

    /**
     * As with the other wrapper overloads, null becomes handle 0 so the handle overload returns
     * "null".
     */
    public static String cruxBoltPoi(CruxBoltPoi cruxBoltPoi) {
        long handle = cruxBoltPoi==null? 0 : cruxBoltPoi.getBorrowedInstance();
        return cruxBoltPoi(handle);
    }

    /**
     * Latitude and longitude are printed at full precision here, not cut to whole degrees as in
     * cruxLocation.
     */
    public static String cruxBoltPoi(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxBoltPoi["   +
                CruxBoltPoi.get_name(handle) +
                " " + CruxBoltPoi.get_address(handle) +
                " " + CruxBoltPoi.get_type(handle) +
                " " + CruxBoltPoi.get_lat_deg(handle) +
                " " + CruxBoltPoi.get_lon_deg(handle) +
                " " + CruxBoltPoi.get_update_abs_time_ms(handle) +
                "]";
        // @formatter:on
    }

    /**
     * Same pattern as the heart-rate zone config: null wrapper to handle 0, otherwise the borrowed
     * handle.
     */
    public static String cruxBoltPowerZoneCfg(CruxBoltPowerZoneCfg cruxBoltPowerZoneCfg) {
        long handle = cruxBoltPowerZoneCfg==null? 0 : cruxBoltPowerZoneCfg.getBorrowedInstance();
        return cruxBoltPowerZoneCfg(handle);
    }

    /**
     * Prints token, cloud user id and update time in milliseconds, in the same layout as the
     * heart-rate zone config.
     */
    public static String cruxBoltPowerZoneCfg(long handle) {
        if (handle == 0L) return "null";
        // @formatter:off
        return "CruxBoltPowerZoneCfg["  +
                CruxBoltPowerZoneCfg.get_token(handle) +
                " " + CruxBoltPowerZoneCfg.get_cloud_user_id(handle) +
                " " + CruxBoltPowerZoneCfg.get_update_abs_time_ms(handle) +
                "]";
        // @formatter:on
    }

    /**
     * No field is read from the handle; any nonzero handle gives the fixed text "CruxBoltPrefs
     * []".
     */
    public static String cruxBoltPrefs(long handle) {
        if (handle == 0L) return "null";
        // @formatter:off
        return "CruxBoltPrefs []";
        // @formatter:on
    }

    /**
     * The light auto-off duration is printed in seconds as returned; the six alert flags print as
     * 1 or 0.
     */
    public static String cruxBoltRadarCfg(CruxBoltRadarCfg cruxBoltRadarCfg) {
        if (cruxBoltRadarCfg == null) return "null";
        // @formatter:off
        return "CruxBoltRadarCfg [" +
                " autoOffSec="  + cruxBoltRadarCfg.getLightAutoOffDurationSec() +
                " alerts="      + (cruxBoltRadarCfg.isAlertsEnabled() ? 1 : 0) +
                " left="        + (cruxBoltRadarCfg.isAlertsOnLeftLedsEnabled() ? 1 : 0) +
                " screen="      + (cruxBoltRadarCfg.isAlertsOnScreenEnabled() ? 1 : 0) +
                " right="       + (cruxBoltRadarCfg.isAlertsOnScreenRightEnabled() ? 1 : 0) +
                " top="         + (cruxBoltRadarCfg.isAlertsOnTopLedsEnabled() ? 1 : 0) +
                " sounds="      + (cruxBoltRadarCfg.isAlertSoundsEnabled() ? 1 : 0) +
                " ]";
        // @formatter:on
    }

    /**
     * The wrapper is null-checked before its borrowed handle is read, then formatting goes to the
     * handle overload.
     */
    public static String cruxBoltRoute(CruxBoltRoute route) {
        if (route == null) return "null";
        long handle = route.getBorrowedInstance();
        return cruxBoltRoute(handle);
    }

    /**
     * Uses the same layout as cruxBoltPlan: provider type name, provider id and fitness app id
     * joined by colons, then the name and workout type group.
     */
    public static String cruxBoltRoute(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxBoltRoute [ " +
                CruxBoltRouteProviderType.toString(CruxBoltRoute.get_provider_type(handle)) +
                ":" + CruxBoltRoute.get_provider_id(handle) +
                ":" + CruxBoltRoute.get_fitness_app_id(handle) +
                " " + CruxBoltRoute.get_name(handle) +
                " wtg=" + CruxBoltRoute.get_workout_type_group(handle) +
                "]";
        // @formatter:on
    }

    /**
     * The wrapper is null-checked before its borrowed handle is taken.
     */
    public static String cruxBoltSegment(CruxBoltSegment segment) {
        if (segment == null) return "null";
        long handle = segment.getBorrowedInstance();
        return cruxBoltSegment(handle);
    }

    /**
     * Only the segment name is printed.
     */
    public static String cruxBoltSegment(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxBoltSegment [" +
                CruxBoltSegment.get_name(handle) +
                "]";
        // @formatter:on
    }

    /**
     * Builds the text with repeated string concatenation, one section per part of the status, in a
     * fixed order.
     */
    public static String cruxBoltSensorStatus(long handle) {
        if (handle == 0L) return "null";

        String out = "CruxBoltSensorStatus[ sensorId=";

        int sensorIdCount = CruxBoltSensorStatus.get_sensor_ids_count(handle);
        // Each sensor id is followed by a colon, so ids 5 and 7 print as "sensorId=5:7:". With no
        // ids, "sensorId=" is followed directly by the next section.
        for (int i = 0; i < sensorIdCount; i++) {
            out += CruxBoltSensorStatus.get_sensor_id(handle, i);
            out += ":";
        }

        // The " ant=" section appears only when there is at least one ANT connection.
        int antCount = CruxBoltSensorStatus.get_ant_connection_count(handle);
        if (antCount > 0) {
            out += " ant=";
            for (int i = 0; i < antCount; i++) {
                // @formatter:off
                int ant_device_num    = CruxBoltSensorStatus.get_ant_device_num(handle, i);
                CruxBoltSensorStatus.get_ant_device_type(handle, i);
                // Each ANT connection prints as "[network type:ANT+ device type:device number]",
                // for example "[1:120:4321]".
                int ant_network_type  = CruxBoltSensorStatus.get_ant_network_type(handle, i);
                int ant_plus_dev_type = CruxBoltSensorStatus.get_ant_plus_device_type(handle, i);
                CruxBoltSensorStatus.get_ant_sensor_type(handle, i);
                // @formatter:on
                out += "[" + ant_network_type + ":" + ant_plus_dev_type + ":" + ant_device_num + "]";
            }
        }

        int btleCount = CruxBoltSensorStatus.get_btle_connection_count(handle);
        // The " bt=" section appears only when there is at least one BLE connection; each entry is
        // "[advertising name:address]".
        if (btleCount > 0) {
            out += " bt=";
            for (int i = 0; i < btleCount; i++) {
                // @formatter:off
                String name = CruxBoltSensorStatus.get_btle_advertising_name(handle, i);
                // The address string is read per connection index, with the same index as the
                // name, so each name is paired with its own address.
                String addr = CruxBoltSensorStatus.clone_btle_mach_address_str(handle, i);
                // @formatter:on
                out += "[" + name + ":" + addr + "]";
            }
        }

        // 255 marks an unknown value
        int batteryPercent = CruxBoltSensorStatus.get_battery_percent(handle);
        // A reading of 80 appends " batt=80%".
        if (batteryPercent != 255) out += " batt="+batteryPercent+"%";

        // The connection state is turned into its name through CruxSensorConnectionState.toString.
        out += " conn=" + CruxSensorConnectionState.toString(CruxBoltSensorStatus.get_connection_state(handle));

        out += " fw=" + CruxBoltSensorStatus.get_firmware_version(handle);

        int fwuLastResult = CruxBoltSensorStatus.get_fwu_last_result(handle);
        // As with battery, a last firmware-update result of 255 is left out, so " fwuRes=" appears
        // only for other values.
        if (fwuLastResult != 255) out += " fwuRes=" + fwuLastResult;

        // The remaining fields are always appended, each as a raw value with a short label, so the
        // tail of the string has the same shape for every status.
        out += " fwuState=" + CruxBoltSensorStatus.get_fwu_state(handle);

        out += " hw=" + CruxBoltSensorStatus.get_hardware_version(handle);

        out += " pt=" + CruxBoltSensorStatus.get_product_type(handle);

        out += " sn=" + CruxBoltSensorStatus.get_serial_number(handle);

        out += " rssi=" + CruxBoltSensorStatus.get_rssi(handle);

        out += "]";
        return out;
    }

    /**
     * A null wrapper becomes handle 0, which the handle overload prints as "null".
     */
    public static String cruxBoltSyncStatus(CruxBoltSyncStatus cruxBoltSyncStatus) {
        long handle = cruxBoltSyncStatus==null? 0 : cruxBoltSyncStatus.getBorrowedInstance();
        return cruxBoltSyncStatus(handle);
    }

    /**
     * Each sync channel, BLE then HTTP, prints its state name, last sync time in seconds and last
     * result name, in that order.
     */
    public static String cruxBoltSyncStatus(long handle) {
        if (handle == 0L) return "null";
        // @formatter:off
        return "CruxBoltSyncStatus [" +
                " authProviderCount="
                + CruxBoltSyncStatus.get_authenticated_provider_count(handle) +
                " btle="
                + CruxBoltSyncStatus.CruxBoltSyncState.toString(CruxBoltSyncStatus.get_btle_sync_state(handle)) +
                " "      + CruxBoltSyncStatus.get_last_btle_sync_abs_time_sec(handle) +
                " "      + CruxBoltSyncStatus.CruxBoltSyncResult.toString(CruxBoltSyncStatus.get_last_btle_sync_result(handle)) +
                " http="
                + CruxBoltSyncStatus.CruxBoltSyncState.toString(CruxBoltSyncStatus.get_http_sync_state(handle)) +
                " "      + CruxBoltSyncStatus.get_last_http_sync_abs_time_sec(handle) +
                " "      + CruxBoltSyncStatus.CruxBoltSyncResult.toString(CruxBoltSyncStatus.get_last_http_sync_result(handle)) +
                " ]";
        // @formatter:on
    }

    /**
     * data must not be null, because data.length is read before any check. The decoder is built
     * from a cloned buffer of the whole array and decodes into a fresh wrapper. The string is
     * built before both wrappers are destroyed, so the handle is read while it is still valid.
     * Destroying them here frees their native objects, since nothing else holds them.
     */
    public static String cruxBoltSyncStatus(byte[] data) {
        CruxBoltSyncStatus cruxBoltSyncStatus = CruxBoltSyncStatus.createWrapper();
        CruxDecoder cruxDecoder = CruxDecoder.createWrapperFromClonedBuffer(data, data.length);
        cruxBoltSyncStatus.decode(cruxDecoder.getBorrowedInstance());
        String decoded = cruxBoltSyncStatus(cruxBoltSyncStatus);
        cruxBoltSyncStatus.destroy();
        cruxDecoder.destroy();
        return decoded;
    }

    /**
     * Prints tile pack id, state name, progress followed by "%", size through ToString.bytes, and
     * the version prefixed with "v".
     */
    public static String cruxBoltTilePackStatus(long handle) {
        if (handle == 0L) return "null";
        // @formatter:off
        return "CruxBoltTilePackStatus[" +
                CruxBoltTilePackStatus.get_tile_pack_id(handle) +
                " " + CruxCodecBtleBoltCfg.CruxBoltMapTilePackState.toString(CruxBoltTilePackStatus.get_state(handle)) +
                " " + CruxBoltTilePackStatus.get_progress(handle) +
                "%  " + ToString.bytes(CruxBoltTilePackStatus.get_size_bytes(handle)) +
                " v"+ CruxBoltTilePackStatus.get_version(handle) +
                "]";
        // @formatter:on
    }

    /**
     * Forwards the borrowed handle after the null check.
     */
    public static String cruxBoltWorkout(CruxBoltWorkout cruxBoltWorkout) {
        if (cruxBoltWorkout == null) return "null";
        long handle = cruxBoltWorkout.getBorrowedInstance();
        return cruxBoltWorkout(handle);
    }

    /**
     * Only the workout token is printed.
     */
    public static String cruxBoltWorkout(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxBoltWorkout ["  +
                CruxBoltWorkout.get_token(handle) +
                "]";
        // @formatter:on
    }

    /**
     * Prints a token read with the CruxBoltWorkout getter on the given handle.
     */
    public static String cruxBoltAlert(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxBoltAlert ["  +
                CruxBoltWorkout.get_token(handle) +
                "]";
        // @formatter:on
    }

    /**
     * Prints the workout number and definition count with labels.
     */
    public static String cruxBoltWorkoutDataReq(long handle) {
        if (handle == 0) return "null";
        return "CruxBoltWorkoutDataReq[" +
                "workoutNum="  + CruxBoltWorkoutDataReq.get_workout_num(handle) +
                " defnCount="  + CruxBoltWorkoutDataReq.get_defn_count(handle) +
                "]";
    }

    /**
     * Null becomes handle 0 so the handle overload returns "null".
     */
    public static String cruxBoltWorkoutProfile(CruxBoltWorkoutProfile cruxBoltWorkoutProfile) {
        long handle = cruxBoltWorkoutProfile==null? 0 : cruxBoltWorkoutProfile.getBorrowedInstance();
        return cruxBoltWorkoutProfile(handle);
    }

    /**
     * get_uint32 and get_string take a numeric selector; the literals 49, 44 and 35 pick which
     * values print. The parts are gathered in out and wrapped in the type prefix at the end.
     */
    public static String cruxBoltWorkoutProfile(long handle) {
        if (handle == 0L) return "null";

        String out = "";
        // @formatter:off
        out += "u" + CruxBoltWorkoutProfile.get_uint32(handle, 49);
        out += " cl" + CruxBoltWorkoutProfile.get_uint32(handle, 44);
        out += " tok=" + CruxBoltWorkoutProfile.get_token(handle);
        out += " ["  + CruxBoltWorkoutProfile.get_string(handle, 35) + "]";
        out += " " + CruxBoltWorkoutProfile.get_update_abs_time_ms(handle);
        // @formatter:on

        return "CruxBoltWorkoutProfile[" + out + "]";
    }

    /**
     * Each media field has a label. The playback state goes through the notif playback-state
     * toString; the other values are printed as returned.
     */
    public static String cruxCodecBtleBoltNotifPacketRemoteMediaInfoReq(long handle) {
        if (handle == 0L) return "null";

        // @formatter:off
        return "CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq [" +
                " "             + "reqId="       +  CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.get_request_id(handle) +
                " "             + "artist="      +  CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.get_artist_name(handle) +
                " "             + "title="       +  CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.get_track_title(handle) +
                " "             + "src="         +  CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.get_media_source(handle) +
                " "             + "posSec="      +  CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.get_playback_position_sec(handle) +
                " "             + "durationSec=" +  CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.get_track_duration_sec(handle) +
                " "             + "rate="        +  CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.get_playback_rate(handle) +
                " "             + "state="       +  CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifRemoteMediaPlaybackState.toString(CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.get_playback_state(handle)) +
                " "             + "vol="         +  CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.get_volume(handle) +
                "]";
        // @formatter:on
    }

    /**
     * The casts to int drop the fractional part, cutting toward zero: 47.9 and -122.6 print as
     * "CruxLocation [47,-122]". The output therefore shows only whole degrees.
     */
    public static String cruxLocation(long handle) {
        if (handle == 0L) return "null";
        // @formatter:off
        return "CruxLocation ["  +
                (int)CruxLocation.get_latitude_deg(handle) +
                "," +(int) CruxLocation.get_longitude_deg(handle) +
                "]";
        // @formatter:on
    }

    /**
     * The valid flags and flags field are printed as the getters return them, not mapped to 1 or
     * 0. The activity type goes through its toString.
     */
    public static String cruxPacketBtleTickrxActivitySummary(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxPacketBtleTickrxActivitySummary [" +
                " activityType="        + CruxCodecBtleTickrxTypes.CruxTickrxActivityType.toString(CruxPacketBtleTickrxActivitySummary.get_activity_type(handle)) +
                " avgBpm="              + CruxPacketBtleTickrxActivitySummary.get_avg_bpm(handle) +
                " avgBpmValid="         + CruxPacketBtleTickrxActivitySummary.get_avg_bpm_valid(handle) +
                " durationSec="         + CruxPacketBtleTickrxActivitySummary.get_duration_sec(handle) +
                " flags="               + CruxPacketBtleTickrxActivitySummary.get_flags(handle) +
                " motionCount="         + CruxPacketBtleTickrxActivitySummary.get_motion_count(handle) +
                " motionCountValid="    + CruxPacketBtleTickrxActivitySummary.get_motion_count_valid(handle) +
                " startAbsTimeSec="     + CruxPacketBtleTickrxActivitySummary.get_start_abs_time_sec(handle) +
        "]";
        // @formatter:on
    }

    public static String cruxPlanCfg(CruxPlanCfg cruxPlanCfg) {
        long handle = cruxPlanCfg==null? 0 : cruxPlanCfg.getBorrowedInstance();
        return cruxPlanCfg(handle);
    }

    /**
     * Prints the FTP value, then the biking profiles at index 0 and index 1, labelled in and out.
     */
    public static String cruxPlanCfg(long handle) {
        if (handle == 0L) return "null";
        // @formatter:off
        return "CruxPlanCfg["                   +
                " ftp=" + CruxPlanCfg.get_ftp(handle) +
                " in=" + cruxBoltBikingProfile(CruxPlanCfg.get_biking_profile(handle, 0)) +
                " out=" + cruxBoltBikingProfile(CruxPlanCfg.get_biking_profile(handle, 1)) +
                "]";
        // @formatter:on
    }

    public static String cruxRoute(long handle) {
        if (handle == 0L) return "null";

        // @formatter:off
        long locationPointCount   = CruxRoute.get_location_point_count(handle);
        long elevationPointCount  = CruxRoute.get_elevation_point_count(handle);
        long coursePointCount     = CruxRoute.get_course_point_count(handle);
        int climbCount           = CruxRoute.get_climb_count(handle);
        // The literal 3 is passed through to get_distance_m as given.
        double distanceM         = CruxRoute.get_distance_m(handle, 3);
        // @formatter:on

        String out = "CruxRoute[";
        out += "lps=" + locationPointCount;
        out += " eps=" + elevationPointCount;
        out += " cps=" + coursePointCount;
        out += " climbs=" + climbCount;
        // The cast cuts the distance to whole metres: 12345.9 prints as "distM=12345".
        out += " distM=" + (int)distanceM;
        out += "]";
        return out;

    }

    /**
     * Each climb prints its classification name, then distance, ascent and grade.
     */
    public static String cruxRouteClimb(long handle) {
        if (handle == 0) return "null";
        // @formatter:off
        return "CruxRouteClimb ["  +
                CruxRouteCommon.CruxRouteClimbClassification.toString(CruxRouteClimb.get_classification(handle)) +
                " distM=" + (int)Distance.fit_to_m(CruxRouteClimb.get_distance_fit(handle)) +
                " ascM=" + (int)Elevation.fit_ascent_to_m(CruxRouteClimb.get_ascent_fit(handle)) +
                " grd%=" + (int)Angle.fit_grade_to_perc(CruxRouteClimb.get_grade_fit(handle)) +
                " lp="  + CruxRouteClimb.get_start_location_point_index(handle) +
                "/"     + CruxRouteClimb.get_end_location_point_index(handle) +
                " ep="  + CruxRouteClimb.get_start_elevation_point_index(handle) +
                "/"     + CruxRouteClimb.get_end_elevation_point_index(handle) +
                "]";
        // @formatter:on
    }

    /**
     * Prints the version name, then the name and comment in single quotes so empty or space-padded
     * values stay visible.
     */
    public static String cruxSensorFirmwareVersion(long handle) {
        if (handle == 0) return "null";
        return "CruxSensorFirmwareVersion [" +
                CruxSensorFirmwareVersion.get_version_name(handle) +
                " name='" + CruxSensorFirmwareVersion.get_name(handle) +
                "' comment='" + CruxSensorFirmwareVersion.get_comment(handle) +
                "']";
    }

    public static String cruxSensorFwuStatus(long handle) {
        if (handle == 0) return "null";
        // A progress value of 255 leaves out the percentage; for example 42 adds " 42%".
        int progressPerc = CruxSensorFwuStatus.get_progress_perc(handle);
        String progress = (progressPerc != 255) ?
                " " + progressPerc + "%" : "";
        // The current and recommended versions are each bracketed and joined by " >> ", after the
        // upgrade state name and before any progress.
        return "CruxSensorFwuStatus [" +
                CruxBoltUpgradeState.toString(CruxSensorFwuStatus.get_upgrade_state(handle)) +
                " [" + CruxSensorFwuStatus.get_current_version(handle) + "]" +
                " >> [" + CruxSensorFwuStatus.get_recommended_version(handle) + "]" +
                progress +
                "]";
    }

}
