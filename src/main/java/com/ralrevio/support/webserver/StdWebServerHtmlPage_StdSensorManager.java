/*
 * Renders a debug HTML page listing every sensor from StdSensorManager with its name, connection
 * state, two display names and device info. Each row links back to this page with the action
 * "ShowDetails" and that sensor's id. When such a request names a sensor that exists, a details
 * section follows the list with its connection params, sensor connections and remote sensors, plus
 * a feature table when StdSensorElemnt.cast accepts it. The page ends with the table of requested
 * ANT channels whichever action arrived. All output goes through the inherited page helpers, so
 * resetHtml must come first and getHtmlResponse last.
 */
package com.ralrevio.support.webserver;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelCfg;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntDeviceState;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.crux.crux_fit_sdk.FitManufacturerUtils;
import com.ralrevio.cruxjni.crux.codecs.CruxAntNetworkType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorElemnt;
import com.ralrevio.support.stdsensors.StdSensorManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.Collection;

/**
 * WebServer StdSensorManager
 */
public class StdWebServerHtmlPage_StdSensorManager extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_StdSensorManager";

    /**
     * Needed to resolve remote sensor display names and product type names in the details section.
     */
    private final Context mContext;

    public StdWebServerHtmlPage_StdSensorManager(Context context) {
        super("Sensors", "StdSensorManager");
        mContext = context;
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        // Must run before any start/add call so the page is built from an empty buffer rather than
        // appended to earlier output.
        resetHtml();

        startTable("CpName", "State", "DisplayName (adv)", "DisplayName (PT)", "DeviceInfo", "Details");

        // Stays null unless the action is ShowDetails and Convert.toInt yields a value; null means
        // the details section is skipped and only the list and ANT channels are shown.
        Integer sensorId = null;

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        // Only ShowDetails is handled; every other action id just renders the sensor list.
        switch (actionId) {
            case "ShowDetails":
                String sensorIdStr = getParam(session, "sensorId");
                sensorId = Convert.toInt(sensorIdStr);
                break;
        }

        StdSensorManager ssm = StdSensorManager.get();
        Collection<StdSensor> sensors = ssm.getSensors();

        for (StdSensor sensor : sensors) {
            startTableRow();
            addTableCellToRow(sensor.getName());
            addTableCellToRow(sensor.getConnectionState());
            // The integer selects which display name is produced; the column headers label 0 as
            // the advertised name and 1 as the product-type name.
            addTableCellToRow(sensor.getDisplayName(0, true));
            addTableCellToRow(sensor.getDisplayName(1, true));
            addTableCellToRow(getDeviceInfoStr(sensor));
            // The link re-requests this page with actionId ShowDetails and the id as a string,
            // which the switch above parses back into sensorId.
            addTableCellToRow_ActionLinkWithParams("Details", "ShowDetails", "sensorId", "" + sensor.getSensorId());
            endTableRow();
        }

        endTable();

        StdSensor sensor = null;

        // The lookup happens after the full list is rendered, so an id that no longer matches a
        // sensor just leaves the details out while the list still appears.
        if (sensorId != null) {
            sensor = ssm.getSensor(sensorId);
        }

        if (sensor != null) {
            addH1("Details for " + sensor.getName());

            addH2("Connection Params");
            startTable("Name", "ANT ID", "NW", "PT", "ST");
            for (ConnectionParams connectionParams : sensor.getConnectionParamsSet().getConnectionParams()) {
                startTableRow();
                addTableCellToRow(connectionParams.getName());
                addTableCellToRow(connectionParams.getAntId());
                addTableCellToRow(connectionParams.getNetworkType());
                addTableCellToRow(connectionParams.getProductType());
                addTableCellToRow(connectionParams.getSensorType());
                endTableRow();
            }
            endTable();

            addH2("Sensor Connections");
            startTable("Name", "State", "NW", "PT");
            for (SensorConnection sensorConnection : sensor.getSensorConnections()) {
                startTableRow();
                addTableCellToRow(sensorConnection.getDeviceName());
                addTableCellToRow(sensorConnection.getConnectionState());
                addTableCellToRow(sensorConnection.getNetworkType());
                addTableCellToRow(sensorConnection.getProductType());
                endTableRow();
            }
            endTable();

            addH2("Remote Sensors");
            Collection<StdRemoteSensor> remoteSensors = sensor.getRemoteOnlySensors(true);

            startTable("Name", "State", "PT", "FW", "SN");
            for (StdRemoteSensor remoteSensor : remoteSensors) {
                startTableRow();
                addTableCellToRow(remoteSensor.getDisplayName(mContext));
                addTableCellToRow(remoteSensor.getConnectionState());
                addTableCellToRow(ProductTypeResources.getName(mContext, remoteSensor.getProductType()));
                addTableCellToRow(remoteSensor.getFirmwareVersion());
                addTableCellToRow(remoteSensor.getSerialNumber());
                endTableRow();
            }
            endTable();

            // cast yields null for sensors that are not elements, and only those skip the Features
            // section.
            StdSensorElemnt element = StdSensorElemnt.cast(sensor);

            if (element != null) {
                addH2("Features");

                addHtml("Type: " + CruxBoltType.toString(element.getCruxBoltType()));
                addNewLine();
                addHtml("Version: " + element.getVersionCode(0));
                addNewLine();

                startTable("Feature", "Supported");

                // The number of features isn't known up front, so stop after 10 unknown feature ids
                int unknownCount = 0;
                // The counter is never reset by known ordinals, so unknown ids count toward the
                // limit wherever they fall: with known ordinals 0–4 and unknown 5 onward, ordinals
                // 5–14 are counted and the loop exits after ordinal 14.
                for (int ordinal = 0; unknownCount < 10; ordinal++) {
                    String featureStr = CruxBoltFeature.toString(ordinal);
                    if (featureStr.startsWith("UNKNOWN")) {
                        ++unknownCount;
                    } else {
                        startTableRow();
                        addTableCellToRow(featureStr);
                        addTableCellToRow(element.isSupported(ordinal));
                        endTableRow();
                    }
                }
                endTable();
            }
        }

        addAntChannels();

        return getHtmlResponse();
    }

    /**
     * Adds one row per entry of AntChannelCfg.sRequestedChannels, turning sensor type, device
     * state and network type into names through their toString helpers and writing the other
     * settings as they are.
     */
    private void addAntChannels() {
        addH1("ANT Channels");

        startTable("ST", "State", "NW", "DeviceNum", "DeviceType", "Freq", "Period", "Prox", "TransType", "BG", "UseSearchTimeout");

        for (AntChannelCfg antChannelCfg : AntChannelCfg.sRequestedChannels) {
            startTableRow();
            addTableCellToRow(CruxAntSensorTypeUtils.toString(antChannelCfg.getAntSensorType()));
            addTableCellToRow(AntDeviceState.toString(antChannelCfg.getDeviceState()));
            addTableCellToRow(CruxAntNetworkType.toString(antChannelCfg.getAntNetworkType()));
            addTableCellToRow(antChannelCfg.getDeviceNumber());
            addTableCellToRow(antChannelCfg.getDeviceType());
            addTableCellToRow(antChannelCfg.getFrequency());
            addTableCellToRow(antChannelCfg.getMessagePeriod());
            addTableCellToRow(antChannelCfg.getProximity());
            addTableCellToRow(antChannelCfg.getTransmissionType());
            addTableCellToRow(antChannelCfg.isBackground());
            addTableCellToRow(antChannelCfg.isUseSearchTimeout());
            endTableRow();
        }

        endTable();
    }

    /**
     * Walks DeviceInfo.Type.VALUES in order and appends "shortname=value, " for each type the
     * sensor has a non-null value for, with the short name lowercased. A sensor with no device
     * info gives an empty string, and the last entry keeps its trailing ", ".
     */
    private static String getDeviceInfoStr(StdSensor sensor) {
        StringBuilder sb = new StringBuilder();
        for (DeviceInfo.Type type : DeviceInfo.Type.VALUES) {
            String str = sensor.getDeviceInfo(type);
            if (str != null) {
                sb.append(type.getShortString().toLowerCase()).append("=").append(str);

                switch (type) {
                    case MANUFACTURER_NAME:
                        // For the manufacturer name, FitManufacturerUtils.fromString is applied to
                        // the same string and shown in brackets, so a value V becomes
                        // "<short>=V[<fromString(V)>], ".
                        sb.append("[").append(FitManufacturerUtils.fromString(str)).append("]");
                        break;
                }
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
