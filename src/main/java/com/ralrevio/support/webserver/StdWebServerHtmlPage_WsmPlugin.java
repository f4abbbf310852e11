/*
 * Serves an HTML page for composing SensorManagerPlugin calls as JSON and sending them. A request
 * with no recognised action id renders the full page. That page has a table of template buttons, a
 * text area filled from mJson, a submit button, and the text of a temporary resolve.json file
 * shown as the last result. Each ajaxPopulate action replaces mJson with a ready-made call, so the
 * next full render shows that template for editing. Submitting posts the edited text to
 * ajaxSubmitJson, which stores it in mJson and sends it out as a broadcast Intent.
 */
package com.ralrevio.support.webserver;

import android.content.Context;
import android.content.Intent;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnit;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnitType;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertTriggerType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.platform.file.KFile;
import com.ralrevio.kotlin_common.platform.file.KFileManager;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

public class StdWebServerHtmlPage_WsmPlugin extends StdWebServerHtmlPage {
    private static final String TAG = "StdWebServerHtmlPage_WsmPlugin";

    /**
     * Used only to send the broadcast in ajaxSubmitJson.
     */
    private final Context mContext;
    /**
     * State shared across requests. Every populate handler and every successful submit replace it,
     * and the full page reads it to fill the jsonInput text area. It starts as an empty object,
     * which renders as "{}".
     */
    private JSONObject mJson = new JSONObject();

    public StdWebServerHtmlPage_WsmPlugin(Context context) {
        super("WSM", "wsm");

        this.mContext = context;
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        resetHtml();

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        // Action ids must match exactly. Any id without a case falls to the default branch and
        // renders the full page.
        switch (actionId) {
            case "ajaxPopulate_startRouteSync":
                return ajaxPopulate_startRouteSync();
            case "ajaxPopulate_getHttpBtleSyncStatus":
                // Calls that take no arguments share one builder that writes only the "function"
                // key. The string passed is the plugin function name, not the action id.
                return ajaxPopulate_noArgs("getHttpBtleSyncStatus");
            case "ajaxPopulate_getLiveTrackStatus":
                return ajaxPopulate_noArgs("getLiveTrackStatus");
            case "ajaxPopulate_selectRoute":
                return ajaxPopulate_selectRoute();
            case "ajaxPopulate_startPublicRouteSync":
                return ajaxPopulate_noArgs("startPublicRouteSync");
            case "ajaxPopulate_getPublicRoutes":
                return ajaxPopulate_noArgs("getPublicRoutes");
            case "ajaxPopulate_importPublicRoute":
                return ajaxPopulate_importPublicRoute();
            case "ajaxPopulate_importRouteFromWorkout":
                return ajaxPopulate_importRouteFromWorkout();
            case "ajaxPopulate_writeRouteSelToFit":
                return ajaxPopulate_writeRouteSelToFit();
            case "ajaxPopulate_writeRouteDeselToFit":
                return ajaxPopulate_writeRouteDeselToFit();
            case "ajaxPopulate_createWorkoutProfile":
                return ajaxPopulate_createWorkoutProfile();
            case "ajaxPopulate_createWorkoutAlert":
                return ajaxPopulate_createWorkoutAlert();
            case "ajaxPopulate_createSavedLocation":
                return ajaxPopulate_createSavedLocation();
            case "ajaxPopulate_editLocalEntity_route":
                // The argument becomes the entityType in the template: the route button sends
                // "route" and the profile button sends "workout_profile".
                return ajaxPopulate_editLocalEntity("route");
            case "ajaxPopulate_editLocalEntity_profile":
                return ajaxPopulate_editLocalEntity("workout_profile");
            case "ajaxPopulate_addInstantGpsData":
                return ajaxPopulate_addInstantGpsData();
            case "ajaxSubmitJson":
                return ajaxSubmitJson(session);
            default:
                // The second argument of each button is an action id that must match a case above.
                // A button without a matching case just re-renders this page.
                addH4("Select a built-in SensorManagerPlugin call template");
                startTable();

                startTableRow();
                addTableCellToRow("General");
                addTableCellToRow_AjaxButton("getHttpBtleSyncStatus", "ajaxPopulate_getHttpBtleSyncStatus");
                addTableCellToRow_AjaxButton("getLiveTrackStatus", "ajaxPopulate_getLiveTrackStatus");
                endTableRow();

                startTableRow();
                addTableCellToRow("Database");
                addTableCellToRow_AjaxButton("editLocalEntity(route)", "ajaxPopulate_editLocalEntity_route");
                addTableCellToRow_AjaxButton("editLocalEntity(profile)", "ajaxPopulate_editLocalEntity_profile");
                endTableRow();

                startTableRow();
                addTableCellToRow("Routes");
                addTableCellToRow_AjaxButton("startRouteSync", "ajaxPopulate_startRouteSync");
                addTableCellToRow_AjaxButton("startPublicRouteSync", "ajaxPopulate_startPublicRouteSync");
                addTableCellToRow_AjaxButton("selectRoute", "ajaxPopulate_selectRoute");
                addTableCellToRow_AjaxButton("importRouteFromWorkout", "ajaxPopulate_importRouteFromWorkout");
                endTableRow();

                startTableRow();
                addTableCellToRow("Public Routes");
                addTableCellToRow_AjaxButton("getPublicRoutes", "ajaxPopulate_getPublicRoutes");
                addTableCellToRow_AjaxButton("importPublicRoute", "ajaxPopulate_importPublicRoute");
                endTableRow();

                startTableRow();
                addTableCellToRow("PLAYR Routes");
                addTableCellToRow_AjaxButton("writeRouteSelToFit", "ajaxPopulate_writeRouteSelToFit");
                addTableCellToRow_AjaxButton("writeRouteDeselToFit", "ajaxPopulate_writeRouteDeselToFit");
                addTableCellToRow_AjaxButton("addInstantGpsData", "ajaxPopulate_addInstantGpsData");
                endTableRow();

                startTableRow();
                addTableCellToRow("Profiles");
                addTableCellToRow_AjaxButton("createWorkoutProfile", "ajaxPopulate_createWorkoutProfile");
                addTableCellToRow_AjaxButton("createWorkoutAlert", "ajaxPopulate_createWorkoutAlert");
                endTableRow();

                startTableRow();
                addTableCellToRow("SavedLocations");
                addTableCellToRow_AjaxButton("createSavedLocation", "ajaxPopulate_createSavedLocation");
                endTableRow();

                endTable();

                addNewLine(2);
                addH4("Edit your SensorManagerPlugin call");
                addHtml("Ensure you specify the SensorManagerPlugin function using key 'function'");
                addNewLine(2);

                String jsonInput;
                try {
                    // Pretty-prints with two-space indentation so the template is easy to edit. If
                    // serialisation throws, the text area shows "{}" instead.
                    jsonInput = mJson.toString(2);
                } catch (JSONException ignored) {
                    jsonInput = "{}";
                }
                addTextArea("jsonInput", jsonInput, "Enter JSON here");

                addNewLine();
                // Posts the current contents of the jsonInput text area to the ajaxSubmitJson
                // action.
                addAjaxButtonPostValue("Submit", "ajaxSubmitJson", "jsonInput");

                addH4("Last Result");

                String jsonOutput;

                // The last result is read from a temporary file, because the broadcast sent on
                // submit returns nothing to this page. A missing file and a null read both show an
                // empty box.
                KFile kFile = KFileManager.Companion.get().getTmpFile("WFSensorManagerPluginAdbListener", "resolve.json");
                if (kFile != null) {
                    String s = kFile.read();
                    jsonOutput = s == null ? "" : s;
                } else {
                    jsonOutput = "";
                }
                // The file text is shown exactly as read, without the parsing and reindenting
                // applied to the input box.
                addTextArea("jsonOutput", jsonOutput, "Last output JSON here");

                return getHtmlResponse();
        }
    }

