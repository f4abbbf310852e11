/*
 * Builds an HTML diagnostics page for the embedded NanoHTTPD server that shows stored
 * configuration values and lets a few of them be changed. onWebRequest rebuilds the page on every
 * request. It emits header buttons and a link bar, then dispatches on the action id to render the
 * user, app, profile or sensor tables, run a log action, or answer one of two ajax write requests.
 * Each table pairs a column of StdCfgType or StdSensorCfgType values with a column of BoltCfg
 * values. The addRow_ methods turn each raw value, often an encoded byte array, into readable text
 * through the getStr_ helpers. Both ajax writes go to StdCfgManager under the MASTER profile id.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.CruxToString;
import com.ralrevio.crux.codecs.bolt.CruxBoltPairedElemntCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltPmsCfg;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.crux.data_types.CruxAutoLapMode;
import com.ralrevio.crux.display.CruxDisplayCfg;
import com.ralrevio.crux.display.CruxDisplayPage;
import com.ralrevio.crux.workout.CruxWorkoutWorkRestCfg;
import com.ralrevio.cruxjni.crux.codecs.CruxDecoder;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgBolt_;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltDisplayPageType;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltRadarCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.cruxjni.crux.codecs.clm.CruxClmType;
import com.ralrevio.cruxjni.crux.codecs.clm.CruxClmTypeList;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooCloudSubscriptionStatus;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorLocation;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.managers.StdLogcatFileSaverManager;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorElemnt;
import com.ralrevio.support.stdsensors.StdSensorManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds no state of its own beyond its constants; page content is built through the inherited add,
 * start and end helpers and reset at the start of each request.
 */
