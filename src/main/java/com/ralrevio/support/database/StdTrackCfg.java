/*
 * Bridges the native track engine's configuration queries to the app's stored settings. The
 * anonymous CruxTrackCfg held in mCruxTrackCfg turns each native callback into a call on
 * getValueNum, getValuePtr or getValueStr, or into a StdCfgSensor setter. Each of these switches
 * on the integer cfgType and reads from StdCfgUser, StdCfgProfile, StdCfgSensor, StdCfgApp, the
 * device and file managers or the cloud identity. The on…Changed methods are the other half: when
 * an app, sensor or table setting changes, they clear the matching cached value in mCruxTrackCfg,
 * keyed by the same profileOrSensorId and cfgType that the getters serve.
 */
package com.ralrevio.support.database;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.cruxjni.CruxJniObject;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTimezone;
import com.ralrevio.cruxjni.crux.track.CruxTrackCfg.CruxTrackCfgType;
import com.ralrevio.support.cloud.CloudBikingProfileDao;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

import java.io.File;
import java.util.TimeZone;

/**
 * App, profile and sensor level values are identified by a profileOrSensorId, where the value 0 is used if it is not
 * a per sensor/per profile setting.
 */
public class StdTrackCfg {

    /**
     * Log tag passed with every Log.e, Log.w and Log.v call in this class.
     */
    private static final String TAG = "StdTrackCfg";