    /**
     * Every populate handler follows one pattern. It builds a JsonObject whose "function" key
     * names the plugin call, adds that call's arguments, stores the raw JSONObject in mJson and
     * answers with getAjaxResponse.
     */
    private NanoHTTPD.Response ajaxPopulate_createWorkoutProfile() {
        JsonObject jsonOut = new JsonObject();
        jsonOut.put("function", "createWorkoutProfile");
        JsonObject inWorkoutProfile = new JsonObject();
        jsonOut.put("workoutProfile", inWorkoutProfile.getRaw());
        inWorkoutProfile.put("name", "Profile " + getRandomHex());
        // The type, family and location ids come from the generated enums' getCode values rather
        // than literals, so the template follows whatever codes those enums define.
        inWorkoutProfile.put("workout_type_id", KCruxWorkoutType.BIKING.getCode());
        inWorkoutProfile.put("workout_type_family_id", KCruxWorkoutTypeGroup.BIKING.getCode());
        inWorkoutProfile.put("workout_type_location_id", KCruxWorkoutLocationType.OUTDOOR.getCode());
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_createWorkoutAlert() {
        JsonObject jsonOut = new JsonObject();
        jsonOut.put("function", "createWorkoutAlert");
        jsonOut.put("workoutProfileToken", "todo");
        JsonObject inWorkoutAlert = new JsonObject();
        jsonOut.put("workoutAlert", inWorkoutAlert.getRaw());
        inWorkoutAlert.put("custom_alert_text", "Alert " + getRandomHex());
        inWorkoutAlert.put("trigger_type", KCruxBoltAlertTriggerType.DISTANCE.getCode());
        inWorkoutAlert.put("interval", 1000);
        inWorkoutAlert.put("interval_unit", KCruxBoltAlertIntervalUnit.METRIC.getCode());
        inWorkoutAlert.put("interval_unit_type", KCruxBoltAlertIntervalUnitType.M_YD.getCode());
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_createSavedLocation() {
        JsonObject jsonOut = new JsonObject();
        jsonOut.put("function", "createSavedLocation");
        JsonObject inSavedLocation = new JsonObject();
        jsonOut.put("savedLocation", inSavedLocation.getRaw());
        inSavedLocation.put("name", "Local Bike Shop");
        inSavedLocation.put("address", "123 Road Street");
        inSavedLocation.put("lat", 38.65);
        inSavedLocation.put("lng", 104.55);
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_startRouteSync() {
        JsonObject jsonOut = new JsonObject();
        jsonOut.put("function", "startRouteSync");
        jsonOut.put("full", true);
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_selectRoute() {
        JsonObject jsonOut = new JsonObject();
        jsonOut.put("function", "selectRoute");
        jsonOut.put("token", "todo");
        jsonOut.put("reverse", false);
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_importPublicRoute() {
        JsonObject jsonOut = new JsonObject();
        jsonOut.put("function", "importPublicRoute");
        jsonOut.put("routeClId", 99);
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_importRouteFromWorkout() {
        JsonObject jsonOut = new JsonObject();
        jsonOut.put("function", "importRouteFromWorkout");
        jsonOut.put("summaryClId", 99);
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    /**
     * Shared by four actions: getHttpBtleSyncStatus, getLiveTrackStatus, startPublicRouteSync and
     * getPublicRoutes.
     */
    private NanoHTTPD.Response ajaxPopulate_noArgs(String functionName) {
        JsonObject jsonOut = new JsonObject();
        jsonOut.put("function", functionName);
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_writeRouteSelToFit() {
        JsonObject jsonOut = new JsonObject();
        // The plugin function name here is writeRouteSelectionToFit, which differs from the action
        // id and button label writeRouteSelToFit.
        jsonOut.put("function", "writeRouteSelectionToFit");
        jsonOut.put("providerType", 0);
        jsonOut.put("providerId", "providerId");
        jsonOut.put("fitnessAppId", 14);
        jsonOut.put("routeClId", 1);
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_writeRouteDeselToFit() {
        JsonObject jsonOut = new JsonObject();
        // As above, the function name writeRouteDeselectionToFit differs from the button's
        // shortened label.
        jsonOut.put("function", "writeRouteDeselectionToFit");
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_editLocalEntity(String entityType) {
        JsonObject jsonOut = new JsonObject();
        jsonOut.put("function", "editLocalEntity");
        jsonOut.put("entityType", entityType);
        // Both entityDbId and token are filled in. The "#comment#" key tells whoever edits the
        // template to keep only one of them before submitting.
        jsonOut.put("entityDbId", 99);
        jsonOut.put("token", "todo");
        JsonObject inEdits = new JsonObject();
        jsonOut.put("edits", inEdits.getRaw());
        jsonOut.put("#comment#", "Set entityDbId or token, not both");
        inEdits.put("name", "todo");
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxPopulate_addInstantGpsData() {
        JsonObject jsonOut = new JsonObject();
        // The function name is workoutAddInstantGpsData, while the button and action id use
        // addInstantGpsData.
        jsonOut.put("function", "workoutAddInstantGpsData");
        jsonOut.put("latitude", -27.597142);
        jsonOut.put("longitude", 153.106412);
        jsonOut.put("elevation", 100);
        jsonOut.put("horizontalAccuracy", 110);
        jsonOut.put("heading", 30);
        mJson = jsonOut.getRaw();
        return getAjaxResponse();
    }

    private NanoHTTPD.Response ajaxSubmitJson(NanoHTTPD.IHTTPSession session) {
        String postData = getPostData(session);
        // A missing body and unparseable JSON both answer "bad json" and leave mJson unchanged.
        // The page then keeps showing the previous template.
        if (postData == null) {
            return getAjaxResponse("bad json");
        }

        try {
            // Parsing here only validates the text and keeps it for redisplay. The broadcast
            // carries the original posted string, not a re-serialised mJson. No check is made that
            // a "function" key is present.
            mJson = new JSONObject(postData);
        } catch (JSONException e) {
            return getAjaxResponse("bad json");
        }

        Intent intent = new Intent("com.ralrevio.wsm.capacitor.SensorManagerPlugin.CALL");
        intent.putExtra("json", postData);
        // sendBroadcast returns no result, so the ajax response only confirms that the Intent was
        // sent and carries nothing from any receiver.
        mContext.sendBroadcast(intent);

        return getAjaxResponse();
    }
}
