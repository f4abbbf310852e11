/*
 * Turns connector, battery, activity, light, camera, assist-mode and workout codes into Android
 * string or drawable resource IDs, or into localized strings. Every method is a static switch. The
 * int-returning methods give a resource ID that the caller resolves later. The Context-taking
 * methods resolve the ID right away through getStringNonNull. The assist-mode methods form one
 * chain: manufacturer name, then manufacturer code, then label, then readable label, then a
 * de-duplicated list. The class keeps no state apart from the log tag, so any method can be called
 * at any time and in any order.
 */
package com.ralrevio.support.resources;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.crux_fit_sdk.FitManufacturerUtils;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of lookup tables. Where a resource-ID method and a Context method map the same
 * codes, the two tables are kept as separate switches, so a change to one must be made to its twin
 * by hand.
 */
public class ApiResources {

    /**
     * Log tag used only by the two name-based getManufacturerAssistMode overloads when they log
     * the name-to-code conversion.
     */
    private static final String TAG = "ApiResources";

    /**
     * Resolves the label for a connection state by looking up the ID from toStringId and loading
     * it through the Context.
     */
    public static String toString(Context context, HardwareConnectorEnums.SensorConnectionState state) {
        return getStringNonNull(context, toStringId(state));
    }

    /**
     * Returns the resource ID for a connection state. Switching on a null enum throws
     * NullPointerException in Java, so callers must pass a non-null state.
     */
    public static int toStringId(HardwareConnectorEnums.SensorConnectionState state) {
        switch (state) {
            case DISCONNECTED:
                return R.string.Disconnected;
            case CONNECTING:
                return R.string.Connecting;
            case CONNECTED:
                return R.string.Connected;
            case DISCONNECTING:
                return R.string.Disconnecting;
            default:
                // This is reached only if the enum gains a constant that is not listed above. The
                // value is passed to Log.assert_, and the method still returns the Disconnected
                // label so callers always receive a usable ID.
                Log.assert_(state);
                return R.string.Disconnected;
        }
    }

    /**
     * Context wrapper around the int overload below. Both overloads are named toString, but this
     * one returns the loaded text while the other returns only the ID.
     */
    public static String toString(Context context, HardwareConnectorTypes.NetworkType networkType) {
        return getStringNonNull(context, toString(networkType));
    }

    /**
     * Maps a network type to its label ID. Some labels are shared by more than one type, so the
     * mapping from type to label is many-to-one.
     */
    public static int toString(HardwareConnectorTypes.NetworkType networkType) {
        switch (networkType) {
            case BTLE:
                return R.string.network_type_btle;
            case ANT:
                return R.string.network_type_ant_antplus;
            // These two types fall through to one shared label, so both display the same text.
            case ANT_SHIMANO:
            case ANT_PIONEER:
                return R.string.network_type_ant_private;
            case GPS:
                return R.string.network_type_gps;
            case SIM:
                return R.string.network_type_sim;
            // INTERNAL and TNP also share one label.
            case INTERNAL:
            case TNP:
                return R.string.network_type_internal;
            default:
                // Unlisted types are logged by name and then shown with the BTLE label rather than
                // failing.
                Log.assert_(networkType.name());
                return R.string.network_type_btle;
        }
    }

    /**
     * Returns a battery-level label ID in one of two cases. When lowerCase is true it uses the
     * lowercase resources; otherwise it uses the capitalized ones. For example, LOW with lowerCase
     * false gives battery_level_Low.
     */
    public static int toString(Battery.BatteryLevel batteryLevel, boolean lowerCase) {
        switch (batteryLevel) {
            case UNKNOWN:
                return lowerCase ? R.string.battery_level_unknown : R.string.battery_level_Unknown;
            case CRITICAL:
                return lowerCase ? R.string.battery_level_critical : R.string.battery_level_Critical;
            case LOW:
                return lowerCase ? R.string.battery_level_low : R.string.battery_level_Low;
            case GOOD:
                return lowerCase ? R.string.battery_level_good : R.string.battery_level_Good;
            // Unlike the Context overload below, this fallback does not call Log.assert_. It
            // returns the UNKNOWN label without any report.
            default:
                return lowerCase ? R.string.battery_level_unknown : R.string.battery_level_Unknown;
        }
    }

    /**
     * Loads battery-level text using only the lowercase resource set. There is no capitalized
     * option in this overload.
     */
    public static String toString(Context context, Battery.BatteryLevel batteryLevel) {
        switch (batteryLevel) {
            case UNKNOWN:
                return getStringNonNull(context, R.string.battery_level_unknown);
            case CRITICAL:
                return getStringNonNull(context, R.string.battery_level_critical);
            case LOW:
                return getStringNonNull(context, R.string.battery_level_low);
            case GOOD:
                return getStringNonNull(context, R.string.battery_level_good);
            default:
                // An unlisted level is logged and then displayed as unknown.
                Log.assert_(batteryLevel);
                return getStringNonNull(context, R.string.battery_level_unknown);
        }
    }