public class StdWebServerHtmlPage_StdCfgManager extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_StdCfgManager";

    /**
     * Profile id shown with the label "Master": the app table reads BoltCfg values under it, the
     * profile page always lists it, and both ajax handlers write to it.
     */
    public static final int MASTER = 65535;

    public StdWebServerHtmlPage_StdCfgManager() {
        super("Config", "StdCfgManager");
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method,
                                              String uri,
                                              NanoHTTPD.IHTTPSession session) {
        // Clears output built by any earlier request, so each response starts from the header
        // below.
        resetHtml();

        // These two buttons are emitted before dispatch, so they appear on every view and a log
        // action can be run from any of them.
        addActionButton("Set Verbose", "SetLogLevelVerbose");
        addActionButton("Rotate Logs", "RotateLogs");
        addNewLine();

        addActionLinkBar(
                "User Cfg", "ShowUserCfg",
                "App Cfg", "ShowAppCfg",
                "Profile Cfg", "ShowProfileCfg",
                "Sensor Cfg", "ShowSensorCfg"
        );

        // The action id picks what, if anything, is rendered below the header; an unknown or empty
        // id falls to default and the page shows the header only.
        final String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        switch (actionId) {
            default:
                break;

            case "SetLogLevelVerbose":
                // 2 is the verbose log level
                StdCfgApp.setLogLevel(null, 2);
                break;

            case "RotateLogs":
                StdLogcatFileSaverManager.get().rotateLogFile(null);
                break;

            case "ShowUserCfg":
                addTable_UserCfg();
                break;

            case "ShowAppCfg": {
                String appToken = getParam(session, "appToken");
                // The selector sends the literal text "null" for the local app, so both "null" and
                // an empty value map to a null token, which the headings label Local App.
                addTable_AppCfg((appToken.equals("null") || appToken.equals("")) ? null : appToken);
                break;
            }
            case "ShowProfileCfg": {
                String appToken = getParam(session, "appToken");
                addTable_ProfileCfg((appToken.equals("null") || appToken.equals("")) ? null : appToken);
                break;
            }
            case "ShowSensorCfg": {
                String appToken = getParam(session, "appToken");
                addTable_SensorCfg((appToken.equals("null") || appToken.equals("")) ? null : appToken);
                break;
            }

            // The two ajax actions return their own response instead of the page HTML built above.
            case "ajaxSetStdCfgType":
                return ajaxSetStdCfgType(session);

            case "ajaxSetBBoltCfg":
                return ajaxSetBBoltCfg(session);
        }

        return getHtmlResponse();
    }

    /**
     * Renders a row of links: one for the local app and one for the app token of each
     * StdSensorElemnt known to StdSensorManager, each reopening pageAction with that token as the
     * appToken parameter.
     */
    private void addControl_AppTokenSelector(String pageAction) {
        addHtml("<div>");
        addHtml("| "); // Local App

        addActionLinkWithParams("Local App", pageAction, "appToken", "null");
        addHtml(" | ");

        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            if (sensor instanceof StdSensorElemnt) {
                final String appToken = ((StdSensorElemnt) sensor).getAppToken();

                addActionLinkWithParams(appToken, pageAction, "appToken", appToken);
                addHtml(" | ");
            }
        }
        addHtml("</div>");
    }

    /**
     * Collects the StdCfgType constants of one category and sorts them by enum name, so rows come
     * out alphabetically and not in declaration order. Category 0 feeds the user table, 1 the app
     * table and 2 each profile table.
     */
    private static List<StdCfgType> getStdCfgTypes(int category) {
        final List<StdCfgType> stdCfgTypes = new ArrayList<>();
        for (StdCfgType stdCfgType : StdCfgType.VALUES) {
            if (stdCfgType.getCategory() == category) {
                stdCfgTypes.add(stdCfgType);
            }
        }
        Collections.sort(stdCfgTypes, new Comparator<StdCfgType>() {
            @Override
            public int compare(StdCfgType lhs, StdCfgType rhs) {
                return lhs.name().compareTo(rhs.name());
            }
        });
        return stdCfgTypes;
    }

    /**
     * Appends one table row for a StdCfgType, choosing a formatter by type: integer codes go
     * through their enum toString, byte-array values through the getStr_ decoders, and everything
     * else is printed as is. Values are cast without checks, so each case relies on the value type
     * its getter stores.
     */
    private void addRow_StdCfgType(StdCfgType stdCfgType, Object value) {
        // The numeric code, as text, identifies the type in ajax parameters and edit box names.
        final String stdCfgTypeCodeStr = "" + stdCfgType.getCode();

        switch (stdCfgType) {
            // No row at all is emitted for the avatar path.
            case AVATAR_PATH:
                break;

            case LOG_LEVEL:
                addTableRow(stdCfgType, ToString.logLevel((Integer) value));
                break;

            case APP_PROFILE:
                addTableRow(stdCfgType, CruxAppProfileType.toString((Integer) value));
                break;

            case CRUX_BOLT_TYPE:
                addTableRow(stdCfgType, CruxBoltType.toString((Integer) value));
                break;

            case TIME_ZONE:
                // getRawOffset is in milliseconds, so dividing by 1000 shows seconds: a zone one
                // hour ahead of UTC shows 3600.
                addTableRow(stdCfgType.toString(), ((TimeZone) value).getDisplayName() + " " + (((TimeZone) value).getRawOffset() / 1000));
                break;

            case ENABLED_CLM_TYPES:
                addTableRow(stdCfgType, getStr_CLM_CFG(value));
                break;

            case RADAR_CFG:
                addTableRow(stdCfgType, getStr_RADAR_CFG(value));
                break;

            case WORKOUT_TYPE:
                addTableRow(stdCfgType, CruxWorkoutType_.CruxWorkoutType.toString((Integer) value));
                break;

            case AUTO_LAP_MODE:
                addTableRow(stdCfgType, CruxAutoLapMode.toString((Integer) value));
                break;

            case GPS_OVERRIDE:
                addTableRow(stdCfgType, CruxBoltCfgBolt_.CruxBoltGpsOverride.toString((Integer) value));
                break;

            case MUTE_MASK:
                addTableRow(stdCfgType, getStr_MUTE_MASK((Integer) value));
                break;

            case WORK_REST_CFG:
                addTableRow(stdCfgType, getStr_WORK_REST_CFG(value));
                break;

            case PMS_CFG:
                addTableRow(stdCfgType, getStr_PMS_CFG(value));
                break;

            // Unit flags get a T and an F button, each sending bool=T or bool=F to
            // ajaxSetStdCfgType. That handler writes the local-app value under MASTER, whichever
            // table this row appears in.
            case METRIC_SPEED_DISTANCE:
            case METRIC_ELEVATION:
            case METRIC_TEMPERATURE:
            case METRIC_TYRE_PRESSURE:
            case METRIC_WEIGHT:
                startTableRow();

                addTableCellToRow(stdCfgType.toString());

                startTableCellInRow();
                addHtml(value.toString());
                addAjaxButton("T", "ajaxSetStdCfgType", "stdCfgType", stdCfgTypeCodeStr, "bool", "T");
                addAjaxButton("F", "ajaxSetStdCfgType", "stdCfgType", stdCfgTypeCodeStr, "bool", "F");
                endTableCellInRow();

                endTableRow();
                break;

            case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                addTableRow(stdCfgType.toString(), CruxWahooCloudSubscriptionStatus.toString((Integer) value));
                break;

            case WEIGHT_HG:
            case HEIGHT_CM: {
                startTableRow();

                addTableCellToRow(stdCfgType.toString());

                startTableCellInRow();
                // The box is named after the type code, so code 12 would give "12Txt", and the
                // arrow button posts that box's contents.
                final String editBoxName = stdCfgTypeCodeStr + "Txt";
                addIntBox(editBoxName, value.toString());
                // The int parameter GetFromPostData tells ajaxSetStdCfgType to take the number
                // from the request body instead of from the parameter itself.
                addAjaxButtonPostValue("\u2191", "ajaxSetStdCfgType", editBoxName, "stdCfgType", stdCfgTypeCodeStr, "int", "GetFromPostData");
                endTableCellInRow();
                endTableRow();
            }
            break;

            default:
                addTableRow(stdCfgType.toString(), value);
                break;
        }
    }

    /**
     * Same category filter and name sort as getStdCfgTypes, applied to BBoltCfg constants.
     */
    private static List<BoltCfg.BBoltCfg> getBBoltCfgs(int category) {
        final List<BoltCfg.BBoltCfg> bBoltCfgs = new ArrayList<>();
        for (BoltCfg.BBoltCfg bBoltCfg : BoltCfg.BBoltCfg.VALUES) {
            if (bBoltCfg.getCategory() == category) {
                bBoltCfgs.add(bBoltCfg);
            }
        }
        Collections.sort(bBoltCfgs, new Comparator<BoltCfg.BBoltCfg>() {
            @Override
            public int compare(BoltCfg.BBoltCfg lhs, BoltCfg.BBoltCfg rhs) {
                return lhs.name().compareTo(rhs.name());
            }
        });
        return bBoltCfgs;
    }

    /**
     * Appends one row for a BBoltCfg value, decoding integer codes and byte arrays the same way
     * addRow_StdCfgType does; appToken is used only to address the first-run-state buttons.
     */
    private void addRow_BBoltCfg(String appToken,
                                 BoltCfg.BBoltCfg bBoltCfg,
                                 Object value) {
        switch (bBoltCfg) {
            case LED_MODE:
                addTableRow(bBoltCfg, CruxBoltCfgBolt_.CruxBoltLedMode.toString((Integer) value));
                break;

            case GPS_OVERRIDE:
                addTableRow(bBoltCfg, CruxBoltCfgBolt_.CruxBoltGpsOverride.toString((Integer) value));
                break;

            case WORKOUT_TYPE:
                addTableRow(bBoltCfg, CruxWorkoutType_.CruxWorkoutType.toString((Integer) value));
                break;

            case AUTO_LAP_MODE:
                addTableRow(bBoltCfg, CruxAutoLapMode.toString((Integer) value));
                break;

            case UPGRADE_STATE_ROM:
            case UPGRADE_STATE:
                addTableRow(bBoltCfg, CruxBoltUpgradeState.toString((Integer) value));
                break;

            // Both masks share one bit layout, decoded by getStr_CruxBoltSoundVibrationsCfgMask.
            case ALERTS_MASK:
            case VIBRATIONS_MASK:
                addTableRow(bBoltCfg, getStr_CruxBoltSoundVibrationsCfgMask((byte[]) value));
                break;

            case PMS_CFG:
                addTableRow(bBoltCfg, getStr_PMS_CFG(value));
                break;

            case WORK_REST_CFG:
                addTableRow(bBoltCfg, getStr_WORK_REST_CFG(value));
                break;

            case DISPLAY_CFG:
                addTableRow(bBoltCfg, getStr_DISPLAY_CFG((byte[]) value));
                break;

            case RADAR_CFG:
                addTableRow(bBoltCfg, getStr_RADAR_CFG(value));
                break;

            case CLIMB_CFG:
                addTableRow(bBoltCfg, getStr_CLIMB_CFG(value));
                break;

            case PLAN_SYNC_STATUS:
            case ROUTE_SYNC_STATUS:
                // Strips the type-name prefix from the formatted sync status to keep the cell
                // short.
                addTableRow(bBoltCfg.toString(), CruxToString.cruxBoltSyncStatus((byte[]) value).replace("CruxBoltSyncStatus ", ""));
                break;

            // Renders one ajax button per first-run state, so the state can be set directly from
            // the page.
            case FIRST_RUN_STATE: {
                startTableRow();

                addTableCellToRow(bBoltCfg);

                startTableCellInRow();

                final int currentValue = (Integer) value;
                final String bBoltCfgCodeStr = "" + bBoltCfg.getCode();

                // States are sorted by numeric value, so the buttons appear in ascending order
                // however VALUES is declared.
                final Array<Integer> sortedValues = Array.fromInts(CruxBoltCfgBolt_.CruxBoltFirstRunState.VALUES);
                Collections.sort(sortedValues, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        return lhs - rhs;
                    }
                });
                for (int runState : sortedValues) {
                    // A tick marks the button for the stored state; every button sends its own
                    // state as the int parameter to ajaxSetBBoltCfg.
                    final String txt = (currentValue == runState) ? "\u2705" : "";
                    addAjaxButton(txt + CruxBoltCfgBolt_.CruxBoltFirstRunState.toString(runState), "ajaxSetBBoltCfg",
                            "appToken", appToken, "boltCfg", bBoltCfgCodeStr, "int", "" + runState);
                }

                endTableCellInRow();

                endTableRow();
            }
            break;


            default:
                addTableRow(bBoltCfg, value);
                break;
        }
    }

    private void addRow_BSensorCfg(BoltCfg.BSensorCfg bSensorCfg, Object value) {
        addTableRow(bSensorCfg, value.toString());
    }

    /**
     * Formats the user-wide BCompCfg values shown beside the user table; time zones use the same
     * seconds offset as the StdCfgType row.
     */
    private void addRow_BCompCfg(BoltCfg.BCompCfg bCompCfg, Object value) {
        switch (bCompCfg) {
            case BOLT_TIME_ZONE:
                addTableRow(bCompCfg.toString(), ((TimeZone) value).getDisplayName() + " " + (((TimeZone) value).getRawOffset() / 1000));
                break;

            case BOLT_TIME_INFO:
                // Shows the stored time followed by the zone offset in seconds.
                addTableRow(bCompCfg.toString(), ((BoltCfg.BBoltTimeInfo) value).getTime() + " " + (((BoltCfg.BBoltTimeInfo) value).getTimeZoneOffsetSec()));
                break;

            case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                addTableRow(bCompCfg.toString(), CruxWahooCloudSubscriptionStatus.toString((Integer) value));
                break;

            // Decodes the paired config bytes and strips the class name from its toString output.
            case PAIRED_ELEMNT_CFG:
                final byte[] bytes = (byte[]) value;
                CruxBoltPairedElemntCfg cfg = new CruxBoltPairedElemntCfg(bytes);
                addTableRow(bCompCfg.toString(), cfg.toString().replaceAll("CruxBoltPairedElemntCfg", "").trim());
                break;

            default:
                addTableRow(bCompCfg, value);
                break;
        }
    }

    /**
     * Sensor location is stored as an integer code and shown by name; every other sensor value is
     * printed with toString.
     */
    private void addRow_StdSensorCfgType(StdSensorCfgType stdSensorCfgType,
                                         Object value) {
        switch (stdSensorCfgType) {
            case SENSOR_LOCATION:
                addTableRow(stdSensorCfgType.toString(), CruxSensorLocation.toString((Integer) value));
                break;

            default:
                addTableRow(stdSensorCfgType.toString(), value.toString());
                break;

        }
    }

    /**
     * The left column lists category-1 StdCfgType values from StdCfgApp; the right column lists
     * category-1 BBoltCfg values stored under MASTER for the same token.
     */
    private void addTable_AppCfg(String appToken) {
        addH2("App Cfg for " + (appToken != null ? escapeHtml(appToken) : "Local App"));

        addControl_AppTokenSelector("ShowAppCfg");

        startPageFirstColumn();

        startTable("StdCfgType", "Value");
        for (StdCfgType stdCfgType : getStdCfgTypes(1)) {
            addRow_StdCfgType(stdCfgType, StdCfgApp.getValue(appToken, stdCfgType));
        }
        endTable();

        startPageSecondColumn();

        final StdCfgManager stdCfgManager = StdCfgManager.get();

        startTable("BBoltCfg", "Value");
        for (BoltCfg.BBoltCfg bBoltCfg : getBBoltCfgs(1)) {
            // Only entries present for this token and MASTER are listed, so unset BBoltCfg values
            // are skipped instead of being read.
            if (stdCfgManager.contains(appToken, MASTER, bBoltCfg)) {
                addRow_BBoltCfg(appToken, bBoltCfg, stdCfgManager.getValue(appToken, Integer.valueOf(MASTER), bBoltCfg));
            }
        }
        endTable();

        endPageColumns();
    }

    /**
     * Renders one pair of tables per profile, with the selected profile first and tinted green.
     */
    private void addTable_ProfileCfg(String appToken) {
        addH2("Profile Cfg for " + (appToken != null ? escapeHtml(appToken) : "Local App"));

        addControl_AppTokenSelector("ShowProfileCfg");

        // The returned list must be mutable, because entries are inserted and removed below.
        final List<Integer> profileIds = StdCfgProfile.getProfileIds(appToken, false, false);

        profileIds.add(0, MASTER);

        final int selectedProfileId = StdCfgProfile.getSelectedProfileId(appToken);
        // The cast to Integer makes this remove(Object), which drops the id's first occurrence; an
        // int argument would call remove(int) and drop by index. Example: ids [3, 5] with 5
        // selected become [65535, 3, 5], then [65535, 3], then [5, 65535, 3]. If the selected id
        // is absent, nothing is removed and it is still put first.
        profileIds.remove((Integer) selectedProfileId);
        profileIds.add(0, selectedProfileId);

        for (Integer profileId : profileIds) {
            // Null ids are skipped, because the comparison below unboxes profileId.
            if (profileId == null)
                continue;

            String profileName = StdCfgProfile.getProfileName(appToken, profileId);
            // The MASTER id is always labelled "Master", overriding any name read for it.
            if (profileId.intValue() == MASTER) {
                profileName = "Master";
            }

            final StdCfgManager stdCfgManager = StdCfgManager.get();
            // int == Integer unboxes, so this compares values, not references.
            boolean isSelected = (selectedProfileId == profileId);
            final String bgColor = isSelected ? "#90EE90" : "#FFFFFF";

            addH3("Profile: " + profileId + " " + profileName + (isSelected ? " (Selected)" : ""));

            startPageFirstColumn();

            // Profile tables read category-2 types through StdCfgManager with the profile id,
            // unlike the app table, which reads through StdCfgApp. Every category-2 BBoltCfg is
            // read without the contains check used there.
            startTableWithBgColor(bgColor, "StdCfgType", "Value");
            for (StdCfgType stdCfgType : getStdCfgTypes(2)) {
                addRow_StdCfgType(stdCfgType, stdCfgManager.getValue(appToken, profileId, stdCfgType));
            }
            endTable();

            startPageSecondColumn();

            startTableWithBgColor(bgColor, "BBoltCfg", "Value");
            for (BoltCfg.BBoltCfg bBoltCfg : getBBoltCfgs(2)) {
                addRow_BBoltCfg(appToken, bBoltCfg, stdCfgManager.getValue(appToken, profileId, bBoltCfg));
            }
            endTable();

            endPageColumns();
        }
    }

    /**
     * Renders the StdSensorCfgType and BSensorCfg values stored for one sensor id under the given
     * token, side by side.
     */
    private void addTable_SensorCfg(String appToken, int sensorId) {
        startPageFirstColumn();

        final StdCfgManager stdCfgManager = StdCfgManager.get();

        startTable("StdSensorCfgType", "Value");
        for (StdSensorCfgType stdSensorCfgType : StdSensorCfgType.VALUES) {
            addRow_StdSensorCfgType(stdSensorCfgType, stdCfgManager.getValue(appToken, sensorId, stdSensorCfgType));
        }
        endTable();

        startPageSecondColumn();

        final StdCfgManager stdCfgManager1 = StdCfgManager.get();

        startTable("BSensorCfg", "Value");
        for (BoltCfg.BSensorCfg bBSensorCfg : BoltCfg.BSensorCfg.VALUES) {
            addRow_BSensorCfg(bBSensorCfg, stdCfgManager1.getValue(appToken, sensorId, bBSensorCfg));
        }
        endTable();

        endPageColumns();
    }

    /**
     * For the local app, every sensor in StdSensorManager gets a table. For a remote token, only
     * the remote-only sensors reported by that app's StdRemoteSensorProcessor are listed. An
     * unknown token or a missing processor leaves just the heading and the selector.
     */
    private void addTable_SensorCfg(String appToken) {
        addH2("Sensor Cfg for " + (appToken != null ? escapeHtml(appToken) : "Local App"));

        addControl_AppTokenSelector("ShowSensorCfg");

        if (appToken == null) {
            for (StdSensor sensor : StdSensorManager.get().getSensors()) {
                addH3("Sensor: " + sensor.getDisplayName(true));
                addTable_SensorCfg(null, sensor.getSensorId());
            }
        }
        else {
            final StdSensorElemnt sensorElemnt = StdSensorManager.get().getElemnt(appToken);

            if (sensorElemnt != null) {
                final StdRemoteSensorProcessor remoteSensorProcessor = sensorElemnt.getProcessor(StdRemoteSensorProcessor.class);
                if (remoteSensorProcessor != null) {
                    for (StdRemoteSensor sensor : remoteSensorProcessor.getRemoteOnlySensors(true)) {
                        // Sensors without a remote-only id are skipped, because the id is the key
                        // for their stored config.
                        final Integer sensorId = sensor.getRemoteOnlySensorId();

                        if (sensorId != null) {
                            addH3("Sensor: " + sensor.getProductType() + ":" + sensorId);

                            addTable_SensorCfg(appToken, sensorId);
                        }
                    }
                }
            }
        }

    }

    /**
     * Shows user-wide values: category-0 StdCfgType from StdCfgUser on the left and every BCompCfg
     * from StdCfgManager on the right; neither depends on an app token.
     */
    private void addTable_UserCfg() {
        addH2("User Cfg");

        startPageFirstColumn();

        startTable("StdCfgType", "Value");
        for (StdCfgType stdCfgType : getStdCfgTypes(0)) {
            addRow_StdCfgType(stdCfgType, StdCfgUser.getValue(stdCfgType));
        }
        endTable();

        startPageSecondColumn();

        final StdCfgManager stdCfgManager = StdCfgManager.get();
        startTable("BCompCfg", "Value");
        for (BoltCfg.BCompCfg bCompCfg : BoltCfg.BCompCfg.VALUES) {
            addRow_BCompCfg(bCompCfg, stdCfgManager.getValue(bCompCfg));
        }
        endTable();

        endPageColumns();
    }

    /**
     * Writes one StdCfgType for the local app under MASTER. The type arrives as its numeric code,
     * parsed with -1 as the fallback, and nothing is written unless fromCode maps the result to a
     * type.
     */
    private NanoHTTPD.Response ajaxSetStdCfgType(NanoHTTPD.IHTTPSession session) {
        final String stdCfgTypeStr = getParam(session, "stdCfgType");
        Log.v(TAG, "ajaxSetStdCfgType stdCfgTypeStr=" + stdCfgTypeStr);
        final int stdCfgTypeInt = Convert.toInt(stdCfgTypeStr, -1);
        Log.v(TAG, "ajaxSetStdCfgType stdCfgTypeInt=" + stdCfgTypeInt);
        final StdCfgType stdCfgType = StdCfgType.fromCode(stdCfgTypeInt);
        Log.v(TAG, "ajaxSetStdCfgType stdCfgType=" + stdCfgType);

        if (stdCfgType != null) {
            final String boolStr = getParam(session, "bool");
            final String intStr = getParam(session, "int");

            // A non-empty bool parameter wins over int; only T or t means true, and any other
            // non-empty text writes false.
            if (!boolStr.isEmpty()) {
                Log.v(TAG, "ajaxSetStdCfgType boolStr=" + boolStr);
                final Boolean value = boolStr.equals("T") || boolStr.equals("t");
                Log.v(TAG, "ajaxSetStdCfgType value=" + value);

                // The null token addresses the local app, matching how the pages treat a null
                // token.
                StdCfgManager.get().setValue(null, MASTER, stdCfgType, value, null, TAG);
            }
            else if (!intStr.isEmpty()) {
                Log.v(TAG, "ajaxSetStdCfgType intStr=" + intStr);

                // The up-arrow buttons send GetFromPostData, so the number comes from the request
                // body posted from the edit box.
                String intStr2 = intStr.equals("GetFromPostData") ? getPostData(session) : intStr;

                final Integer value = Convert.toInt(intStr2);

                // When Convert.toInt returns null the request ends without a write.
                if (value != null) {
                    Log.v(TAG, "ajaxSetStdCfgType value=" + value);
                    StdCfgManager.get().setValue(null, MASTER, stdCfgType, value, null, TAG);
                }
            }
        }

        return getAjaxResponse(null);
    }

    /**
     * Same parameter handling as ajaxSetStdCfgType, but for a BBoltCfg and a chosen app token,
     * where an empty token means the local app. The write always targets MASTER.
     */
    private NanoHTTPD.Response ajaxSetBBoltCfg(NanoHTTPD.IHTTPSession session) {
        String appToken = getParam(session, "appToken");
        Log.v(TAG, "ajaxSetBBoltCfg appToken=" + appToken);
        if (appToken.isEmpty()) appToken = null;

        final String bBoltCfgStr = getParam(session, "boltCfg");
        Log.v(TAG, "ajaxSetBBoltCfg boltCfgTypeStr=" + bBoltCfgStr);
        final int bBoltCfhInt = Convert.toInt(bBoltCfgStr, -1);
        Log.v(TAG, "ajaxSetBBoltCfg boltCfgTypeInt=" + bBoltCfhInt);
        final BoltCfg.BBoltCfg bBoltCfg = BoltCfg.BBoltCfg.fromCode(bBoltCfhInt);
        Log.v(TAG, "ajaxSetBBoltCfg boltCfg=" + bBoltCfg);

        if (bBoltCfg != null) {
            final String boolStr = getParam(session, "bool");
            final String intStr = getParam(session, "int");

            if (!boolStr.isEmpty()) {
                Log.v(TAG, "ajaxSetBBoltCfg boolStr=" + boolStr);
                final Boolean value = boolStr.equals("T") || boolStr.equals("t");
                Log.v(TAG, "ajaxSetBBoltCfg value=" + value);

                StdCfgManager.get().setValue(appToken, MASTER, bBoltCfg, value, TAG);
            }
            else if (!intStr.isEmpty()) {
                Log.v(TAG, "ajaxSetBBoltCfg intStr=" + intStr);
                final Integer value = Convert.toInt(intStr);
                if (value != null) {
                    Log.v(TAG, "ajaxSetBBoltCfg value=" + value);
                    StdCfgManager.get().setValue(appToken, MASTER, bBoltCfg, value, TAG);
                }
            }
        }

        return getAjaxResponse(null);
    }

    /**
     * Renders mask bits 0 to 12 as named flags. Bit 11 chooses tts or beep for plans and is shown
     * right after plans; bit 12 does the same for routes and is shown at the end.
     */
    private static String getStr_CruxBoltSoundVibrationsCfgMask(byte[] value) {
        String s = "master=" + Decode.bit(value, 0, false);
        s += " wo=" + Decode.bit(value, 1, false);
        s += " notif=" + Decode.bit(value, 2, false);
        s += " sys=" + Decode.bit(value, 3, false);

        s += " alarms=" + Decode.bit(value, 4, false);
        s += " wr=" + Decode.bit(value, 5, false);
        s += " plans=" + Decode.bit(value, 6, false) + " " + (Decode.bit(value, 11, false) ? "(tts)" : "(beep)");

        s += " ca=" + Decode.bit(value, 7, false);
        s += " plans_range=" + Decode.bit(value, 8, false);
        s += " target_range=" + Decode.bit(value, 9, false);

        s += " routes=" + Decode.bit(value, 10, false);
        s += " " + (Decode.bit(value, 12, false) ? "(tts)" : "(beep)");

        return replaceTrueFalseWithTickCross(s);
    }

    /**
     * Replaces the five characters that matter in HTML text and attributes with their entities, so
     * a<b becomes a&lt;b.
     */
    private static String escapeHtml(String s) {
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Turns =true and =false into a tick and a cross, then does the same for =1 and =0 when not
     * followed by a word character or a dot. So "x=1 y=10 z=0.5" changes only x, leaving y=10 and
     * z=0.5 as they are.
     */
    private static String replaceTrueFalseWithTickCross(String s) {
        return s.replace("=true", "=\u2705").replace("=false", "=\u274c").replaceAll("=1(?![\\w.])", "=\u2705").replaceAll("=0(?![\\w.])", "=\u274c");
    }

    /**
     * Decodes a display config and lists each page type, minus its BOLTAPP_ prefix, as
     * name=enabled separated by spaces; the trailing space is trimmed before flags become ticks
     * and crosses.
     */
    private static Object getStr_DISPLAY_CFG(byte[] value) {
        final CruxDisplayCfg cruxDisplayCfg = new CruxDisplayCfg();
        cruxDisplayCfg.decode(value);
        String retVal = "";
        for (CruxDisplayPage cruxDisplayPage : cruxDisplayCfg.getPages()) {
            retVal += CruxBoltDisplayPageType.toString(cruxDisplayPage.getPageType()).replace("BOLTAPP_", "") + "=" + cruxDisplayPage.isEnabled() + " ";
        }
        return replaceTrueFalseWithTickCross(retVal.trim());
    }

    /**
     * Decodes radar bytes through a cloned-buffer decoder into a wrapper, formats it, and strips
     * the type name and brackets.
     */
    private static String getStr_RADAR_CFG(Object value) {
        final CruxBoltRadarCfg cruxBoltRadarCfg = CruxBoltRadarCfg.createWrapper();
        final byte[] bytes = (byte[]) value;
        final CruxDecoder cruxDecoder = CruxDecoder.createWrapperFromClonedBuffer(bytes, bytes.length);
        cruxBoltRadarCfg.decode(cruxDecoder.getBorrowedInstance());
        String retVal = CruxToString.cruxBoltRadarCfg(cruxBoltRadarCfg).replace("CruxBoltRadarCfg ", "")
                .replace("[", "").replace("]", "").trim();
        // Both wrappers are destroyed only after the text is built, since formatting reads from
        // the decoded wrapper.
        cruxDecoder.destroy();
        cruxBoltRadarCfg.destroy();
        return replaceTrueFalseWithTickCross(retVal);
    }

    private static String getStr_PMS_CFG(Object value) {
        // Decodes into a new config object and prints its toString without the class-name prefix;
        // unlike most helpers, the result skips the tick and cross replacement.
        CruxBoltPmsCfg cfg = new CruxBoltPmsCfg(0xFF);
        cfg.decode((byte[]) value);
        return cfg.toString().replace("CruxBoltPmsCfg ", "");
    }

    /**
     * Decodes the seven mute flags from bits 0 to 6 of the int; the leading space is trimmed
     * before ticks and crosses are applied.
     */
    private static String getStr_MUTE_MASK(int value) {
        String s = " alerts=" + Decode.bit(value, 0);
        s += " phoneNotifs=" + Decode.bit(value, 1);
        s += " customAlerts=" + Decode.bit(value, 2);
        s += " routes=" + Decode.bit(value, 3);
        s += " climbs=" + Decode.bit(value, 4);
        s += " segments=" + Decode.bit(value, 5);
        s += " plans=" + Decode.bit(value, 6);
        return replaceTrueFalseWithTickCross(s.trim());
    }

    /**
     * Lists the types from a decoded type list, each followed by ", " including the last one; an
     * empty list yields an empty string.
     */
    private static String getStr_CLM_CFG(Object value) {
        final byte[] bytes = (byte[]) value;
        final CruxDecoder cruxDecoder = CruxDecoder.createWrapperFromClonedBuffer(bytes, bytes.length);
        final CruxClmTypeList clmTypes = CruxClmTypeList.createWrapperFromDecoder(cruxDecoder.getBorrowedInstance());
        StringBuilder retVal = new StringBuilder();

        final int clmListLength = clmTypes.getLength();
        for (int i = 0; i < clmListLength; i++) {
            retVal.append(CruxClmType.toString(clmTypes.getClmTypeAtIndex(i))).append(", ");
        }
        // The decoder and list wrappers are destroyed only after the loop, which reads from the
        // list.
        cruxDecoder.destroy();
        clmTypes.destroy();
        return retVal.toString();
    }

    /**
     * Same decode-and-strip pattern as getStr_PMS_CFG, applied to the work/rest config.
     */
    private static String getStr_WORK_REST_CFG(Object value) {
        CruxWorkoutWorkRestCfg cfg = new CruxWorkoutWorkRestCfg(0xFF);
        cfg.decode((byte[]) value);
        return cfg.toString().replace("CruxWorkoutWorkRestCfg ", "");
    }

    private static String getStr_CLIMB_CFG(Object value) {
        // The opening bracket is escaped as \\[ because in a regex it would start a character
        // class.
        String retVal = CruxToString.cruxBoltClimbCfg(StdCfgUtils.decodeCruxBoltClimbCfg((byte[]) value)).replaceAll("CruxBoltClimbCfg ", "")
                .replaceAll("\\[", "").replaceAll("]", "");
        return replaceTrueFalseWithTickCross(retVal).trim();
    }
}