    /**
     * The one CruxTrackCfg instance handed to the native side through getCruxTrackCfg; its
     * overrides only forward to the outer class, and onCfgChanged, onSensorCfgChanged,
     * onCompCfgChanged and onTableChanged clear cached values on this same object.
     */
    private final CruxTrackCfg mCruxTrackCfg = new CruxTrackCfg() {

        @Override
        public float onGetValueNum(int profileOrSensorId, int cfgType) {
            // getValueNum may hand back an Integer, Long, Float or Double depending on the
            // cfgType, so floatValue is the common conversion for all of them.
            Number num = StdTrackCfg.this.getValueNum(profileOrSensorId, cfgType);
            // A null Number, meaning no value, is reported as Float.MAX_VALUE; for example cfgType
            // 33 with a software version of 0 makes getValueNum return null, and this callback
            // then returns Float.MAX_VALUE rather than 0.
            return num == null ? Float.MAX_VALUE : num.floatValue();
        }

        @Override
        protected long onGetValuePtr(int profileOrSensorId, int cfgType) {
            // Delegates to getValuePtr, which yields 0 when getValueObj finds no object for the
            // type.
            return StdTrackCfg.this.getValuePtr(profileOrSensorId, cfgType);
        }

        @Override
        protected String onGetValueStr(int profileOrSensorId, int cfgType) {
            return StdTrackCfg.this.getValueStr(profileOrSensorId, cfgType);
        }

        @Override
        protected void onSetValueNum(int profileOrSensorId, int cfgType, float value) {
            // getSensorId returns its argument unchanged, so the setters below receive the raw
            // profileOrSensorId as the sensor id.
            int sensorId = StdTrackCfg.this.getSensorId(profileOrSensorId);

            // Only the sensor-level numeric types are writable here; every handled case returns
            // early, while the error cases and unknown types break out and reach Log.assert_
            // below.
            switch (cfgType) {
                case 0:
                case 1:
                case 10:
                case 11:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 39:
                case 43:
                case 45:
                case 46:
                case 50:
                case 53:
                case 55:
                case 59:
                case 60:
                case 62:
                case 64:
                case 69:
                case 70:
                case 71:
                case 72:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 80:
                case 81:
                case 82:
                case 83:
                case 86:
                case 87:
                case 88:
                case 89:
                case 92:
                    // These types are served by getValueNum but have no write path from the native
                    // side, so a write is logged as an error and then also asserted.
                    Log.e(TAG, "onSetValueNum unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                    break;

                case 12:
                    // Stores the incoming float as the wheel circumference in metres; the product
                    // type argument is null here, whereas getValueNum supplies one from
                    // getProductType when reading.
                    StdCfgSensor.setWheelCircM(null, sensorId, value, null);
                    return;
                case 13:
                    // Any positive value enables auto calibration and zero or a negative value
                    // disables it, matching how getValueNum reports it back as 1 or 0.
                    StdCfgSensor.setWheelAutoCalibration(null, sensorId, value > 0.0f);
                    return;

                case 28:
                case 35:
                case 36:
                case 47:
                case 51:
                case 56:
                case 65:
                case 67:
                case 79:
                case 90:
                    // String-typed configuration values arriving through the numeric setter are a
                    // type mismatch and fall through to the assert.
                    Log.e(TAG, "onSetValueNum unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                    break;

                case 37:
                case 44:
                case 48:
                case 49:
                case 52:
                case 57:
                case 58:
                case 63:
                case 68:
                case 73:
                case 84:
                case 91:
                    Log.e(TAG, "onSetValueNum unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    break;

                case 38:
                    // The value is taken as metres, the same unit getValueNum reports through
                    // getCrankLength(...).asM().
                    StdCfgSensor.setCrankLength(null, sensorId, Distance.fromM(value));
                    return;
                case 40:
                    // The cast truncates toward zero, so a value of 12.9 is stored as 12.
                    StdCfgSensor.setCtfOffsetHz(null, sensorId, (int) value);
                    return;
                case 41:
                    // The float is cast to long, which drops any fractional metres before storing
                    // the odometer value.
                    StdCfgSensor.setOdometerM(null, sensorId, (long) value);
                    return;
                case 42:
                    StdCfgSensor.setChargeCount(null, sensorId, (int) value);
                    return;
                case 54:
                    StdCfgSensor.setLocation(null, sensorId, (int) value);
                    return;
                case 61:
                    StdCfgSensor.setCtfSlopeNmHz(null, sensorId, value);
                    return;

                default:
                    break;
            }
            // Reached by every case that did not return above, including the logged mismatches, so
            // each unexpected write produces both an error log and an assert.
            Log.assert_("profileOrSensorId=" + profileOrSensorId + " cfgType=" + cfgType);
        }

        @Override
        protected boolean onSetValuePtr(int profileOrSensorId, int cfgType, long ptr) {
            // Only the two gear configuration types accept a native pointer; the return value
            // tells the caller whether the pointer was taken.
            switch (cfgType) {
                case 0:
                case 1:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 45:
                case 46:
                case 50:
                case 53:
                case 54:
                case 55:
                case 59:
                case 60:
                case 61:
                case 62:
                case 64:
                case 69:
                case 70:
                case 71:
                case 72:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 80:
                case 81:
                case 82:
                case 83:
                case 86:
                case 87:
                case 88:
                case 89:
                case 92:
                    // Numeric and string types are logged as errors and then break out to the
                    // assert, unlike the pointer types below, which return false without
                    // asserting.
                    Log.e(TAG, "onSetValuePtr unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                    break;

                case 28:
                case 35:
                case 36:
                case 47:
                case 51:
                case 56:
                case 65:
                case 67:
                case 79:
                case 90:
                    Log.e(TAG, "onSetValuePtr unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                    break;

                case 37:
                case 58:
                case 63:
                case 68:
                    Log.w(TAG, "onSetValuePtr not supported ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    // These pointer types are known but have no write support, so the caller is
                    // told false without tripping the assert.
                    return false;

                case 44:
                case 52:
                case 57:
                case 73:
                case 84:
                case 91:
                    Log.w(TAG, "onSetValuePtr unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    return false;

                case 48:
                    // Type 48 stores gear configuration index 0 and type 49 stores index 1 for the
                    // same id, mirroring getValueObj and the FRONT_GEAR_CFG and REAR_GEAR_CFG
                    // cache clears in onSensorCfgChanged.
                    StdCfgSensor.setCruxBikeGearCfg(null, profileOrSensorId, 0, new CruxBikeGearCfg(ptr));
                    return true;
                case 49:
                    StdCfgSensor.setCruxBikeGearCfg(null, profileOrSensorId, 1, new CruxBikeGearCfg(ptr));
                    return true;

                default:
                    break;
            }
            // Reached by the mismatched numeric and string types and by unknown values; it asserts
            // and reports the pointer as not taken.
            Log.assert_("profileOrSensorId=" + profileOrSensorId + " cfgType=" + cfgType);
            return false;
        }

        @Override
        protected void onSetValueStr(int profileOrSensorId, int cfgType, String value) {
            // No configuration type can be written as a string: every case, including default,
            // only breaks and ends at the assert below.
            switch (cfgType) {
                case 0:
                case 1:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 45:
                case 46:
                case 50:
                case 53:
                case 54:
                case 55:
                case 59:
                case 60:
                case 61:
                case 62:
                case 64:
                case 69:
                case 70:
                case 71:
                case 72:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 80:
                case 81:
                case 82:
                case 83:
                case 86:
                case 87:
                case 88:
                case 89:
                case 92:
                    Log.e(TAG, "onSetValueStr unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                    break;

                case 28:
                case 35:
                case 36:
                case 47:
                case 51:
                case 56:
                case 65:
                case 67:
                case 79:
                case 90:
                    Log.e(TAG, "onSetValueStr unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                    break;

                case 37:
                case 44:
                case 48:
                case 49:
                case 52:
                case 57:
                case 58:
                case 63:
                case 68:
                case 73:
                case 84:
                case 91:
                    Log.e(TAG, "onSetValueStr unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    break;

                default:
                    break;
            }
            Log.assert_("profileOrSensorId=" + profileOrSensorId + " cfgType=" + cfgType);
        }
    };

    /**
     * Callers pass this object to native code; it is the same instance whose cache the change
     * handlers clear, so a replacement object would not see those clears.
     */
    public CruxTrackCfg getCruxTrackCfg() {
        return mCruxTrackCfg;
    }

    /**
     * @param cfgType CruxTrackCfgType values to query.
     * @return the associated Number, or null if none.
     */
    public Number getValueNum(int profileOrSensorId, int cfgType) {
        // The software, hardware and firmware version cases below read these values from the
        // config manager.
        StdCfgManager cfgManager = StdCfgManager.get();
        // Sensor-level types use the id unchanged, while profile-level types use getProfileId,
        // which maps 0 to null for app-level lookups.
        int sensorId = getSensorId(profileOrSensorId);
        Integer profileId = getProfileId(profileOrSensorId);

        // Cases either return a value, return null for a known type without a value, or break
        // after an error log so that the assert at the end fires; null reaches the native side as
        // Float.MAX_VALUE.
        switch (cfgType) {

            case 0:
                return StdCfgUser.getFtp();

            case 1:
                return StdCfgUser.getWeightKg();

            case 10:
                return StdCfgProfile.getAutoLapMode(null, profileId);

            case 11:
                return StdCfgUser.getHrMax();

            case 12:
                // The product type comes from the registered sensor and falls back to
                // GENERIC_HEARTRATE when no sensor has this id.
                return StdCfgSensor.getWheelCircM(null, sensorId, getProductType(profileOrSensorId));

            case 13:
                // The boolean is encoded as 1 or 0 because the native side only receives numbers.
                return StdCfgSensor.isWheelAutoCalibration(null, sensorId) ? 1 : 0;

            // Cases 14 to 17 read the ceilings of heart rate zones 0 to 3 and default to 65535.0
            // when the zone array is too short or the entry is null; for example, with two zones
            // defined, case 16 checks length 2 > 2, which fails, and returns 65535.0.
            case 14: {
                double ceil = 65535.0;
                ZoneDefn[] zones = StdCfgUser.getHrZoneDefs();
                if (zones.length > 0) {
                    ZoneDefn zone = zones[0];
                    if (zone != null) {
                        ceil = zone.getCeil();
                    }
                }
                // Returned boxed as a Double, so onGetValueNum narrows it to float.
                return ceil;
            }

            case 15: {
                double ceil = 65535.0;
                ZoneDefn[] zones = StdCfgUser.getHrZoneDefs();
                if (zones.length > 1) {
                    ZoneDefn zone = zones[1];
                    if (zone != null) {
                        ceil = zone.getCeil();
                    }
                }
                return ceil;
            }

            case 16: {
                double ceil = 65535.0;
                ZoneDefn[] zones = StdCfgUser.getHrZoneDefs();
                if (zones.length > 2) {
                    ZoneDefn zone = zones[2];
                    if (zone != null) {
                        ceil = zone.getCeil();
                    }
                }
                return ceil;
            }

            case 17: {
                double ceil = 65535.0;
                ZoneDefn[] zones = StdCfgUser.getHrZoneDefs();
                if (zones.length > 3) {
                    ZoneDefn zone = zones[3];
                    if (zone != null) {
                        ceil = zone.getCeil();
                    }
                }
                return ceil;
            }

            case 19:
                return StdCfgUser.getAgeYears();

            case 20:
                return StdCfgUser.getHeight().asM();

            case 21:
                // Device product type from StdDeviceIdManager; case 27 reads the app counterpart
                // from the same manager.
                return StdDeviceIdManager.get().getCruxWahooProductTypeDevice();

            case 22:
                return StdCfgProfile.getWorkoutType(null, profileId);

            case 24:
                Log.v(TAG, "getValueNum not supported num cfgType", CruxTrackCfgType.toString(cfgType));
                // Known type without a backing setting: it is logged verbosely and answered with a
                // fixed value instead of null.
                return 25;

            case 25:
                // Cases 25 and 26 pass null for the profile rather than profileId, so their result
                // does not change with the profileOrSensorId passed in.
                return StdCfgProfile.isIncludeZerosInAvgCadence(null, null) ? 1 : 0;

            case 26:
                return StdCfgProfile.isIncludeZerosInAvgPower(null, null) ? 1 : 0;

            case 27:
                return StdDeviceIdManager.get().getCruxWahooProductTypeApp();

            case 28:
            case 35:
            case 36:
            case 47:
            case 51:
            case 56:
            case 65:
            case 67:
            case 79:
            case 90:
                Log.e(TAG, "getValueNum unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                // After the error log this breaks, so the assert at the end fires and null is
                // returned.
                break;

            case 29:
                return StdCfgProfile.isAutoPauseEnabled(null, profileId) ? 1 : 0;

            case 30:
                // getOffset at the current instant includes any daylight-saving shift and is in
                // milliseconds, so dividing by 1000 gives seconds; a zone at UTC+2 gives 7200000 /
                // 1000 = 7200.0.
                return TimeZone.getDefault().getOffset(TimeInstant.nowMs()) / 1000.0f;

            case 31:
                // Reported in metres, and case 32 reports the auto lap duration in seconds.
                return StdCfgProfile.getAutoLapDistance(null, profileId).asM();

            case 32:
                return StdCfgProfile.getAutoLapDuration(null, profileId).asSeconds();

            case 33:
                int softwareVersion = cfgManager.getSoftwareVersion();
                // A version of 0 or below is treated as unknown and becomes null, which
                // onGetValueNum passes on as Float.MAX_VALUE; the same rule applies to the
                // hardware and firmware versions below.
                return softwareVersion > 0 ? softwareVersion : null;

            case 37:
            case 44:
            case 48:
            case 49:
            case 52:
            case 57:
            case 58:
            case 63:
            case 68:
            case 73:
            case 84:
            case 91:
                Log.e(TAG, "getValueNum unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                break;

            case 38:
                return StdCfgSensor.getCrankLength(null, sensorId).asM();

            case 39:
                return StdCfgUser.isMetric_SpeedDistance() ? 1 : 0;

            case 40:
                return StdCfgSensor.getCtfOffsetHz(null, sensorId);

            case 41:
                // Returns the odometer as stored, in metres; onGetValueNum narrows it to float.
                return StdCfgSensor.getOdometerM(null, sensorId);

            case 42:
                return StdCfgSensor.getChargeCount(null, sensorId);

            case 43:
            case 45:
            case 59:
            case 60:
            case 62:
            case 64:
            case 70:
            case 74:
            case 75:
            case 76:
            case 82:
                Log.v(TAG, "getValueNum not supported num cfgType", CruxTrackCfgType.toString(cfgType));
                // Known but unsupported numeric types return null without asserting, so the native
                // side sees Float.MAX_VALUE.
                return null;

            case 46:
                int hardwareVersion = cfgManager.getHardwareVersion();
                return hardwareVersion > 0 ? hardwareVersion : null;

            case 50:
                return StdCfgUser.getFirstDayOfWeek();

            case 53:
                Log.v(TAG, "getValueNum not supported num cfgType", CruxTrackCfgType.toString(cfgType));
                // Answered with a constant after a verbose log, like cases 24, 71 and 87.
                return 255;

            case 54:
                return StdCfgSensor.getLocation(null, sensorId);

            case 55:
                return StdCfgUser.getGenderType();

            case 61:
                return StdCfgSensor.getCtfSlopeNmHz(null, sensorId);

            case 69:
                // Cases 69, 72, 77, 78 and 80 return constants without logging.
                return 255;

            case 71:
                Log.v(TAG, "getValueNum not supported num cfgType", CruxTrackCfgType.toString(cfgType));
                return 280;

            case 72:
                return 32;

            case 77:
                return 0;

            case 78:
            case 80:
                return 1;

            // Depends on the device's current zone ID, so it changes only when the default time
            // zone changes. TIME_ZONE in onCfgChanged clears both type 30 and this one.
            case 81:
                return CruxBoltTimezone.get_index(TimeZone.getDefault().getID());

            case 83:
                int firmwareVersion = cfgManager.getFirmwareVersion();
                return firmwareVersion > 0 ? firmwareVersion : null;

            case 86:
                // App-level switch with no profile or sensor argument; its cache entry is cleared
                // on FEATURE_ENABLE_VIRTUAL_SPEED in onCfgChanged.
                return StdCfgApp.isVirtualSpeedsEnabled(null) ? 1 : 0;

            case 87:
                Log.v(TAG, "getValueNum not supported num cfgType", CruxTrackCfgType.toString(cfgType));
                return 0;

            case 88:
                // Read straight from CloudId; onCompCfgChanged clears this type's cache at id 0
                // when CLOUD_USER_ID changes.
                return CloudId.getCurrentUserClIdInt();

            case 89:
                CloudId cloudId = CloudId.getCurrent();
                // 255 when there is no current cloud user
                return cloudId != null ? cloudId.getCloudServerType().getCode() : 255;

            case 92:
                // Compile-time default turned into 1 or 0 rather than a stored setting.
                return StdCfgDefaults.ENABLE_BOLT_PROCESSORS_ON_RIVAL ? 1 : 0;

            default:
                break;
        }

        // Reached by the mismatched string and pointer types and by any cfgType without a case.
        Log.assert_("profileOrSensorId=" + profileOrSensorId + " cfgType=" + cfgType);
        return null;
    }

    /**
     * Supplies the JNI-backed objects behind pointer-typed configuration; getValuePtr turns the
     * result into a native handle.
     */
    public CruxJniObject getValueObj(int profileOrSensorId, int cfgType) {
        Integer profileId = getProfileId(profileOrSensorId);

        // Numeric and string types are errors here and reach the assert, while unsupported pointer
        // types return null quietly.
        switch (cfgType) {

            case 0:
            case 1:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 45:
            case 46:
            case 50:
            case 53:
            case 54:
            case 55:
            case 59:
            case 60:
            case 61:
            case 62:
            case 64:
            case 69:
            case 70:
            case 71:
            case 72:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 80:
            case 81:
            case 82:
            case 83:
            case 86:
            case 87:
            case 88:
            case 89:
            case 92:
                Log.e(TAG, "getValuePtr unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                break;

            case 28:
            case 35:
            case 36:
            case 47:
            case 51:
            case 56:
            case 65:
            case 67:
            case 79:
            case 90:
                Log.e(TAG, "getValuePtr unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                break;

            case 37:
            case 52:
            case 57:
            case 58:
            case 63:
            case 68:
            case 73:
            case 91:
                Log.w(TAG, "getValuePtr not supported ptr cfgType", CruxTrackCfgType.toString(cfgType));
                return null;

            case 44:
                // The profile id is null when profileOrSensorId is 0, giving the app-level PMS
                // configuration.
                return StdCfgProfile.getPmsCfg(null, profileId);

            case 48:
                // Indexes 0 and 1 match the indexes onSetValuePtr stores for types 48 and 49,
                // using the raw id as the sensor id.
                return StdCfgSensor.getCruxBikeGearCfg(null, profileOrSensorId, 0);

            case 49:
                return StdCfgSensor.getCruxBikeGearCfg(null, profileOrSensorId, 1);

            case 84:
                // Looks up the cloud biking profile for the current cloud user and the workout
                // type read with no profile id; null from the query means no object and a 0
                // pointer.
                CloudBikingProfileDao profile = CloudBikingProfileDao.queryForWorkoutType(CloudId.getCurrent(),
                                                                                 StdCfgProfile.getWorkoutType(null, null));
                return profile != null ? profile.createCruxBoltBikingProfile() : null;

            default:
                break;
        }

        // Only mismatched types and unknown values get here, always returning null.
        Log.assert_("profileOrSensorId=" + profileOrSensorId + " cfgType=" + cfgType);
        return null;
    }

    public long getValuePtr(int profileOrSensorId, int cfgType) {
        CruxJniObject cruxJniObject = getValueObj(profileOrSensorId, cfgType);
        // A missing object becomes the 0 handle the native getter receives for no value.
        return cruxJniObject != null ? cruxJniObject.getBorrowedInstance() : 0;
    }

    /**
     * @param cfgType CruxTrackCfgType values to query.
     * @return the associated String, or null if none.
     */
    public String getValueStr(int profileOrSensorId, int cfgType) {
        // String types are served here; numeric and pointer types are logged as errors and fall
        // through to the assert.
        switch (cfgType) {

            case 0:
            case 1:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 45:
            case 46:
            case 50:
            case 53:
            case 54:
            case 55:
            case 59:
            case 60:
            case 61:
            case 62:
            case 64:
            case 69:
            case 70:
            case 71:
            case 72:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 80:
            case 81:
            case 82:
            case 83:
            case 86:
            case 87:
            case 88:
            case 89:
            case 92:
                Log.e(TAG, "getValueStr unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                break;

            case 28:
                return StdDeviceIdManager.get().getAppToken();

            case 35:
                File fitFolder = StdFileManager.get().getFitFolder();
                // A missing folder yields null rather than an empty path.
                return fitFolder != null ? fitFolder.getPath() : null;

            case 36:
                File calibrationRunSummathreadFolder = StdFileManager.get().getCruxTrackCfgSummaryFolder();
                return calibrationRunSummathreadFolder != null ? calibrationRunSummathreadFolder.getPath() : null;

            case 37:
            case 44:
            case 48:
            case 49:
            case 52:
            case 57:
            case 58:
            case 63:
            case 68:
            case 73:
            case 84:
            case 91:
                Log.e(TAG, "getValueStr unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                break;

            case 47:
            case 51:
            case 56:
                Log.w(TAG, "getValueStr not supported str cfgType", CruxTrackCfgType.toString(cfgType));
                return null;

            case 65:
                return StdDeviceIdManager.get().getSerialNumber();

            case 67:
                File folder = StdFileManager.get().getCruxTrackCfgSensorManagerFolder();
                // Unlike cases 35 and 36, a missing folder is reported as "/" rather than null.
                return folder != null ? folder.getPath() : "/";

            case 79:
                // Answered with an empty string, which is still a value, so it is not treated like
                // null.
                return "";

            case 90:
                // Same 0-to-null mapping as getProfileId, so 0 asks for the app-level profile
                // name.
                return StdCfgProfile.getProfileName(null, profileOrSensorId != 0 ? profileOrSensorId : null);

            default:
                break;
        }

        Log.assert_("profileOrSensorId=" + profileOrSensorId + " cfgType=" + cfgType);
        return null;
    }

    /**
     * Keeps the native cache in step with app and profile settings: each change clears the cfgType
     * the getters serve from that setting, e.g. POWER_FTP clears type 0, which getValueNum reads
     * from StdCfgUser.getFtp.
     */
    public void onCfgChanged(int profileOrSensorId, StdCfgType stdCfgType) {
        switch (stdCfgType) {

            case CALIBRATION_RUN:
                // Type 37 is one getValueObj reports as not supported, but its cached entry is
                // still dropped here.
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 37);
                break;
            case TIME_ZONE:
                // Both the offset in seconds (30) and the zone index (81) derive from
                // TimeZone.getDefault, so both are cleared together.
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 30);
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 81);
                break;
            case METRIC_SPEED_DISTANCE:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 39);
                break;
            case FEATURE_ENABLE_VIRTUAL_SPEED:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 86);
                break;

            case WORKOUT_PROFILE_CLOUD_ID:
                // Switching the workout profile or its cloud id can change every profile-level
                // value, so all are cleared, then the PMS configuration (44) at this id.
                mCruxTrackCfg.clearAllAppProfileValues();
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 44);
                break;
            case FIRST_DAY_OF_WEEK:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 50);
                break;
            case DOB:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 19);
                break;
            case GENDER:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 55);
                break;
            case WEIGHT_HG:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 1);
                break;
            case HEIGHT_CM:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 20);
                break;
            case POWER_FTP:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 0);
                break;
            case HR_MAX:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 11);
                break;
            case HR_ZONE_1_CEIL:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 14);
                break;
            case HR_ZONE_2_CEIL:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 15);
                break;
            case HR_ZONE_3_CEIL:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 16);
                break;
            case HR_ZONE_4_CEIL:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 17);
                break;
            case PWR_ZONE_COUNT:
            case PWR_ZONE_1_CEIL:
            case PWR_ZONE_2_CEIL:
            case PWR_ZONE_3_CEIL:
            case PWR_ZONE_4_CEIL:
            case PWR_ZONE_5_CEIL:
            case PWR_ZONE_6_CEIL:
            case PWR_ZONE_7_CEIL:
                // Each power zone setting maps to the same cfgType, 73, so one clear covers all of
                // them.
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 73);
                break;
            case AUTO_LAP_DIST:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 31);
                break;
            case AUTO_LAP_TIME:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 32);
                break;
            case AUTO_LAP_MODE:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 10);
                break;
            case AUTO_PAUSE_SPEED:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 29);
                break;
            case PMS_CFG:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 44);
                break;
            case PMS_SESSION_INDEX:
            case PROFILE_ID:
                // Same full reset as WORKOUT_PROFILE_CLOUD_ID, because the active profile or
                // session changes which stored values apply.
                mCruxTrackCfg.clearAllAppProfileValues();
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 44);
                break;
            case WORK_REST_CFG:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 63);
                break;
            case RACE_RUNNING_CFG:
                mCruxTrackCfg.clearCachedValue(profileOrSensorId, 68);
                break;
            // Settings without a numbered counterpart are ignored without logging.
            default:
                break;
        }
    }

    /**
     * Company-level configuration changes; only the cloud user id affects a cached value here.
     */
    public void onCompCfgChanged(BoltCfg.BCompCfg bCompCfg) {
        switch (bCompCfg) {
            case CLOUD_USER_ID:
                // Cleared at id 0 because type 88 is app-level and is read without a profile or
                // sensor.
                mCruxTrackCfg.clearCachedValue(0, 88);
                break;
            default:
                break;
        }

    }

    /**
     * Sensor-level counterpart of onCfgChanged, clearing cached values at the sensor id that
     * getSensorId passes through unchanged.
     */
    public void onSensorCfgChanged(int sensorId, StdSensorCfgType stdSensorCfgType) {
        switch (stdSensorCfgType) {

            case DISPLAY_NAME:
                // not used
                break;
            case LAST_CONNECTED_DATE:
                // not used
                break;
            case LAST_LIGHT_MODE:
                // not used
                break;
            case ENABLED_CLM_TYPES:
                // not used
                break;
            case WHEEL_CIRC_MM:
                // Type 12 is read with the sensor's product type; only the stored circumference
                // change triggers a clear here.
                mCruxTrackCfg.clearCachedValue(sensorId, 12);
                break;
            case WHEEL_CIRC_AUTO_CAL:
                mCruxTrackCfg.clearCachedValue(sensorId, 13);
                break;
            case CRANK_LENGTH_M:
                mCruxTrackCfg.clearCachedValue(sensorId, 38);
                break;
            case ODOMETER_M:
                mCruxTrackCfg.clearCachedValue(sensorId, 41);
                break;
            case CHARGE_COUNT:
                mCruxTrackCfg.clearCachedValue(sensorId, 42);
                break;
            case SENSOR_LOCATION:
                mCruxTrackCfg.clearCachedValue(sensorId, 54);
                break;

            case FRONT_GEAR_CFG:
                // Front and rear gear configuration map to types 48 and 49, the indexes 0 and 1
                // used in getValueObj and onSetValuePtr.
                mCruxTrackCfg.clearCachedValue(sensorId, 48);
                break;
            case REAR_GEAR_CFG:
                mCruxTrackCfg.clearCachedValue(sensorId, 49);
                break;
            case CTF_OFFSET_HZ:
                mCruxTrackCfg.clearCachedValue(sensorId, 40);
                break;
            case CTF_SLOPE_NM_HZ:
                mCruxTrackCfg.clearCachedValue(sensorId, 61);
                break;
            case GOPRO_MODEL_TYPE:
            case HAS_CLIMB:
            case HAS_DIRCON:
                // not used
                break;

            case CLOUD_DEVICE_ID:
                // not used
                break;

            default:
                // Sensor setting types with no case here are asserted on, unlike onCfgChanged,
                // which ignores unknown types.
                Log.assert_("cfgType=" + stdSensorCfgType);
        }
    }

    /**
     * Only table 4 has a cached value to clear; changes to any other table are ignored.
     */
    public void onTableChanged(int table) {
        switch (table) {
            case 4:
                // Type 84 is the cloud biking profile built in getValueObj, cleared at app level
                // id 0.
                mCruxTrackCfg.clearCachedValue(0, 84);
                break;
        }
    }

    //*******************************************************************************************
    // Members
    //*******************************************************************************************

    protected ProductType getProductType(int sensorId) {
        // Used by getValueNum for the wheel circumference, which depends on the kind of sensor.
        StdSensorManager sensorManager = StdSensorManager.get();
        StdSensor sensor = sensorManager.getSensor(sensorId);
        if (sensor == null) {
            Log.w(TAG, "getProductType using a default GENERIC_HEARTRATE for sensorId=", sensorId);
            // An id with no registered sensor, including an app-level id of 0, falls back to
            // GENERIC_HEARTRATE so the wheel circumference lookup still gets a product type.
            return ProductType.GENERIC_HEARTRATE;
        }
        return sensor.getProductType();
    }

    private static Integer getProfileId(int profileOrSensorId) {
        // 0 means an app-level setting, as described on the class, so it becomes null; any other
        // value is used as the profile id.
        return profileOrSensorId != 0 ? profileOrSensorId : null;
    }

    private int getSensorId(int profileOrSensorId) {
        // Ids are passed through unchanged, so the same integer serves as either a sensor or a
        // profile id depending on the cfgType.
        return profileOrSensorId;
    }
}