    /**
     * Loads the text for a confirm-connection state.
     */
    public static String toString(Context context, ConfirmConnection.State state) {
        switch (state) {
            case WAITING_SETUP:
                return getStringNonNull(context, R.string.ConfirmConnectionState_WAITING_SETUP);
            case WAITING_USER_CONFIRMATION:
                return getStringNonNull(context,
                        R.string.ConfirmConnectionState_WAITING_USER_CONFIRMATION);
            case FAILED:
                return getStringNonNull(context, R.string.ConfirmConnectionState_FAILED);
            case READY:
                return getStringNonNull(context, R.string.ConfirmConnectionState_READY);
            case ACCEPTED:
                return getStringNonNull(context, R.string.ConfirmConnectionState_ACCEPTED);
            case REJECTED:
                return getStringNonNull(context, R.string.ConfirmConnectionState_REJECTED);
            default:
                // For an unlisted state this returns an empty string, not a resource-backed label,
                // so callers may receive "" here.
                Log.assert_(state.name());
                return "";
        }
    }

    /**
     * Picks the label for a battery in a multi-component sensor. When there is one component, or
     * when totalComponents is zero or negative, the generic battery label is used. Otherwise the
     * label names the component. For example, (3, 1) gives the generic label, while (3, 2) gives
     * the rear-derailleur label.
     */
    public static int getBatteryComponentStringId(int componentType, int totalComponents) {
        if (totalComponents <= 1) {
            return R.string.ba_settings_battery;
        }

        return getSensorComponentTypeStringId(componentType);
    }

    /**
     * Maps a numeric component type to its label ID. The numbering runs from 0 to 15 with no gaps.
     */
    public static int getSensorComponentTypeStringId(int componentType) {
        switch (componentType) {
            // Types 0 and 1 both display as the system component.
            case 0:
            case 1:
                return R.string.ba_settings_component_system;
            case 2:
                return R.string.ba_settings_component_front_derailleur;
            case 3:
                return R.string.ba_settings_component_rear_derailleur;
            case 4:
                return R.string.ba_settings_component_left_shifter;
            case 5:
                return R.string.ba_settings_component_right_shifter;
            case 6:
                return R.string.ba_settings_component_extension_shifter_one;
            case 7:
                return R.string.ba_settings_component_left_extension_shifter_one;
            case 8:
                return R.string.ba_settings_component_right_extension_shifter_one;
            case 9:
                return R.string.ba_settings_component_extension_shifter_two;
            case 10:
                return R.string.ba_settings_component_left_extension_shifter_two;
            case 11:
                return R.string.ba_settings_component_right_extension_shifter_two;
            case 12:
                return R.string.ba_settings_component_right_pedal;
            case 13:
                return R.string.ba_settings_component_left_pedal;
            case 14:
                return R.string.ba_settings_component_lev_battery_0;
            case 15:
                return R.string.ba_settings_component_lev_battery_1;
            // Any type outside 0 to 15 is logged and then falls back to the system label.
            default:
                Log.assert_(componentType);
                return R.string.ba_settings_component_system;
        }
    }

    /**
     * Maps a numeric connection type to a label ID. Only type 1 depends on productType. The other
     * types ignore it.
     */
    public static int getPioneerConnectionModeStrId(ProductType productType, int connectionType) {
        switch (connectionType) {
            case 0:
                return R.string.na;
            case 1:
                // For type 1 the label is delegated to ProductTypeResources, so the returned ID
                // varies with productType.
                return ProductTypeResources.getPedalMonitorModeName(productType);
            case 2:
                return R.string.SINGLE_ANTp;
            case 3:
                return R.string.DUAL_ANTp;
            case 4:
                return R.string.INVALID;
            default:
                // A connection type outside 0 to 4 is logged and then shown as the not-available
                // label.
                Log.assert_(connectionType);
                return R.string.na;

        }
    }

    /**
     * Loads the display text for an ActivityType. A null activityType throws in the switch.
     */
    public static String toString(Context context, ActivityType activityType) {
        switch (activityType) {
            case NONE:
                return getStringNonNull(context, R.string.ActivityType_NONE);
            case CYCLING:
                return getStringNonNull(context, R.string.ActivityType_CYCLING);
            case INDOOR_CYCLING:
                return getStringNonNull(context, R.string.ActivityType_INDOOR_CYCLING);
            case X_COUNTING:
                return getStringNonNull(context, R.string.ActivityType_X_COUNTING);
            case ELLIPTICAL:
                return getStringNonNull(context, R.string.ActivityType_ELLIPTICAL);
            case RUNNING:
                return getStringNonNull(context, R.string.ActivityType_RUNNING);
            case RUNNING_FILTERED:
                return getStringNonNull(context, R.string.ActivityType_RUNNING_FILTERED);
            case SWIMMING:
                return getStringNonNull(context, R.string.ActivityType_SWIMMING);
            // Unlisted activity types are logged and then produce an empty string, matching the
            // fallback of the confirm-connection overload.
            default:
                Log.assert_(activityType);
                return "";
        }
    }

