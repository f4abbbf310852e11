/*
 * Builds a debug HTML page that lists the power zone config records stored in the local database
 * as a sortable table. Below it, the page can add a second table that compares each record with
 * copies read from connected elements. onWebRequest clears the page buffer, lets the base class
 * handle any pending action, then calls addRows. addRows queries the records, sorts them with
 * mComparator and writes one row per record, then calls addRows_CompareWithElement. Sorting reads
 * mSortBy and mSortAscending from the base class, and every native wrapper created for the
 * comparison is destroyed once its rows are written.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.database.StdDatabaseManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StdWebServerHtmlPage_DbPowerZoneCfgs extends StdWebServerHtmlPage_DbTable {
    private static final String TAG = "StdWebServerHtmlPage_DbPowerZoneCfgs";

    public StdWebServerHtmlPage_DbPowerZoneCfgs() {
        super(3);
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        // Cleared first so that HTML built for an earlier request is not carried into this
        // response.
        resetHtml();

        // A non-null response means the base class has already handled an action, and it is
        // returned in place of the table page.
        NanoHTTPD.Response actionResponse = checkProcessAction(session);
        if (actionResponse != null) {
            return actionResponse;
        }

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        // The only branch is default, so every action id goes on to render the table.
        switch (actionId) {

            default:
                break;
        }

        addRows();

        return getHtmlResponse();
    }

    private void addRows() {
        addTopControlButtons();
        addH2("PowerZoneCfgs");

        List<CloudPowerZoneCfgDao> daos = StdDatabaseManager.db().query(CloudPowerZoneCfgDao.class, null);
        addUpdateTimeCrc(daos);
        // When mSortBy is null the comparator says every pair is equal, and because
        // Collections.sort is stable the query order is kept. The list is sorted in place, so the
        // query must return a mutable list.
        Collections.sort(daos, mComparator);

        // Only the headers whose titles come from Cols change the order, because mComparator
        // matches mSortBy against those strings and treats any other column as equal.
        startTableWithSortV2("Sort", !mSortAscending,
                "Zones",
                "ZoneCount",
                Cols.ClId,
                "Crc",
                "CP",
                "DbId",
                "FitApp",
                "FtpOrCp",
                "Name",
                "OrigType",
                "Token",
                Cols.UpdateTime,
                Cols.UserClId,
                "WT",
                "WTG",
                "WLT",
                "Hash",
                Cols.Exists,
                "isPrimary",
                "DB"
        );

        for (CloudPowerZoneCfgDao dao : daos) {
            String token = dao.getToken();
            if (token == null) continue; // ignore bad db entries

            boolean exists = !dao.isDeleted();
            // Deleted records are shown only when mShowDeleted is set, and they then appear with
            // Exists false.
            if (!mShowDeleted && !exists) continue;

            // Holds the ceilings of zones 1 to count minus 1, with zone 0 left out. For example, a
            // count of 3 with ceilings 150 and 200 gives "|150|200|", and a count of 0 or 1 gives
            // just "|".
            String zones = "|";
            for (int z = 1; z < dao.getZoneCount(); z++) {
                zones += dao.getCeilingW(z) + "|";
            }

            startTableRow();

            addTableCellToRow(zones);
            addTableCellToRow(dao.getZoneCount());
            addTableCellToRow(dao.getClId());
            addTableCellToRow(dao.getCrc().finish());
            addTableCellToRow(dao.getCriticalPower());
            addTableCellToRow(dao.getDbId());
            addTableCellToRow(dao.getFitnessApp());
            addTableCellToRow(dao.getFtpOrCp());
            addTableCellToRow(dao.getName());
            addTableCellToRow(dao.getOriginatorType());
            addTableCellToRow(dao.getToken());
            addTableCellToRow_TimeMs(dao.getUpdateTimeMs());
            addTableCellToRow(dao.getUserClIdInt());
            addTableCellToRow(dao.getWorkoutType());
            addTableCellToRow(dao.getWorkoutTypeFamily());
            addTableCellToRow(dao.getWorkoutTypeLocation());
            addTableCellToRow(dao.hashCode());
            addTableCellToRow(exists);
            addTableCellToRow(dao.isPrimary());

            // The token checked for null above is used here as well, which is why records without
            // one are skipped.
            addTableCellToRow_SoftHardTouch(token);

            endTableRow();
        }

        endTable();

        // This gets the whole sorted list, so records with a null token or a deleted flag, which
        // the first table hid, still appear here.
        addRows_CompareWithElement(daos);
    }

    private void addRows_CompareWithElement(List<CloudPowerZoneCfgDao> daos) {
        List<PairNonNull<String, CruxBoltPrefs>> compareWithElements = getTableForTest();
        // A null list means the compare controls are not shown at all. An empty list shows the
        // controls but no table.
        if (compareWithElements == null) return;
        addCompareWithElemntControls();
        if (compareWithElements.isEmpty()) return;

        startTable("Token",
                "Owner",
                "Zones",
                "ZoneCount",
                "4dpAc",
                "4dpMap",
                "4dpNm",
                "Age",
                "AlgoId",
                "AlgoVersion",
                "ClId",
                "User",
                "FitAppId",
                "FtpOrCp",
                "Name",
                "OrigType",
                "WLT",
                "WT",
                "WTG",
                "Token",
                "UpdateTime",
                "Weight",
                "Exists",
                "Primary"
        );

        // Each record gives one "Local" row, then one row for each element that returns a copy
        // with the same token.
        for (CloudPowerZoneCfgDao dao : daos) {

            CruxBoltPowerZoneCfg local = dao.createCruxBoltPowerZoneCfg();
            String token = local.getToken();

            // Deleted local records are drawn in grey text and the others in black.
            startTableRow(local.isDeleted() ? "#A9A9A9" : "#000000", "#BFBFBF");

            addTableCellToRow(token);
            addTableCellToRow("Local");

            String zones = "|";
            for (int z = 1; z < local.getZoneCount(); z++) {
                zones += local.getCeiling(z) + "|";
            }

            addTableCellToRow(zones);
            addTableCellToRow(local.getZoneCount());
            addTableCellToRow(local.get4dpAc());
            addTableCellToRow(local.get4dpMap());
            addTableCellToRow(local.get4dpNm());
            addTableCellToRow(local.getAge());
            addTableCellToRow(local.getAlgorithmId());
            addTableCellToRow(local.getAlgorithmVersion());
            addTableCellToRow(local.getCloudId());
            addTableCellToRow(local.getCloudUserId());
            addTableCellToRow(local.getFitnessAppId());
            addTableCellToRow(local.getFtpOrCp());
            addTableCellToRow(local.getName());
            addTableCellToRow(local.getOriginatorType());
            addTableCellToRow(local.getScopeWorkoutLocationType());
            addTableCellToRow(local.getScopeWorkoutType());
            addTableCellToRow(local.getScopeWorkoutTypeGroup());
            addTableCellToRow(local.getToken());
            // This cell shows raw milliseconds, while the compare rows below use whole seconds.
            addTableCellToRow(local.getUpdateAbsTimeMs());
            addTableCellToRow(local.getWeight());
            addTableCellToRow(!local.isDeleted());
            addTableCellToRow(local.isPrimary());

            endTableRow();

            for (PairNonNull<String, CruxBoltPrefs> cbdNameInstance : compareWithElements) {
                String elementName = cbdNameInstance.first;
                long instance = cbdNameInstance.second.cloneTableRow(mTableType, token);

                // A zero handle means there is no copy to compare, so no row is written and there
                // is nothing to destroy.
                if (instance == 0) continue;

                // The wrapper takes ownership of the handle, so element.destroy() at the end of
                // this pass releases it.
                CruxBoltPowerZoneCfg element = CruxBoltPowerZoneCfg.createWrapperFromOwnedInstance(instance);

                startTableRow();

                // The token cell is left blank so the element row reads as belonging to the local
                // row above it.
                addTableCellToRow("");
                addTableCellToRow(elementName);

                String elementZones = "|";
                for (int z = 1; z < element.getZoneCount(); z++) {
                    elementZones += element.getCeiling(z) + "|";
                }

                // Both strings are built the same way, skipping zone 0, so they compare equal when
                // every ceiling from zone 1 up matches.
                addTableCellToRowCompare(zones, elementZones);

                addTableCellToRowCompare(local.getZoneCount(), element.getZoneCount());
                addTableCellToRowCompare(local.get4dpAc(), element.get4dpAc());
                addTableCellToRowCompare(local.get4dpMap(), element.get4dpMap());
                addTableCellToRowCompare(local.get4dpNm(), element.get4dpNm());
                addTableCellToRowCompare(local.getAge(), element.getAge());
                addTableCellToRowCompare(local.getAlgorithmId(), element.getAlgorithmId());
                addTableCellToRowCompare(local.getAlgorithmVersion(), element.getAlgorithmVersion());
                addTableCellToRowCompare(local.getCloudId(), element.getCloudId());
                addTableCellToRowCompare(local.getCloudUserId(), element.getCloudUserId());
                addTableCellToRowCompare(local.getFitnessAppId(), element.getFitnessAppId());
                addTableCellToRowCompare(local.getFtpOrCp(), element.getFtpOrCp());
                addTableCellToRowCompare(local.getName(), element.getName());
                addTableCellToRowCompare(local.getOriginatorType(), element.getOriginatorType());
                addTableCellToRowCompare(local.getScopeWorkoutLocationType(), element.getScopeWorkoutLocationType());
                addTableCellToRowCompare(local.getScopeWorkoutType(), element.getScopeWorkoutType());
                addTableCellToRowCompare(local.getScopeWorkoutTypeGroup(), element.getScopeWorkoutTypeGroup());
                addTableCellToRowCompare(local.getToken(), element.getToken());
                // Integer division truncates, so 1700 ms and 1999 ms both become 1 and are shown
                // as equal.
                addTableCellToRowCompare(local.getUpdateAbsTimeMs() / 1000, element.getUpdateAbsTimeMs() / 1000); //measured in secs not ms
                addTableCellToRowCompare(local.getWeight(), element.getWeight());
                addTableCellToRowCompare(!local.isDeleted(), !element.isDeleted());
                addTableCellToRowCompare(local.isPrimary(), element.isPrimary());

                endTableRow();

                element.destroy();
            }

            // Destroyed only after the inner loop, because every compare row reads the local
            // values again.
            local.destroy();
        }

        endTable();
    }

    private final Comparator<CloudPowerZoneCfgDao> mComparator = new Comparator<CloudPowerZoneCfgDao>() {

        @Override
        public int compare(CloudPowerZoneCfgDao lhs, CloudPowerZoneCfgDao rhs) {
            // Without a sort column every pair compares equal, so the order is left as it is.
            if (mSortBy == null) return 0;

            // mod is -1 for descending order, which flips the sign of each comparison result.
            int mod = !mSortAscending ? -1 : 1;

            switch (mSortBy) {
                case Cols.ClId:
                    return Long.compare(lhs.getClId(), rhs.getClId()) * mod;
                case Cols.UserClId:
                    return Integer.compare(lhs.getUserClIdInt(), rhs.getUserClIdInt()) * mod;
                case Cols.UpdateTime:
                    return Long.compare(lhs.getUpdateTimeMs(), rhs.getUpdateTimeMs()) * mod;
                case Cols.Exists:
                    // The sort key is isDeleted, so ascending order puts existing records (false)
                    // before deleted ones.
                    return Boolean.compare(lhs.isDeleted(), rhs.isDeleted()) * mod;
            }
            // Any other column, including ones that are headers only, leaves the order unchanged.
            return 0;
        }
    };

    /**
     * These values must match the header titles given to startTableWithSortV2, because mSortBy
     * holds the chosen header and the comparator switches on it. UserClId is shown under the
     * header "User".
     */
    private static class Cols {
        static final String ClId = "ClId";
        static final String UpdateTime = "UpdateTime";
        static final String UserClId = "User";
        static final String Exists = "Exists";
    }
}
