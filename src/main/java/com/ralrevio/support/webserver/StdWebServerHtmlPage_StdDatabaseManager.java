/*
 * Serves a debug web page that lists POI and power zone config records from the local database.
 * Each row has links that toggle the soft-deleted flag, delete the row, re-commit it, or load it
 * into a form for editing; buttons broadcast sync intents. onWebRequest resets the page, adds the
 * link bar, then dispatches on the action id. Every handler finishes by re-rendering its section
 * through addPoi or addPowerZoneCfgs, and the HTML built up that way is returned. Handlers find
 * records by the "token" parameter that each row's links carry.
 */
package com.ralrevio.support.webserver;

import android.content.Intent;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudPoiDao;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StdWebServerHtmlPage_StdDatabaseManager extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_StdDatabaseManager";

    public StdWebServerHtmlPage_StdDatabaseManager() {
        super("DB", "StdDatabaseManager");
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String url, NanoHTTPD.IHTTPSession session) {
        // Runs before any add call so this request's output is built from the reset state rather
        // than added to earlier output.
        resetHtml();
        // Arguments are label/action-id pairs; "Segments" has no case in the switch below, so
        // choosing it renders only this link bar.
        addActionLinkBar("POI", "POI", "Segments", "Segments", "Power Zone Cfgs", "PowerZoneCfg");

        final String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        switch (actionId) {
            case "PowerZoneCfg":
                addPowerZoneCfgs(null);
                break;

            case "SyncPowerZoneCfgBtle":
            case "SyncAllPowerZoneCfgBtle":
                // Both ids share one handler, and the flag is true only for the "All" variant,
                // e.g. "SyncAllPowerZoneCfgBtle" gives true.
                onSyncPowerZoneCfgBtleRequested(actionId.equals("SyncAllPowerZoneCfgBtle"));
                break;
            case "CreateEditPowerZoneCfg":
                onCreateEditPowerZoneCfgRequested(session);
                break;

            case "TouchPowerZoneCfg":
                onTouchPowerZoneCfgRequested(session);
                break;
            case "EditPowerZoneCfg":
                onEditPowerZoneCfgRequested(session);
                break;
            case "SoftDelPowerZoneCfg":
                onSoftDelPowerZoneCfgRequested(session);
                break;
            case "HardDelPowerZoneCfg":
                onHardDelPowerZoneCfgRequested(session);
                break;

            case "POI":
                addPoi(null);
                break;

            case "SyncPoiBtle":
            case "SyncAllPoiBtle":
                onSyncPoiBtleRequested(actionId.equals("SyncAllPoiBtle"));
                break;
            case "NewPoi":
                onNewPoiRequested(session);
                break;
            case "TouchPoi":
                onTouchPoiRequested(session);
                break;
            case "EditPoi":
                onEditPoiRequested(session);
                break;
            case "SoftDelPoi":
                onSoftDelPoiRequested(session);
                break;
            case "HardDelPoi":
                onHardDelPoiRequested(session);
                break;

            // Unknown or absent action ids fall through here and produce a page with only the link
            // bar.
            default:
                break;
        }

        return getHtmlResponse();
    }

    // POI
    // /////////////////////////////////////////////////////////////////////////////////////////////

    private void addPoi(CloudPoiDao editParams) {
        addH2("POI");
        addActionButton("Sync", "SyncPoiBtle");
        addActionButton("Sync All", "SyncAllPoiBtle");

        List<CloudPoiDao> poiDaos = CloudPoiDao.queryUpdatedAfter(0);
        Collections.sort(poiDaos, new Comparator<CloudPoiDao>() {
            @Override
            public int compare(CloudPoiDao dao1, CloudPoiDao dao2) {
                return dao1.getName().toLowerCase().compareTo(dao2.getName().toLowerCase());
            }
        });

        startTable("Type", "Name", "Address", "Map", "Deleted", "Token", "Soft", "Hard", "Edit", "Touch");

        for (CloudPoiDao poiDao : poiDaos) {
            final String poiToken = poiDao.getPoiToken();

            startTableRow();

            final double latDeg = poiDao.getLatDeg();
            final double lonDeg = poiDao.getLonDeg();

            addTableCellToRow(CruxBoltPoi.CruxBoltPoiType.toString(poiDao.getPoiType()));
            addTableCellToRow(poiDao.getName());
            addTableCellToRow(poiDao.getAddress());
            addTableCellToRow_MapLocation(latDeg, lonDeg);
            addTableCellToRow(poiDao.isDeleted());
            addTableCellToRow(poiToken);
            // Each link carries the row's token as the "token" parameter, which the matching
            // handler reads back with getParam.
            addTableCellToRow_ActionLinkWithParams("Soft", "SoftDelPoi", "token", poiToken);
            addTableCellToRow_ActionLinkWithParams("Hard", "HardDelPoi", "token", poiToken);
            addTableCellToRow_ActionLinkWithParams("Edit", "EditPoi", "token", poiToken);
            addTableCellToRow_ActionLinkWithParams("Touch", "TouchPoi", "token", poiToken);

            endTableRow();
        }

        endTable();

        addH2("Create/Edit POI");

        // Submitting this form runs the "NewPoi" action, which updates the record when the token
        // matches and otherwise creates one.
        startForm("NewPoi");

        addFormTextBox("token", "Token", editParams != null ? editParams.getPoiToken() : "");
        addFormTextBox("name", "Name", editParams != null ? editParams.getName() : "");
        addFormTextBox("address", "Address", editParams != null ? editParams.getAddress("") : "");

        endForm("Create/Edit POI");
    }

    /**
     * Puts the flag in the intent as an int, 1 for all or 0 otherwise, broadcasts it, and
     * re-renders the table straight away without waiting for any sync result.
     */
    private void onSyncPoiBtleRequested(boolean syncAll) {
        Intent sync = new Intent("com.ralrevio.boltcompanion.service.BCSensorManager.SYNC_POI");
        sync.putExtra("syncAll", syncAll ? 1 : 0);

        StdWebServerManager.get().sendGlobalIntent(sync);

        addPoi(null);
    }

    /**
     * Looks up by the submitted token; on a match it updates only the name and address. With no
     * match it builds a new record from name and address, so the typed token is used only for the
     * lookup.
     */
    private void onNewPoiRequested(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");
        final String name = getParam(session, "name");
        final String address = getParam(session, "address");

        CloudPoiDao poiDao = CloudPoiDao.queryForToken(token);

        if (poiDao != null) {
            poiDao.setName(name);
            poiDao.setAddress(address);
        } else {
            poiDao = new CloudPoiDao(0, name, address, 0, 0);
        }

        poiDao.commit(-1, TAG);

        addPoi(null);
    }

    /**
     * Commits the record without changing any field; an unknown token leaves the database
     * untouched.
     */
    private void onTouchPoiRequested(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");

        CloudPoiDao poiDao = CloudPoiDao.queryForToken(token);

        if (poiDao != null) {
            final long now = -1;
            poiDao.commit(now, TAG);
        }

        addPoi(null);
    }

    /**
     * When no record matches the token, the lookup gives null and addPoi shows an empty form.
     */
    private void onEditPoiRequested(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");
        addPoi(CloudPoiDao.queryForToken(token));
    }

    private void onSoftDelPoiRequested(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");

        CloudPoiDao poiDao = CloudPoiDao.queryForToken(token);

        if (poiDao != null) {
            // Toggles the flag, so the same "Soft" link both marks a record deleted and restores
            // it.
            poiDao.setDeleted(!poiDao.isDeleted());

            final long now = -1;
            poiDao.commit(now, TAG);
        }

        addPoi(null);
    }

    private void onHardDelPoiRequested(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");

        CloudPoiDao poiDao = CloudPoiDao.queryForToken(token);

        if (poiDao != null) {
            // Removes the row from the database outright, unlike the soft delete, which keeps it
            // with a flag set.
            StdDatabaseManager.db().delete(poiDao);
        }

        addPoi(null);
    }

    // PowerZoneCfg
    // /////////////////////////////////////////////////////////////////////////////////////////////

    private void addPowerZoneCfgs(CloudPowerZoneCfgDao editParams) {
        addH2("Power Zone Cfg");
        addActionButton("Sync", "SyncPowerZoneCfgBtle");
        addActionButton("Sync All", "SyncAllPowerZoneCfgBtle");

        final StdDatabase db = StdDatabaseManager.db();

        List<CloudPowerZoneCfgDao> powerZoneCfgDaos = db.query(CloudPowerZoneCfgDao.class, null);
        Collections.sort(powerZoneCfgDaos, new Comparator<CloudPowerZoneCfgDao>() {
            @Override
            public int compare(CloudPowerZoneCfgDao dao1, CloudPowerZoneCfgDao dao2) {
                return dao1.getToken().toLowerCase().compareTo(dao2.getToken().toLowerCase());
            }
        });

        startTable("User", "Scope", "FtpOrCP", "Zones", "LastUpdated", "Deleted", "Token", "Soft", "Hard", "Edit", "Touch");

        for (CloudPowerZoneCfgDao powerZoneCfgDao : powerZoneCfgDaos) {
            final String token = powerZoneCfgDao.getToken();

            startTableRow();

            addTableCellToRow(powerZoneCfgDao.getUserClIdInt());
            addTableCellToRow(getScopeStr(powerZoneCfgDao.getWorkoutTypeFamily(), powerZoneCfgDao.getWorkoutTypeLocation(), powerZoneCfgDao.getWorkoutType()));
            addTableCellToRow(powerZoneCfgDao.getFtpOrCp());

            // Zone ceilings are 1-based
            String zones = "";
            // Worked example: a zone count of 3 with ceilings 150, 200 and 250 reads indexes 1 to
            // 3 and yields "150,200,250," with a trailing comma.
            for (int vi = 0, zc = powerZoneCfgDao.getZoneCount(); vi < zc; vi++) {
                zones += powerZoneCfgDao.getCeilingW(vi + 1) + ",";
            }
            addTableCellToRow(zones);

            addTableCellToRow_TimeMs(powerZoneCfgDao.getUpdateTimeMs());
            addTableCellToRow(powerZoneCfgDao.isDeleted());
            addTableCellToRow(token);
            addTableCellToRow_ActionLinkWithParams("Soft", "SoftDelPowerZoneCfg", "token", token);
            addTableCellToRow_ActionLinkWithParams("Hard", "HardDelPowerZoneCfg", "token", token);
            addTableCellToRow_ActionLinkWithParams("Edit", "EditPowerZoneCfg", "token", token);
            addTableCellToRow_ActionLinkWithParams("Touch", "TouchPowerZoneCfg", "token", token);
            endTableRow();
        }

        endTable();

        addH2("Create/Edit Power Zone Cfg");

        startForm("CreateEditPowerZoneCfg");

        addFormTextBox("token", "Token", editParams != null ? editParams.getToken() : "");

        // Uses the same comma format as the table so an edit can be resubmitted as is. Java's
        // split drops the trailing empty entry, so "150,200,250," parses back to three zones.
        String zonesComma = "";
        if (editParams != null) {
            for (int vi = 0, zc = editParams.getZoneCount(); vi < zc; vi++) {
                zonesComma += editParams.getCeilingW(vi + 1) + ",";
            }
        }
        addFormTextBox("zonesComma", "Zones (comma-delimited)", zonesComma);

        // The workout type combo is not prefilled from editParams.
        addFormComboWorkoutTypeGroup("workoutTypeGroup");
        addFormTextBox("ftpOrCP", "FtpOrCP", editParams != null ? String.valueOf(editParams.getFtpOrCp()) : "");

        endForm("Create/Edit Power Zone Cfg");
    }

    private void onSyncPowerZoneCfgBtleRequested(boolean syncAll) {
        Intent sync = new Intent("com.ralrevio.boltcompanion.service.BCSensorManager.SYNC_POWER_ZONE_CFGS");
        sync.putExtra("syncAll", syncAll ? 1 : 0);

        StdWebServerManager.get().sendGlobalIntent(sync);

        addPowerZoneCfgs(null);
    }

    /**
     * Needs a current CloudId both for the lookup and to set the user on a new record; without one
     * it logs and only re-renders.
     */
    private void onCreateEditPowerZoneCfgRequested(NanoHTTPD.IHTTPSession session) {
        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.e(TAG, "onCreateEditPowerZoneCfgRequested no cloudId");
            addPowerZoneCfgs(null);
            return;
        }

        final String token = getParam(session, "token");
        final String zonesComma = getParam(session, "zonesComma");
        final String ftpOrCP = getParam(session, "ftpOrCP");
        final String workoutTypeGroup = getParam(session, "workoutTypeGroup");

        // Token, zones and FTP/CP are required; workoutTypeGroup may be empty and is then simply
        // not applied.
        if (token.isEmpty() || zonesComma.isEmpty() || ftpOrCP.isEmpty()) {
            Log.e(TAG, "onCreateEditPowerZoneCfgRequested bad args");
            addPowerZoneCfgs(null);
            return;
        }

        Log.v(TAG, "onCreateEditPowerZoneCfgRequested token", token);
        Log.v(TAG, "onCreateEditPowerZoneCfgRequested zonesComma", zonesComma);
        Log.v(TAG, "onCreateEditPowerZoneCfgRequested ftpOrCp", ftpOrCP);
        Log.v(TAG, "onCreateEditPowerZoneCfgRequested workoutTypeGroup", workoutTypeGroup);

        // This lookup is scoped to the current CloudId; a new record gets the submitted token and
        // the current user's id.
        CloudPowerZoneCfgDao dao = CloudPowerZoneCfgDao.queryForToken(cloudId, token);

        if (dao == null) {
            dao = new CloudPowerZoneCfgDao();
            dao.setToken(token);
            dao.setUserClId(cloudId.getUserClIdInt());
        }

        Integer ceilingW;
        final List<Integer> ceilings = new ArrayList<>();
        // Entries for which Convert.toInt gives null are skipped. If one of three entries is
        // skipped, the zone count becomes 2 and the remaining ceilings move to zones 1 and 2.
        for (String zoneStr : zonesComma.split(",")) {
            if ((ceilingW = Convert.toInt(zoneStr)) != null) {
                ceilings.add(ceilingW);
            }
        }

        // The count is set from the parsed list before the ceilings are written at 1-based indexes
        // 1..count.
        dao.setZoneCount(ceilings.size());
        for (int vi = 0; vi < ceilings.size(); vi++) {
            dao.setCeilingW(vi + 1, ceilings.get(vi));
        }

        // A value that does not parse leaves the record's current FTP/CP in place.
        final Integer newFtpOrCp = Convert.toInt(ftpOrCP);
        if (newFtpOrCp != null) {
            dao.setFtpOrCp(newFtpOrCp);
        }

        // The combo value is stored as the workout type family only; location and type are not set
        // here.
        final Integer newWorkoutType = Convert.toInt(workoutTypeGroup);
        if (newWorkoutType != null) {
            dao.setWorkoutTypeFamily(newWorkoutType);
        }

        final long now = -1;
        dao.commit(now, TAG);

        addPowerZoneCfgs(null);
    }

    /**
     * Re-commits the record unchanged; an unknown token is only logged.
     */
    private void onTouchPowerZoneCfgRequested(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");

        CloudPowerZoneCfgDao dao = CloudPowerZoneCfgDao.queryForToken(token);

        if (dao != null) {
            final long now = -1;
            dao.commit(now, TAG);
        } else {
            Log.e(TAG, "onTouchPowerZoneCfgRequested no dao with token", token);
        }

        addPowerZoneCfgs(null);
    }

    /**
     * Prefills the form with the found record; if none is found, it logs and shows an empty form.
     */
    private void onEditPowerZoneCfgRequested(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");

        CloudPowerZoneCfgDao dao = CloudPowerZoneCfgDao.queryForToken(token);

        if (dao != null) {
            addPowerZoneCfgs(dao);
        } else {
            Log.e(TAG, "onEditPowerZoneCfgRequested no dao with token", token);
            addPowerZoneCfgs(null);
        }
    }

    private void onSoftDelPowerZoneCfgRequested(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");

        CloudPowerZoneCfgDao dao = CloudPowerZoneCfgDao.queryForToken(token);

        if (dao != null) {
            // Toggles the flag, so the "Soft" link both deletes and restores.
            dao.setDeleted(!dao.isDeleted());
            final long now = -1;
            dao.commit(now, TAG);
        }

        addPowerZoneCfgs(null);
    }

    private void onHardDelPowerZoneCfgRequested(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");

        CloudPowerZoneCfgDao dao = CloudPowerZoneCfgDao.queryForToken(token);

        if (dao != null) {
            // Removes the row from the database; the soft delete only sets a flag.
            StdDatabaseManager.db().delete(dao);
        }

        addPowerZoneCfgs(null);
    }

}