    /**
     * Maps a light mode code to a long label ID. Codes 0 to 14, 60 to 63 and 255 are recognized.
     * Codes 60 to 63 map in reverse order, so 60 gives Custom 4 and 63 gives Custom 1.
     */
    public static int getLightModeStringId(int mode) {
        switch (mode) {
            case 0:
                return R.string.Off;
            case 1:
                return R.string.Light_Mode_Steady_100;
            case 2:
                return R.string.Light_Mode_Steady_80;
            case 3:
                return R.string.Light_Mode_Steady_60;
            case 4:
                return R.string.Light_Mode_Steady_40;
            case 5:
                return R.string.Light_Mode_Steady_20;
            case 6:
                return R.string.Light_Mode_Slow_Flash;
            case 7:
                return R.string.Light_Mode_Fast_Flash;
            case 8:
                return R.string.Light_Mode_Random_Flash;
            case 9:
                return R.string.Auto;
            case 10:
                return R.string.Light_Mode_Turn_Signal_Left_cancelling;
            case 11:
                return R.string.Light_Mode_Turn_Signal_Left_ongoing;
            case 12:
                return R.string.Light_Mode_Turn_Signal_Right_cancelling;
            case 13:
                return R.string.Light_Mode_Turn_Signal_Right_ongoing;
            case 14:
                return R.string.Light_Mode_Hazard_Lights;
            case 60:
                return R.string.Light_Mode_Custom_4;
            case 61:
                return R.string.Light_Mode_Custom_3;
            case 62:
                return R.string.Light_Mode_Custom_2;
            case 63:
                return R.string.Light_Mode_Custom_1;
            // Code 255 is mapped to a label that is separate from the UNKNOWN used for every other
            // unlisted code.
            case 255:
                return R.string.battery_level_Unknown;
            // Unrecognized modes, for example 15 to 59, fall back here without any logging.
            default:
                return R.string.UNKNOWN;
        }
    }

    /**
     * Short-label twin of getLightModeStringId, covering the same code set. Here both 255 and
     * every unlisted code give UNKNOWN. Add any new mode to both methods.
     */
    public static int getLightModeShortStringId(int mode) {
        switch (mode) {
            case 0:
                return R.string.OFF;
            case 1:
                return R.string.STEADY_100;
            case 2:
                return R.string.STEADY_80;
            case 3:
                return R.string.STEADY_60;
            case 4:
                return R.string.STEADY_40;
            case 5:
                return R.string.STEADY_20;
            case 6:
                return R.string.SLOW_FLASH;
            case 7:
                return R.string.FAST_FLASH;
            case 8:
                return R.string.RANDOM_FLASH;
            case 9:
                return R.string.AUTO;
            case 10:
                return R.string.TURN_LEFT_CANCEL;
            case 11:
                return R.string.TURN_LEFT;
            case 12:
                return R.string.TURN_RIGHT_CANCEL;
            case 13:
                return R.string.TURN_RIGHT;
            case 14:
                return R.string.HAZARD;
            case 60:
                return R.string.Light_Mode_CUSTOM_4;
            case 61:
                return R.string.Light_Mode_CUSTOM_3;
            case 62:
                return R.string.Light_Mode_CUSTOM_2;
            case 63:
                return R.string.Light_Mode_CUSTOM_1;
            case 255:
                return R.string.UNKNOWN;
            default:
                return R.string.UNKNOWN;
        }
    }

