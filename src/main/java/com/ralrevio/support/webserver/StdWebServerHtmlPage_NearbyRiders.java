/*
 * Shows the nearby riders held by the live-track manager and offers one action that mocks 20 of
 * them. onWebRequest checks the action id: AjaxMock20 returns the manager's mock result as the
 * Ajax message, and any other id renders the list through addRiders.
 */
package com.ralrevio.support.webserver;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.cloud.CloudLiveTrackRider;
import com.ralrevio.support.livetrack.StdLiveTrackNearbyRiderManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;

/**
 * This Html page lists the nearby riders.
 */
public class StdWebServerHtmlPage_NearbyRiders extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_NearbyRiders";

    private final Context mContext;

    public StdWebServerHtmlPage_NearbyRiders(Context context) {
        super("DB:NearbyRiders", "NearbyRiders");
        mContext = context;
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        resetHtml();

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" +  actionId);

        switch (actionId) {
            case "AjaxMock20":
                // Uses get() rather than opt(), so this path does not go through the
                // missing-manager check that addRiders makes.
                return getAjaxResponse(StdLiveTrackNearbyRiderManager.get().mockRiders(20));
            default:
                addRiders();
                return getHtmlResponse();
        }
    }

    private void addRiders() {
        addH2("Nearby Riders");

        // opt() can return null, and the page then shows a note instead of the count, button and
        // table.
        StdLiveTrackNearbyRiderManager mgr = StdLiveTrackNearbyRiderManager.opt();
        if (mgr == null) {
            Log.e(TAG, "addRiders no StdLiveTrackNearbyRiderManager");
            addHtml("The app does not have a StdLiveTrackNearbyRiderManager");
        } else {
            List<CloudLiveTrackRider> nearbyRiders = mgr.getNearbyRiders();
            Log.v(TAG, "addRiders", nearbyRiders.size(), "riders");
            // The count line and the mock button appear above the table even when the list is
            // empty.
            addHtml(nearbyRiders.size() + " riders");
            addNewLine();
            addAjaxButton("Mock 20 riders", "AjaxMock20");

            startTable("Display", "First", "Last", "Map", "Local ID", "Cloud ID");

            for (CloudLiveTrackRider rider : nearbyRiders) {
                startTableRow();
                addTableCellToRow(rider.getDisplayName());
                addTableCellToRow(rider.getFirstName());
                addTableCellToRow(rider.getLastName());
                // Latitude and longitude share one map cell, so each row has six cells to match
                // the six headers.
                addTableCellToRow_MapLocation(rider.getLatDeg(), rider.getLonDeg());
                addTableCellToRow(rider.getLocalRiderId());
                addTableCellToRow(rider.getCloudRiderId());
                endTableRow();
            }

            endTable();
        }
    }

}
