/*
 * Serves a debug page that lists the biking profile records in the local database and handles the
 * Ajax actions posted by its buttons. onWebRequest reads the action id from the session.
 * Recognised ids go to a handler that returns a short Ajax reply, and any other id builds the full
 * HTML listing. The listing loads the records and sorts them by the sortBy and sortMode
 * parameters. It then shows a CRC of their update times and writes one row per record, whose
 * buttons send that record's dbId back. The delete and touch handlers use
 * getBikingProfileFromParams to look the record up again by that dbId.
 */
package com.ralrevio.support.webserver;

import android.content.Intent;

import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutLocationType;
import com.ralrevio.support.cloud.CloudBikingProfileDao;
import com.ralrevio.support.cloud.StdCloudBikingProfileSyncManager;
import com.ralrevio.support.database.StdDatabaseManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StdWebServerHtmlPage_BikingProfiles extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_BikingProfiles";

    public StdWebServerHtmlPage_BikingProfiles() {
        super("DB:BikingProfiles", "BikingProfiles");
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        // Runs first on every request, Ajax ones included, before any page content is added.
        resetHtml();

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        // Any action id not matched below falls to the default branch and renders the full listing
        // page.
        switch (actionId) {
            case "AjaxDelBikingProfileSoft":
                return ajaxDelBikingProfile(session, false);

            case "AjaxDelBikingProfileHard":
                return ajaxDelBikingProfile(session, true);

            case "AjaxTouchBikingProfile":
                return ajaxTouchBikingProfile(session);

            case "AjaxSyncBikingProfilesHttpAll":
                return ajaxSyncBikingProfilesHttp(true);

            case "AjaxSyncBikingProfilesHttp":
                return ajaxSyncBikingProfilesHttp(false);

            case "AjaxSyncBikingProfilesBtleAll":
                return ajaxSyncBikingProfilesBtle(true);

            case "AjaxSyncBikingProfilesBtle":
                return ajaxSyncBikingProfilesBtle(false);

            default:
                addBikingProfiles(session);
                return getHtmlResponse();
        }
    }

    /**
     * Builds the whole listing: two pairs of sync buttons, the sorted record table, and a CRC line
     * between them.
     */
    private void addBikingProfiles(NanoHTTPD.IHTTPSession session) {
        final String sortBy = getParam(session, "sortBy");
        final String sortMode = getParam(session, "sortMode");
        // An empty sortMode counts as ascending, and so does "asc"; any other value, such as
        // "desc", sorts descending.
        final boolean asc = sortMode.isEmpty() || sortMode.equals("asc");

        addH4("HTTP Sync");
        addAjaxButton("Sync", "AjaxSyncBikingProfilesHttp");
        addAjaxButton("Sync All", "AjaxSyncBikingProfilesHttpAll");
        addNewLine();

        addH4("BTLE Sync");
        addAjaxButton("Sync", "AjaxSyncBikingProfilesBtle");
        addAjaxButton("Sync All", "AjaxSyncBikingProfilesBtleAll");
        addNewLine();

        // The result is sorted in place below, so the returned list must be modifiable for
        // Collections.sort.
        final List<CloudBikingProfileDao> bikingProfiles = StdDatabaseManager.db().query(CloudBikingProfileDao.class, null);
        Log.v(TAG, "addBikingProfiles", bikingProfiles.size(), "bikingProfiles");

        // The four power columns and ScopeLocationType keep the query order unchanged. Any sortBy
        // not listed, an empty one included, sorts by ObjClId.
        switch (sortBy) {
            case "UserClId":
                Collections.sort(bikingProfiles, new Comparator<CloudBikingProfileDao>() {
                    @Override
                    public int compare(CloudBikingProfileDao a, CloudBikingProfileDao b) {
                        return asc ? Integer.compare(a.getUserClIdInt(), b.getUserClIdInt()) : Integer.compare(b.getUserClIdInt(), a.getUserClIdInt());
                    }
                });
                break;

            case "4dpPower5s":
                break;

            case "4dpPower1m":
                break;

            case "4dpPower5m":
                break;

            case "4dpPower20m":
                break;

            case "ScopeLocationType":
                break;

            case "UpdateTime":
                Collections.sort(bikingProfiles, new Comparator<CloudBikingProfileDao>() {
                    @Override
                    public int compare(CloudBikingProfileDao a, CloudBikingProfileDao b) {
                        return asc ? Long.compare(a.getUpdateTimeMs(), b.getUpdateTimeMs())
                                : Long.compare(b.getUpdateTimeMs(), a.getUpdateTimeMs());
                    }
                });
                break;

            // Exists and Del both sort on isDeleted. Boolean.compare orders false before true, so
            // ascending puts live records first and soft-deleted ones last.
            case "Exists":
            case "Del":
                Collections.sort(bikingProfiles, new Comparator<CloudBikingProfileDao>() {
                    @Override
                    public int compare(CloudBikingProfileDao a, CloudBikingProfileDao b) {
                        return asc ? Boolean.compare(a.isDeleted(), b.isDeleted())
                                : Boolean.compare(b.isDeleted(), a.isDeleted());
                    }
                });
                break;

            case "ObjClId":
            default:
                Collections.sort(bikingProfiles, new Comparator<CloudBikingProfileDao>() {
                    @Override
                    public int compare(CloudBikingProfileDao a, CloudBikingProfileDao b) {
                        return asc ? Integer.compare(a.getClIdInt(), b.getClIdInt()) : Integer.compare(b.getClIdInt(), a.getClIdInt());
                    }
                });
                break;
        }

        addH4("BikingProfiles");

        {
            // The CRC is fed each record's update time as whole seconds in decimal text, for
            // example 1700000000123 ms becomes "1700000000". Records are fed in display order, so
            // the same data sorted another way gives a different CRC.
            final Crc16 crc16 = new Crc16();

            for (CloudBikingProfileDao bikingProfile : bikingProfiles) {
                final String updateTimeSeconds = "" + (bikingProfile.getUpdateTimeMs() / 1000);
                crc16.add(updateTimeSeconds.getBytes());
            }

            addH4("UpdateTime CRC: " + crc16.finish());
        }

        // Receives the inverse of the current direction together with the column names, which
        // match the sortBy keys handled above.
        startTableWithSortV2("Sort", !asc, "UserClId", "ObjClId", "4dpPower5s", "4dpPower1m", "4dpPower5m", "4dpPower20m", "ScopeLocationType", "UpdateTime", "Exists",
                "More");

        for (CloudBikingProfileDao bikingProfile : bikingProfiles) {
            final int dbId = bikingProfile.getDbId();
            final boolean del = bikingProfile.isDeleted();

            // The row is started with the record's deleted flag.
            startTableRow(del);
            {
                addTableCellToRow(bikingProfile.getUserClIdInt());
                addTableCellToRow(bikingProfile.getClIdInt());
                addTableCellToRow(bikingProfile.get4dpPower5s());
                addTableCellToRow(bikingProfile.get4dpPower1m());
                addTableCellToRow(bikingProfile.get4dpPower5m());
                addTableCellToRow(bikingProfile.get4dpPower20m());
                addTableCellToRow(CruxWorkoutLocationType.toString(bikingProfile.getScopeLocationType()));

                addTableCellToRow_TimeMs(bikingProfile.getUpdateTimeMs());
                // The Exists column is the inverse of isDeleted, so soft-deleted rows show false
                // here.
                addTableCellToRow(!del);

                startTableCellInRow();
                {
                    // Each button posts this row's dbId, which getBikingProfileFromParams turns
                    // back into the record.
                    addAjaxButton("Soft", "AjaxDelBikingProfileSoft", "dbId", "" + dbId);
                    addAjaxButton("Hard", "AjaxDelBikingProfileHard", "dbId", "" + dbId);
                    addAjaxButton("Touch", "AjaxTouchBikingProfile", "dbId", "" + dbId);
                }
                endTableCellInRow();
            }
            endTableRow();
        }

        endTable();
    }

    /**
     * A hard delete removes the row through the database manager, so it disappears from the
     * listing. A soft delete only sets the deleted flag and commits, so the row stays with Exists
     * false. A missing record gives an error reply instead.
     */
    private NanoHTTPD.Response ajaxDelBikingProfile(NanoHTTPD.IHTTPSession session, boolean hard) {
        final CloudBikingProfileDao bikingProfile = getBikingProfileFromParams(session);

        if (bikingProfile != null) {
            if (hard) {
                StdDatabaseManager.db().delete(bikingProfile);
            } else {
                bikingProfile.setDeleted(true);
                bikingProfile.commit(-1, TAG);
            }
            return getAjaxResponse(null);
        } else {
            return getAjaxResponse("bikingProfile not found");
        }
    }

    /**
     * Sync All resets the manager's last sync time before scheduling. Both buttons then call
     * syncSoon with a zero argument and reply at once without waiting for the sync.
     */
    private NanoHTTPD.Response ajaxSyncBikingProfilesHttp(boolean syncAll) {
        StdCloudBikingProfileSyncManager syncManager = StdCloudBikingProfileSyncManager.get();

        if (syncAll) {
            syncManager.resetLastSyncTimeMs();
        }
        syncManager.syncSoon(TAG, 0);
        return getAjaxResponse(null);
    }

    private NanoHTTPD.Response ajaxSyncBikingProfilesBtle(boolean syncAll) {
        // BTLE sync is requested by broadcasting this intent through the web server manager.
        // syncAll is sent as an int extra, 1 or 0, not as a boolean.
        Intent intent = new Intent("com.ralrevio.boltcompanion.service.BCSensorManager.SYNC_BIKING_PROFILES");
        intent.putExtra("syncAll", syncAll ? 1 : 0);

        StdWebServerManager.get().sendGlobalIntent(intent);
        return getAjaxResponse(null);
    }

    /**
     * Touch commits the record again without changing any field.
     */
    private NanoHTTPD.Response ajaxTouchBikingProfile(NanoHTTPD.IHTTPSession session) {
        final CloudBikingProfileDao bikingProfile = getBikingProfileFromParams(session);

        if (bikingProfile != null) {
            bikingProfile.commit(-1, TAG);
            return getAjaxResponse(null);
        } else {
            return getAjaxResponse("bikingProfile not found");
        }
    }

    /**
     * Returns null when dbId is missing, when Convert.toInt yields null, or when no row has that
     * id. Each of these logs the raw parameter string.
     */
    private CloudBikingProfileDao getBikingProfileFromParams(NanoHTTPD.IHTTPSession session) {
        CloudBikingProfileDao bikingProfile = null;
        String strDbId = getParam(session, "dbId");
        Integer dbId = Convert.toInt(strDbId);

        if (dbId != null) {
            bikingProfile = CloudBikingProfileDao.queryDbId(dbId);
        }

        if (bikingProfile == null) {
            Log.e(TAG, "getBikingProfileFromParams no bikingProfile dbId=", strDbId);
        }

        return bikingProfile;
    }
}