    /**
     * Shared loader through which every Context overload in this class obtains its text. It uses
     * Context.getString, which throws Resources.NotFoundException for an ID with no matching
     * resource.
     */
    private static String getStringNonNull(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Maps the three recognized preset group codes, 1000 to 1002, to labels. Every other value
     * gives UNKNOWN.
     */
    public static int getGoProPresetGroupStringId(int presetGroup) {
        switch (presetGroup) {
            case 1000:
                return R.string.gopro_preset_group_video;
            case 1001:
                return R.string.gopro_preset_photo;
            case 1002:
                return R.string.gopro_preset_group_timelapse;
            default:
                return R.string.UNKNOWN;
        }
    }

    /**
     * Maps a camera preset ID to its title label ID. Many IDs share a label; for example 0 and 61
     * both give the activity video title. The cases are not in numeric order: 13 to 42 follow 94.
     * Check the whole switch before adding an ID, because Java rejects duplicate case labels.
     */
    public static int getGoProPresetTitleStringId(int presetId) {
        switch (presetId) {
            case 0:
                return R.string.gopro_preset_video_activity;
            case 1:
                return R.string.gopro_preset_video_standard;
            case 2:
                return R.string.gopro_preset_video_cinematic;
            case 3:
                return R.string.gopro_preset_photo;
            case 4:
                return R.string.gopro_preset_photo_live_burst;
            case 5:
                return R.string.gopro_preset_photo_burst_photo;
            case 6:
                return R.string.gopro_preset_photo_night_photo;
            case 7:
                return R.string.gopro_preset_timelapse_time_warp;
            case 8:
                return R.string.gopro_preset_timelapse_time_lapse;
            case 9:
                return R.string.gopro_preset_timelapse_night_lapse;
            case 10:
                return R.string.gopro_preset_group_video;
            case 11:
                return R.string.gopro_preset_video_slo_mo;
            case 16:
                return R.string.gopro_preset_timelapse_time_warp;
            case 33:
                return R.string.gopro_preset_looping;
            case 58:
                return R.string.gopro_preset_video_basic;
            case 59:
                return R.string.gopro_preset_video_ultra_slo_mo;
            case 60:
                return R.string.gopro_preset_video_standard;
            case 61:
                return R.string.gopro_preset_video_activity;
            case 62:
                return R.string.gopro_preset_video_cinematic;
            case 63:
                return R.string.gopro_preset_video_slo_mo;
            // Codes 64 to 67 all show the stationary title.
            case 64:
            case 65:
            case 66:
            case 67:
                return R.string.gopro_preset_stationary;
            // Codes 68 and 72 fall through to the video group label.
            case 68:
            case 72:
                return R.string.gopro_preset_group_video;
            case 69:
                return R.string.gopro_preset_timelapse_time_warp;
            case 70:
                return R.string.gopro_preset_super_photo;
            case 71:
                return R.string.gopro_preset_photo_night_photo;
            case 73:
                return R.string.gopro_preset_highest_quality;
            case 74:
            case 75:
                return R.string.gopro_preset_battery;
            case 76:
                return R.string.gopro_preset_timelapse_star_trails;
            case 77:
                return R.string.gopro_preset_timelapse_light_painting;
            case 78:
                return R.string.gopro_preset_timelapse_vehicle_lights;
            case 79:
                return R.string.gopro_preset_video_full_frame;
            case 82:
                return R.string.gopro_preset_video_standard;
            case 83:
                return R.string.gopro_preset_video_basic;
            case 93:
                return R.string.gopro_preset_highest_quality;
            case 94:
                return R.string.gopro_preset_custom;
            case 13:
                return R.string.gopro_preset_photo;
            case 14:
                return R.string.gopro_preset_panorama;
            case 18:
                return R.string.gopro_preset_custom;
            case 19:
                return R.string.gopro_preset_air;
            case 20:
                return R.string.gopro_preset_bike;
            case 21:
                return R.string.gopro_preset_epic;
            case 22:
                return R.string.gopro_preset_indoor;
            case 23:
                return R.string.gopro_preset_motor;
            case 24:
                return R.string.gopro_preset_mounted;
            case 25:
                return R.string.gopro_preset_outdoor;
            case 26:
                return R.string.gopro_preset_pov;
            case 27:
                return R.string.gopro_preset_selfie;
            case 28:
                return R.string.gopro_preset_skate;
            case 29:
                return R.string.gopro_preset_snow;
            case 30:
                return R.string.gopro_preset_trail;
            case 31:
                return R.string.gopro_preset_travel;
            case 32:
                return R.string.gopro_preset_water;
            case 34:
                return R.string.gopro_preset_stars;
            case 35:
                return R.string.gopro_preset_action;
            case 36:
                return R.string.gopro_preset_follow_cam;
            case 37:
                return R.string.gopro_preset_surf;
            case 38:
                return R.string.gopro_preset_city;
            case 39:
                return R.string.gopro_preset_shaky;
            case 40:
                return R.string.gopro_preset_chesty;
            case 41:
                return R.string.gopro_preset_helmet;
            case 42:
                return R.string.gopro_preset_bite;
            // Unlisted preset IDs, such as 12, 15 and 17, give UNKNOWN.
            default:
                return R.string.UNKNOWN;
        }
    }

    /**
     * Maps a resolution code to its label ID. Codes from two numeric ranges can share a label; for
     * example 6 and 105 give the same label, and so do 1, 108 and 109.
     */
    public static int getGoProCruxCodecBtleGoproResolutionStringId(int goproResolution) {
        switch (goproResolution) {
            case 1:
                return R.string.gopro_resolution_4K;
            case 4:
                return R.string.gopro_resolution_2_7K;
            case 6:
            case 105:
                return R.string.gopro_resolution_2_7K_4_3;
            case 7:
                return R.string.gopro_resolution_1440;
            case 9:
                return R.string.gopro_resolution_1080;
            case 18:
                return R.string.gopro_resolution_4K_4_3;
            case 24:
                return R.string.gopro_resolution_5K;
            case 25:
                return R.string.gopro_resolution_5K_4_3;
            case 26:
                return R.string.gopro_resolution_5_3K_8_7;
            case 27:
                return R.string.gopro_resolution_5_3K_4_3;
            case 28:
                return R.string.gopro_resolution_4K_8_7;
            case 29:
                return R.string.gopro_resolution_4K_9_16;
            case 30:
                return R.string.gopro_resolution_1080_9_16;
            case 107:
            case 100:
                return R.string.gopro_resolution_5_3K;
            case 101:
                return R.string.gopro_resolution_5_3K_16_9;
            case 102:
                return R.string.gopro_resolution_4K_16_9;
            case 103:
                return R.string.gopro_resolution_4K_4_3;
            case 104:
                return R.string.gopro_resolution_2_7K_16_9;
            case 106:
                return R.string.gopro_resolution_1080_16_9;
            case 109:
            case 108:
                return R.string.gopro_resolution_4K;
            case 110:
                return R.string.gopro_resolution_1080;
            case 111:
                return R.string.gopro_resolution_2_7K;
            default:
                return R.string.UNKNOWN;
        }
    }

    /**
     * Maps a primary storage status code to an SD-card label ID. Codes 0 to 2 have their own
     * labels.
     */
    public static int getGoProCruxCodecBtleGoproPrimaryStorageStatusStringId(int primaryStorageStatus) {
        switch (primaryStorageStatus) {
            case 0:
                return R.string.gopro_storage_sd_ok;
            case 1:
                return R.string.gopro_storage_sd_full;
            case 2:
                return R.string.gopro_storage_sd_removed;
            // Codes 3 to 6 and code 255 all collapse to the one generic error label.
            case 3:
            case 4:
            case 5:
            case 6:
            case 255:
                return R.string.gopro_storage_sd_error;
            default:
                return R.string.UNKNOWN;
        }
    }

    /**
     * Maps a photo digital lens code to a label ID. Only 19, 22 to 25 and 100 to 102 are
     * recognized, and codes from the two ranges share labels (22 and 101 both give wide). This
     * method has no short-name option.
     */
    public static int getGoProPhotoDigitalLensTypeStringId(int digitalLensType) {
        switch (digitalLensType) {
            case 100:
                return R.string.gopro_video_lens_type_max_superview;
            case 101:
                return R.string.gopro_video_lens_type_wide;
            case 102:
                return R.string.gopro_video_lens_type_linear_long;
            case 19:
                return R.string.gopro_video_lens_type_narrow;
            case 22:
                return R.string.gopro_video_lens_type_wide;
            case 23:
                return R.string.gopro_video_lens_type_linear_long;
            case 24:
                return R.string.gopro_video_lens_type_narrow;
            case 25:
                return R.string.gopro_video_lens_type_max_superview;
            default:
                return R.string.UNKNOWN;
        }
    }

    /**
     * Maps a video digital lens code to a label ID. When shortName is true, some codes switch to
     * an abbreviated resource. For example, 3 gives the superview label in full or its short form.
     * Codes 7, 8, 10 and 11 return the same label whatever shortName is.
     */
    public static int getGoProVideoDigitalLensTypeStringId(int digitalLensType, boolean shortName) {
        switch (digitalLensType) {
            case 0:
                return shortName ? R.string.gopro_video_lens_type_wide_short : R.string.gopro_video_lens_type_wide;
            case 1:
            case 5:
            // default sits inside this case group, so any unlisted code, such as 12 or -1, returns
            // UNKNOWN just like 1 and 5. The position of default in a switch does not affect which
            // values reach it.
            default:
                return R.string.UNKNOWN;
            case 2:
            case 6:
                return shortName ? R.string.gopro_video_lens_type_narrow_short : R.string.gopro_video_lens_type_narrow;
            case 3:
                return shortName ? R.string.gopro_video_lens_type_superview_short : R.string.gopro_video_lens_type_superview;
            case 4:
                // For code 4 the short form is the plain linear label, and the long form is
                // linear_long.
                return shortName ? R.string.gopro_video_lens_type_linear : R.string.gopro_video_lens_type_linear_long;
            case 7:
                return R.string.gopro_video_lens_type_max_superview;
            case 8:
            case 10:
                return R.string.gopro_video_lens_type_linear_horizon_leveling;
            case 9:
                return shortName ? R.string.gopro_video_lens_type_hyperview_short : R.string.gopro_video_lens_type_hyperview;
            case 11:
                return R.string.gopro_video_lens_type_max_hyperview;
        }
    }

    /**
     * Converts a frame-rate code into the rate as a literal, unlocalized string. For example, code
     * 5 gives "60" and code 13 gives "200". Unlisted codes give an empty string, so callers should
     * check for "" before displaying the result.
     */
    public static String getGoProCruxCodecBtleGoproFramesPerSecondString(int framesPerSecond) {
        switch (framesPerSecond) {
            case 0:
                return "240";
            case 1:
                return "120";
            case 2:
                return "100";
            case 13:
                return "200";
            case 5:
                return "60";
            case 6:
                return "50";
            case 8:
                return "30";
            case 9:
                return "25";
            case 10:
                return "24";
            default:
                return "";
        }
    }

    /**
     * Name-based entry point that returns display text. It converts the manufacturer name to its
     * numeric code and then defers to the int-code Context overload.
     */
    public static String getManufacturerAssistMode(Context context, final String manufacturerName, final int assistMode, int modeIfNotAssigned) {
        // A null name is replaced with 65535, which the int overloads handle in the same branch as
        // code 63. A non-null name is converted by FitManufacturerUtils.fromString.
        int manufacturer = manufacturerName != null ? FitManufacturerUtils.fromString(manufacturerName) : 65535;

        Log.d(TAG, "manufacturerName=", manufacturerName, "manufacturer=", manufacturer);

        return getManufacturerAssistMode(context, manufacturer, assistMode, modeIfNotAssigned);
    }

    /**
     * Same name-to-code conversion as the overload above, but it defers to the overload that
     * returns a resource ID instead of text.
     */
    public static int getManufacturerAssistMode(final String manufacturerName, final int assistMode, int modeIfNotAssigned) {
        int manufacturer = manufacturerName != null ? FitManufacturerUtils.fromString(manufacturerName) : 65535;

        Log.d(TAG, "manufacturerName=", manufacturerName, "manufacturer=", manufacturer);

        return getManufacturerAssistMode(manufacturer, assistMode, modeIfNotAssigned);
    }

    /**
     * Maps an assist mode to display text according to manufacturer code. Codes 63 and 65535 share
     * one table, 108 has its own, and every other code uses a numbered table. Mode 255 gives an
     * empty string in every branch. An unlisted mode is logged and returns the literal "ERR". Each
     * branch returns in every path, so no case falls through into the next.
     */
    public static String getManufacturerAssistMode(Context context, int manufacturer, final int assistMode, int modeIfNotAssigned) {
        switch (manufacturer) {
            case 63:
            case 65535:
                // 255 is checked first, so in this branch it never reaches the inner switch and
                // never counts as an unlisted mode.
                if (assistMode == 255) {
                    return "";
                } else {
                    switch (assistMode) {
                        case 0:
                        // Mode 6 displays as OFF here, like mode 0. Modes 1 and 2 both display as
                        // ECO.
                        case 6:
                            return getStringNonNull(context, R.string.lev_travel_mode_OFF);
                        case 1:
                        case 2:
                            return getStringNonNull(context, R.string.lev_travel_mode_ECO);
                        case 3:
                            return getStringNonNull(context, R.string.lev_travel_mode_SPORT);
                        case 4:
                            return getStringNonNull(context, R.string.lev_travel_mode_TRAIL);
                        case 5:
                            return getStringNonNull(context, R.string.lev_travel_mode_TURBO);
                        case 7:
                            // Only in this branch does modeIfNotAssigned have an effect. When it
                            // is 3, mode 7 reads TURBO; for any other value, mode 7 reads SMART.
                            if (modeIfNotAssigned == 3) {
                                return getStringNonNull(context, R.string.lev_travel_mode_TURBO);
                            } else {
                                return getStringNonNull(context, R.string.lev_travel_mode_SMART);
                            }
                        default:
                            Log.assert_(assistMode);
                            return "ERR";

                    }
                }
            // In this table each of the modes 1 to 5 and 7 has its own label, and only mode 6
            // repeats OFF. modeIfNotAssigned is ignored.
            case 108:
                if (assistMode == 255) {
                    return "";
                } else {
                    switch (assistMode) {
                        case 0:
                        case 6:
                            return getStringNonNull(context, R.string.lev_travel_mode_OFF);
                        case 1:
                            return getStringNonNull(context, R.string.lev_travel_mode_ECO);
                        case 2:
                            return getStringNonNull(context, R.string.lev_travel_mode_BASIC);
                        case 3:
                            return getStringNonNull(context, R.string.lev_travel_mode_NORMAL);
                        case 4:
                            return getStringNonNull(context, R.string.lev_travel_mode_AUTO);
                        case 5:
                            return getStringNonNull(context, R.string.lev_travel_mode_SPORT);
                        case 7:
                            return getStringNonNull(context, R.string.lev_travel_mode_POWER);
                        default:
                            Log.assert_(assistMode);
                            return "ERR";
                    }
                }
            // For any other manufacturer code, modes 0 to 7 map to OFF followed by numbered labels
            // one to seven. Here mode 6 is SIX rather than OFF.
            default:
                if (assistMode == 255) {
                    return "";
                } else {
                    switch (assistMode) {
                        case 0:
                            return getStringNonNull(context, R.string.lev_travel_mode_OFF);
                        case 1:
                            return getStringNonNull(context, R.string.lev_travel_mode_ONE);
                        case 2:
                            return getStringNonNull(context, R.string.lev_travel_mode_TWO);
                        case 3:
                            return getStringNonNull(context, R.string.lev_travel_mode_THREE);
                        case 4:
                            return getStringNonNull(context, R.string.lev_travel_mode_FOUR);
                        case 5:
                            return getStringNonNull(context, R.string.lev_travel_mode_FIVE);
                        case 6:
                            return getStringNonNull(context, R.string.lev_travel_mode_SIX);
                        case 7:
                            return getStringNonNull(context, R.string.lev_travel_mode_SEVEN);
                        default:
                            Log.assert_(assistMode);
                            return "ERR";
                    }
                }
        }
    }

    /**
     * Resource-ID twin of the Context overload above, with the same three branches and mode
     * mappings. Mode 255 gives the not-available label instead of "". Keep the two methods in step
     * when changing either one.
     */
    public static int getManufacturerAssistMode(final int manufacturer, final int assistMode, int modeIfNotAssigned) {
        switch (manufacturer) {
            case 63:
            case 65535:
                if (assistMode == 255) {
                    return R.string.hr_calib_na;
                } else {
                    switch (assistMode) {
                        case 0:
                        case 6:
                            return R.string.lev_travel_mode_OFF;
                        case 1:
                        case 2:
                            return R.string.lev_travel_mode_ECO;
                        case 3:
                            return R.string.lev_travel_mode_SPORT;
                        case 4:
                            return R.string.lev_travel_mode_TRAIL;
                        case 5:
                            return R.string.lev_travel_mode_TURBO;
                        // As in the text version, modeIfNotAssigned decides between TURBO (when it
                        // is 3) and SMART for mode 7.
                        case 7:
                            if (modeIfNotAssigned == 3) {
                                return R.string.lev_travel_mode_TURBO;
                            } else {
                                return R.string.lev_travel_mode_SMART;
                            }
                        default:
                            Log.assert_(assistMode);
                            return R.string.wahoo_cloud_forgot_password_error;

                    }
                }
            case 108:
                if (assistMode == 255) {
                    return R.string.hr_calib_na;
                } else {
                    switch (assistMode) {
                        case 0:
                        case 6:
                            return R.string.lev_travel_mode_OFF;
                        case 1:
                            return R.string.lev_travel_mode_ECO;
                        case 2:
                            return R.string.lev_travel_mode_BASIC;
                        case 3:
                            return R.string.lev_travel_mode_NORMAL;
                        case 4:
                            return R.string.lev_travel_mode_AUTO;
                        case 5:
                            return R.string.lev_travel_mode_SPORT;
                        case 7:
                            return R.string.lev_travel_mode_POWER;
                        default:
                            Log.assert_(assistMode);
                            return R.string.wahoo_cloud_forgot_password_error;
                    }
                }
            default:
                if (assistMode == 255) {
                    return R.string.hr_calib_na;
                } else {
                    switch (assistMode) {
                        case 0:
                            return R.string.lev_travel_mode_OFF;
                        case 1:
                            return R.string.lev_travel_mode_ONE;
                        case 2:
                            return R.string.lev_travel_mode_TWO;
                        case 3:
                            return R.string.lev_travel_mode_THREE;
                        case 4:
                            return R.string.lev_travel_mode_FOUR;
                        case 5:
                            return R.string.lev_travel_mode_FIVE;
                        case 6:
                            return R.string.lev_travel_mode_SIX;
                        case 7:
                            return R.string.lev_travel_mode_SEVEN;
                        default:
                            Log.assert_(assistMode);
                            return R.string.wahoo_cloud_forgot_password_error;
                    }
                }
        }
    }

    /**
     * Converts the assist-mode text to a readable form by keeping its first character as loaded
     * and lowercasing the rest. For example, a label "ECO MODE" becomes "Eco mode". toLowerCase()
     * uses the device's default locale.
     */
    public static String getManufacturerAssistModeReadable(Context context, int manufacturer, final int assistMode, int modeIfNotAssigned) {
        String travelAssistMode = getManufacturerAssistMode(context, manufacturer, assistMode, modeIfNotAssigned);

        // The empty result for mode 255 is returned unchanged, because charAt(0) on an empty
        // string would throw.
        if (travelAssistMode.isEmpty()) {
            return travelAssistMode;
        }
        return travelAssistMode.charAt(0) + travelAssistMode.substring(1).toLowerCase();
    }

    /**
     * Builds the readable label for each supported mode in input order, keeping only the first
     * occurrence of each label. For example, for manufacturer 63 the modes [0, 1, 2, 6] give two
     * entries, OFF and ECO, because 1 and 2 share ECO and 6 repeats OFF. A null element in
     * supportedTravelModes throws when it is unboxed.
     */
    public static List<String> getLevManufacturerModes(Context context, List<Integer> supportedTravelModes, final int manufacturer, int modeIfNotAssigned) {
        List<String> manufacturerModes = new ArrayList<>();

        for (Integer supportedTravelMode : supportedTravelModes) {
            String assistModeStr = getManufacturerAssistModeReadable(context, manufacturer, supportedTravelMode, modeIfNotAssigned);

            // Duplicates are detected by comparing label text with a linear contains() call. Modes
            // with the same text therefore collapse into one entry, and 255 contributes at most
            // one empty string.
            if (!manufacturerModes.contains(assistModeStr)) {
                manufacturerModes.add(assistModeStr);
            }
        }
        return manufacturerModes;
    }

    /**
     * Decides whether an assist mode is offered for a manufacturer code. Only 108, 63 and 65535
     * have restrictions; every other code accepts every mode, including 255.
     */
    public static boolean supportsLevTravelAssistLevel(int manufacturer, final int assistMode, int modeIfNotAssigned) {
        switch (manufacturer) {
            case 108:
                // For 108, modes 6 and 255 are rejected. Mode 6 is the second OFF entry in this
                // manufacturer's label table.
                if (assistMode == 6) {
                    return false;
                } else if (assistMode == 255) {
                    return false;
                } else {
                    return true;
                }
            case 63:
            case 65535:
                // For 63 and 65535 the allowed set depends on modeIfNotAssigned. When it is 4,
                // modes 2, 4, 6 and 255 are rejected, which leaves 0, 1, 3, 5 and 7.
                if (modeIfNotAssigned == 4) {
                    if (assistMode == 2 || assistMode == 4 || assistMode == 6 || assistMode == 255) {
                        return false;
                    }
                    return true;
                } else if (modeIfNotAssigned == 3) {
                    if (assistMode == 1 || assistMode == 3 || assistMode == 255 || assistMode == 5 || assistMode == 6) {
                        return false;
                    }
                    return true;
                } else {
                    return true;
                }
            default:
                return true;
        }
    }

    /**
     * Maps a numeric definition type to a workout-detail icon. Only nine codes have their own
     * icon; every other code, including negative ones, gets the generic workout icon.
     */
    public static int getWorkoutDetailIconResourceForDefnType(int defnType) {
        switch (defnType) {
            case 201:
                return R.drawable.ic_speed_gen3;

            case 60:
                return R.drawable.ic_cadence_gen3;

            case 30:
                return R.drawable.ic_time_gen3;

            case 40:
                return R.drawable.ic_climb_gen3;

            case 70:
                return R.drawable.ic_heartrate_gen3;

            case 50:
                return R.drawable.ic_temperature_gen3;

            case 392:
                return R.drawable.ic_power_gen3;

            case 436:
                return R.drawable.ic_core_temp_gen3;

            case 452:
                return R.drawable.ic_wind_gen3;

            default:
                return R.drawable.ic_workout_other_white;
        }
    }

    /**
     * Maps a CruxDataType to a workout-detail icon. Only four types have their own icon; all
     * others share the generic icon.
     */
    public static int getWorkoutDetailIconResourceForDataType(CruxDataType dataType) {

        // This null guard is needed because switching on a null enum throws NullPointerException.
        // With the guard, null gets the generic icon.
        if (dataType == null) {
            return R.drawable.ic_workout_other_white;
        }

        switch (dataType) {
            case HEARTRATE:
                return R.drawable.ic_heartrate_gen3;

            case CADENCE:
                return R.drawable.ic_cadence_gen3;

            case POWER_03S:
                return R.drawable.ic_power_gen3;

            case RELATIVE_EFFORT:
                return R.drawable.ic_rpe_gen3;

            default:
                return R.drawable.ic_workout_other_white;
        }
    }

    /**
     * Maps a numeric activity type to a profile icon. Several codes share an icon; for example 2,
     * 18, 21 and 49 all give the indoor bike icon. Code 3 returns a drawable without the _white
     * suffix that the neighbouring running codes use.
     */
    public static int getProfileIconResourceForWorkoutType(int oldRideProfileActivityType) {
        switch (oldRideProfileActivityType) {
            case 9:
                return R.drawable.ic_workout_hiking_white;
            case 1:
                return R.drawable.ic_workout_running_white;
            case 4:
                return R.drawable.ic_workout_trailrunning_white;
            case 3:
                return R.drawable.ic_workout_running;
            case 67:
                return R.drawable.ic_workout_trackrunning_white;
            case 8:
                return R.drawable.ic_workout_nordicwalking_white;
            case 0:
                return R.drawable.ic_workout_biking_white;
            case 15:
                return R.drawable.ic_workout_roadcycling_white;
            case 13:
                return R.drawable.ic_workout_mountainbiking_white;
            case 11:
                return R.drawable.ic_workout_cyclecross_white;
            case 16:
                return R.drawable.ic_workout_trackcycling_white;
            case 17:
                return R.drawable.ic_workout_motocycling_white;
            case 14:
            case 70:
                return R.drawable.ic_workout_recumbentcycling_white;
            case 2:
            case 18:
            case 21:
            case 49:
                return R.drawable.ic_workout_indoorbike_white;
            case 12:
            case 68:
            case 61:
                return R.drawable.ic_workout_indoorcycling_white;
            case 19:
            case 71:
            case 5:
                return R.drawable.ic_workout_treadmill_white;
            case 20:
                return R.drawable.ic_workout_elliptical_white;
            case 22:
                return R.drawable.ic_workout_rower_white;
            case 23:
                return R.drawable.ic_workout_treadclimber_white;
            case 6:
                return R.drawable.ic_workout_walking_white;
            case 56:
                return R.drawable.ic_workout_treadmillwalking_white;
            case 7:
                return R.drawable.ic_workout_speedwalking_white;
            // Codes 57 and 58 return the generic icon explicitly, so they look the same as
            // unlisted codes.
            case 42:
                return R.drawable.ic_workout_strength_white;
            case 63:
                return R.drawable.ic_workout_transition_misc;
            case 57:
            case 58:
                return R.drawable.ic_workout_other_white;
            case 69:
                return R.drawable.ic_workout_mental_strength;
            case 43:
                return R.drawable.ic_workout_cardioclass_white;
            case 66:
                return R.drawable.ic_workout_yoga;
            case 44:
                return R.drawable.ic_workout_stairclimb_white;
            case 10:
                return R.drawable.ic_workout_mountaineering_white;
            case 25:
                return R.drawable.ic_workout_swimming_lap_white;
            case 26:
                return R.drawable.ic_workout_swimming_open_water_white;
            case 29:
                return R.drawable.ic_workout_down_hill_skating_white;
            case 30:
                return R.drawable.ic_workout_crosscountryskiing_white;
            case 28:
                return R.drawable.ic_workout_skiing_white;
            case 31:
                return R.drawable.ic_workout_skating_white;
            case 33:
                return R.drawable.ic_workout_inlineskating_white;
            case 34:
                return R.drawable.ic_workout_longboarding_white;
            case 32:
                return R.drawable.ic_workout_iceskating_white;
            case 27:
                return R.drawable.ic_workout_snowboard_white;
            case 38:
                return R.drawable.ic_workout_kayaking_white;
            case 37:
                return R.drawable.ic_workout_canoeing_white;
            case 39:
                return R.drawable.ic_workout_rowing_white;
            case 41:
                return R.drawable.ic_workout_paddleboard_white;
            case 40:
                return R.drawable.ic_workout_kiteboarding_white;
            case 35:
                return R.drawable.ic_workout_sailing_white;
            case 46:
                return R.drawable.ic_workout_golfing_white;
            case 45:
                return R.drawable.ic_workout_wheelchair_white;
            case 62:
                return R.drawable.ic_workout_multisport_white;
            case 64:
                return R.drawable.ic_e_bike;
            case 65:
                return R.drawable.ic_sensor_tickr_x;

            // Any code not listed, such as 24 or 36, falls back to the generic workout icon.
            default:
                return R.drawable.ic_workout_other_white;
        }
    }
}
