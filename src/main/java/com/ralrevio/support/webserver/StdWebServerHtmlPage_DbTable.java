/*
 * Builds a debug web page for one BOLT table type, with buttons that post ajax action ids back to
 * this page and helpers subclasses use to render rows and checksums. checkProcessAction reads the
 * sort parameters, then routes each action id to a handler that either broadcasts a sync Intent or
 * looks up a row by its token. Row actions go through queryForToken, which picks a lookup by
 * mTableType. Results go to setDeleted or commit, which split on whether the row is a CloudDao or
 * a KCloudEntity. The view fields persist between requests and decide which buttons are drawn and
 * how rows are sorted.
 */
package com.ralrevio.support.webserver;

import android.content.Intent;

import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.kotlin_common.database.KDatabaseCache;
import com.ralrevio.kotlin_common.database.entity.KCloudEntity;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.CloudBikingProfileDao;
import com.ralrevio.support.cloud.CloudDao;
import com.ralrevio.support.cloud.CloudHeartrateZoneCfgDao;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudPoiDao;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.cloud.KEntityJavaUtils;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.stdprocessors.StdBoltSyncProcessor;
import com.ralrevio.support.stdsensors.StdSensorElemnt;
import com.ralrevio.support.stdsensors.StdSensorManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Base class for web server HTML pages displaying BOLT database tables.
 */
public abstract class StdWebServerHtmlPage_DbTable extends StdWebServerHtmlPage {

    /**
     * Built from the class name and the table type's string so log lines tell tables apart; its
     * tag string is also passed to the commit and delete helpers.
     */
    private final Log.LogTag TAG;

    /**
     * A CruxBoltTableType.XXX
     */
    protected final int mTableType;

    /**
     * Flipped by the ajaxHideDeleted and ajaxShowDeleted actions in checkProcessAction;
     * addTopControlButtons reads it to pick which toggle button to draw.
     */
    protected boolean mShowDeleted = true;

    /**
     * Set only from a non-empty sortMode parameter; any value other than "asc" makes it false, and
     * an empty one leaves the previous choice in place.
     */
    protected boolean mSortAscending = true;

    /**
     * Stays null until a request carries a non-empty sortBy parameter, then keeps that column
     * across later requests.
     */
    protected String mSortBy;

    /**
     * Written by ajaxShow with the row token; this class only stores it and does not read it back.
     */
    protected String mShowToken;

    /**
     * The table type's name is used twice: prefixed with "DB:" for the first argument and
     * lowercased for the second.
     */
    public StdWebServerHtmlPage_DbTable(int tableType) {
        super("DB:" + CruxBoltTableType.toString(tableType), CruxBoltTableType.toString(tableType).toLowerCase());
        TAG = new Log.LogTag("StdWebServerHtmlPage_DbTable", CruxBoltTableType.toString(tableType));
        mTableType = tableType;
    }

    /**
     * Add a section where we can control StdBoltSyncProcessor etc.
     */
    protected void addCompareWithElemntControls() {
        // Each button posts an action id that checkProcessAction routes: a table refresh request
        // to every ELEMNT, an incremental BTLE sync, or a full one.
        addH2("Compare With ELEMNT");

        addAjaxButton("Refresh Table From ELEMNT", "ajaxSendGetTableForTest");

        addAjaxButton("Start BTLE Sync", "ajaxSyncBtle");

        addAjaxButton("Start Full BTLE Sync", "ajaxSyncBtleAll");

        addNewLine();
    }

    /**
     * Objects.equals makes two nulls count as a match and shows a checked box; otherwise the
     * actual value is shown with a cross. For example, expected 5 and actual 7 renders "7 ❌".
     */
    protected void addTableCellToRowCompare(Object expected, Object actual) {
        if (Objects.equals(expected, actual)) {
            addTableCellToRow("\u2611");
        } else {
            addTableCellToRow(actual + " \u274C");
        }
    }

    /**
     * One cell holding four icon buttons, each passing the row token as the "token" parameter,
     * which the soft delete, hard delete, touch and show handlers read.
     */
    protected void addTableCellToRow_SoftHardTouch(String token) {
        startTableCellInRow();

        addAjaxButton(HtmlIcons.Delete24, "ajaxSoftDelete", "token", token);
        addAjaxButton(HtmlIcons.Skull24, "ajaxHardDelete", "token", token);
        addAjaxButton(HtmlIcons.Touch24, "ajaxTouch", "token", token);
        addAjaxButton(HtmlIcons.Info24, "ajaxShow", "token", token);

        endTableCellInRow();
    }

    /**
     * Add Cloud and Provider Sync and Show/Hide Deleted buttons
     */
    protected void addTopControlButtons() {
        // Cloud buttons map to ajaxSyncCloud(false/true) and provider buttons to
        // ajaxSyncProviders(true/false) through checkProcessAction.
        addH2("Sync Control");
        addHtml("Cloud ");
        addAjaxButton("Sync", "ajaxSyncCloud");
        addAjaxButton("Sync All", "ajaxSyncCloudAll");
        addNewLine();

        addHtml("Providers ");
        addAjaxButton("Sync All", "ajaxSyncProvidersAll");
        addAjaxButton("Sync Local", "ajaxSyncProvidersLocal");
        addNewLine();

        addH2("View Control");
        // Only the button that reverses the current state is drawn, so the label always names the
        // next action.
        if (mShowDeleted) {
            addAjaxButton("Hide Deleted", "ajaxHideDeleted");
        } else {
            addAjaxButton("Show Deleted", "ajaxShowDeleted");
        }
    }

    /**
     * Sorts the caller's list in place by update time, since the CRC depends on input order. It
     * then feeds the decimal seconds of each non-deleted row into a CRC16. Rows count only if they
     * belong to the current user or have user id 0. Example: 1234567 ms becomes 1234, added as the
     * bytes of "1234".
     */
    protected void addUpdateTimeCrc(List<? extends CloudDao> cloudDaos) {
        Collections.sort(cloudDaos, new Comparator<CloudDao>() {
            @Override
            public int compare(CloudDao o1, CloudDao o2) {
                return Long.compare(o1.getUpdateTimeMs(), o2.getUpdateTimeMs());
            }
        });
        final long userClIdInt = CloudId.getCurrentUserClId();
        final Crc16 crc16 = new Crc16();
        for (CloudDao cloudDao : cloudDaos) {
            final int doUserClIdInt = cloudDao.getUserClIdInt();
            if (doUserClIdInt == 0 || doUserClIdInt == userClIdInt) {
                final boolean isDeleted = cloudDao.isDeleted();
                if (!isDeleted) {
                    // Integer division drops the milliseconds, so two rows updated within the same
                    // second add identical bytes.
                    long updTimeSecs = cloudDao.getUpdateTimeMs() / 1000;
                    crc16.add(("" + updTimeSecs).getBytes());
                }
            }
        }
        addH4("UpdateTime CRC (user " + userClIdInt + "): " + crc16.finish());
    }

    /**
     * Same checksum as addUpdateTimeCrc for KCloudEntity rows, using getUserClId and isDeleted2;
     * the list is sorted in place too.
     */
    protected void addUpdateTimeCrc2(List<? extends KCloudEntity> cloudRoutes) {
        Collections.sort(cloudRoutes, new Comparator<KCloudEntity>() {
            @Override
            public int compare(KCloudEntity o1, KCloudEntity o2) {
                return Long.compare(o1.getUpdateTimeMs(), o2.getUpdateTimeMs());
            }
        });
        final long userClIdInt = CloudId.getCurrentUserClId();
        final Crc16 crc16 = new Crc16();
        for (KCloudEntity cloudRoute : cloudRoutes) {
            final long doUserClIdInt = cloudRoute.getUserClId();
            if (doUserClIdInt == 0 || doUserClIdInt == userClIdInt) {
                final boolean isDeleted = cloudRoute.isDeleted2();
                if (!isDeleted) {
                    long updTimeSecs = cloudRoute.getUpdateTimeMs() / 1000;
                    crc16.add(("" + updTimeSecs).getBytes());
                }
            }
        }
        addH4("UpdateTime CRC (user " + userClIdInt + "): " + crc16.finish());
    }

    /**
     * Same checksum again, typed for KCloudRoute lists, with the user id compared as a long.
     */
    protected void addUpdateTimeCrc_KRoute(List<KCloudRoute> cloudRoutes) {
        Collections.sort(cloudRoutes, new Comparator<KCloudRoute>() {
            @Override
            public int compare(KCloudRoute o1, KCloudRoute o2) {
                return Long.compare(o1.getUpdateTimeMs(), o2.getUpdateTimeMs());
            }
        });
        final long userClIdInt = CloudId.getCurrentUserClId();
        final Crc16 crc16 = new Crc16();
        for (KCloudRoute cloudRoute : cloudRoutes) {
            final long doUserClIdInt = cloudRoute.getUserClId();
            if (doUserClIdInt == 0L || doUserClIdInt == userClIdInt) {
                final boolean isDeleted = cloudRoute.isDeleted2();
                if (!isDeleted) {
                    long updTimeSecs = cloudRoute.getUpdateTimeMs() / 1000;
                    crc16.add(("" + updTimeSecs).getBytes());
                }
            }
        }
        addH4("UpdateTime CRC (user " + userClIdInt + "): " + crc16.finish());
    }

    /**
     * Looks the row up by token and removes it for good. CloudDao rows go through
     * StdDatabaseManager and KCloudEntity rows through KEntityJavaUtils. Any other found object is
     * left as is but answered the same as a deletion.
     */
    protected NanoHTTPD.Response ajaxHardDelete(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");
        final Object dao = queryForToken(token);
        if (dao != null) {
            if (dao instanceof CloudDao) {
                StdDatabaseManager.db().delete((CloudDao) dao);
            } else if (dao instanceof KCloudEntity) {
                KEntityJavaUtils.hardDelete((KCloudEntity) dao, TAG.tag);
            }
            return getAjaxResponse(null);
        } else {
            return getAjaxResponse("Not found");
        }
    }

    /**
     * Asks each ELEMNT that has a StdBoltSyncProcessor to send its copy of this table; ELEMNTs
     * without one are skipped. The reply comes back at once and does not wait for any answer.
     */
    protected NanoHTTPD.Response ajaxSendGetTableForTest() {
        final Collection<StdSensorElemnt> elemnts = StdSensorManager.get().getElemnts(true);
        for (StdSensorElemnt elemnt : elemnts) {
            final StdBoltSyncProcessor boltProcessor = elemnt.getProcessor(StdBoltSyncProcessor.class);
            if (boltProcessor == null) {
                continue;
            }
            boltProcessor.sendGetTableForTest(mTableType);
        }
        return getAjaxResponse("Sent, count to 5 and dismiss.");
    }

    /**
     * Marks the row deleted and then commits it so the flag is stored. When setDeleted reports the
     * type unsupported, nothing is committed and "Not supported" is returned.
     */
    protected NanoHTTPD.Response ajaxSoftDelete(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");
        final Object dao = queryForToken(token);
        if (dao != null) {
            final boolean success = setDeleted(dao, true);
            if (!success) {
                return getAjaxResponse("Not supported");
            } else {
                commit(dao);
                return getAjaxResponse(null);
            }
        } else {
            Log.e(TAG, "ajaxSoftDelete not found", token);
            return getAjaxResponse("Not found");
        }
    }

    /**
     * Requests the sync by a global Intent rather than a direct call. syncAll is encoded as 1 or
     * 0, allElemnt is always 1, and the table type says which table to sync.
     */
    protected NanoHTTPD.Response ajaxSyncBtle(boolean syncAll) {
        final Intent request = new Intent("com.ralrevio.support.stdsensors.StdSensorManager.SYNC_TABLE");
        request.putExtra("syncAll", syncAll ? 1 : 0);
        request.putExtra("allElemnt", 1);
        request.putExtra("tableType", mTableType);
        StdWebServerManager.get().sendGlobalIntent(request);
        return getAjaxResponse(null);
    }

    /**
     * The action string picks full or incremental sync, and the table type picks the sync manager
     * named in the "tag" extra. Types 3 and 7 share the user sync manager.
     */
    protected NanoHTTPD.Response ajaxSyncCloud(boolean syncAll) {
        final String strIntent = syncAll ? "com.ralrevio.support.cloud.StdCloudSyncManager.SYNC_ALL"
                : "com.ralrevio.support.cloud.StdCloudSyncManager.SYNC";
        final Intent syncAllRequest = new Intent(strIntent);
        final String extraTag;
        switch (mTableType) {
            case 1:
                extraTag = "CloudRouteSyncManager";
                break;
            case 2:
                extraTag = "CloudPlanSyncManager";
                break;
            case 3:
            case 7:
                extraTag = "CloudUserSyncManager";
                break;
            case 4:
                extraTag = "CloudBikingProfileSyncManager";
                break;
            case 5:
                extraTag = "CloudFitnessAppSyncManager";
                break;
            case 6:
                extraTag = "CloudWorkoutProfileSyncManager";
                break;
            default:
                extraTag = null;
                break;
        }
        // Table types without a manager get an error reply and no Intent is sent.
        if (extraTag == null) {
            Log.e(TAG, "ajaxSyncCloud not implemented (yet)");
            return getAjaxResponse("Not implemented yet");
        }
        syncAllRequest.putExtra("tag", extraTag);
        StdWebServerManager.get().sendGlobalIntent(syncAllRequest);
        return getAjaxResponse(null);
    }

    /**
     * The suffix is joined to the action prefix, so syncAll true gives
     * "com.ralrevio.support.cloud.StdProviderSyncManager.SYNC_ALL_PROVIDERS". Only types 1 and 2
     * have a provider category.
     */
    protected NanoHTTPD.Response ajaxSyncProviders(boolean syncAll) {
        final String strIntent = syncAll ? "SYNC_ALL_PROVIDERS" : "SYNC_LOCAL_PROVIDERS";
        final Intent request = new Intent("com.ralrevio.support.cloud.StdProviderSyncManager." + strIntent);
        final String extraCategory;
        switch (mTableType) {
            case 1:
                extraCategory = "Routes";
                break;
            case 2:
                extraCategory = "Plans";
                break;
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Listed types answer "Not supported" without logging, while unlisted ones fall to
                // the default and are logged.
                return getAjaxResponse("Not supported");
            default:
                extraCategory = null;
                break;
        }
        if (extraCategory == null) {
            Log.e(TAG, "ajaxSyncProviders not implemented (yet)");
            return getAjaxResponse("Not implemented yet");
        }
        request.putExtra("category", extraCategory);
        StdWebServerManager.get().sendGlobalIntent(request);
        return getAjaxResponse(null);
    }

    /**
     * Commits the found row unchanged. The reply is a plain success even when commit returns
     * false, for example for a table type commitCloudDao does not handle.
     */
    protected NanoHTTPD.Response ajaxTouch(NanoHTTPD.IHTTPSession session) {
        final String token = getParam(session, "token");
        final Object dao = queryForToken(token);
        if (dao != null) {
            commit(dao);
            return getAjaxResponse(null);
        } else {
            return getAjaxResponse("Not found");
        }
    }

    /**
     * Only records the token; no database access happens here.
     */
    protected NanoHTTPD.Response ajaxShow(NanoHTTPD.IHTTPSession session) {
        mShowToken = getParam(session, "token");
        return getAjaxResponse(null);
    }

    /**
     * Sort parameters are applied on every request before dispatch, even for unknown actions.
     * getParam must return an empty string rather than null, since isEmpty is called directly. A
     * null return means the action id matched no handler here.
     */
    protected NanoHTTPD.Response checkProcessAction(NanoHTTPD.IHTTPSession session) {
        final String sortBy = getParam(session, "sortBy");
        if (!sortBy.isEmpty()) {
            mSortBy = sortBy;
        }
        final String sortMode = getParam(session, "sortMode");
        if (!sortMode.isEmpty()) {
            mSortAscending = sortMode.equals("asc");
        }

        final String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);
        switch (actionId) {
            case "ajaxHideDeleted": {
                mShowDeleted = false;
                return getAjaxResponse(null);
            }
            case "ajaxShowDeleted": {
                mShowDeleted = true;
                return getAjaxResponse(null);
            }
            case "ajaxHardDelete": {
                return ajaxHardDelete(session);
            }
            case "ajaxSoftDelete": {
                return ajaxSoftDelete(session);
            }
            case "ajaxTouch": {
                return ajaxTouch(session);
            }
            case "ajaxShow": {
                return ajaxShow(session);
            }
            case "ajaxSendGetTableForTest": {
                return ajaxSendGetTableForTest();
            }
            case "ajaxSyncBtle": {
                return ajaxSyncBtle(false);
            }
            case "ajaxSyncBtleAll": {
                return ajaxSyncBtle(true);
            }
            case "ajaxSyncCloud": {
                return ajaxSyncCloud(false);
            }
            case "ajaxSyncCloudAll": {
                return ajaxSyncCloud(true);
            }
            case "ajaxSyncProvidersLocal": {
                return ajaxSyncProviders(false);
            }
            case "ajaxSyncProvidersAll": {
                return ajaxSyncProviders(true);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns null when no ELEMNT is known at all, but an empty list when ELEMNTs exist and none
     * has a processor or a table for this type. Each pair holds the ELEMNT's app token and its
     * table.
     */
    protected List<PairNonNull<String, CruxBoltPrefs>> getTableForTest() {
        final List<PairNonNull<String, CruxBoltPrefs>> tables = new ArrayList<>();
        final Collection<StdSensorElemnt> elemnts = StdSensorManager.get().getElemnts(true);
        if (elemnts.isEmpty()) {
            return null;
        }
        for (StdSensorElemnt elemnt : elemnts) {
            final StdBoltSyncProcessor boltProcessor = elemnt.getProcessor(StdBoltSyncProcessor.class);
            if (boltProcessor == null) {
                continue;
            }
            final CruxBoltPrefs table = boltProcessor.getTableForTest(mTableType);
            if (table == null) {
                continue;
            }
            tables.add(new PairNonNull<>(elemnt.getAppToken(), table));
        }
        return tables;
    }

    /**
     * Dispatches on the runtime type. KCloudEntity commits always report true, and objects of any
     * other type report false without saving.
     */
    private boolean commit(Object dao) {
        if (dao instanceof CloudDao) {
            return commitCloudDao((CloudDao) dao);
        } else if (dao instanceof KCloudEntity) {
            KEntityJavaUtils.commit((KCloudEntity) dao, null, TAG.tag);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cast is chosen by mTableType, so the row must be of the class for that type or the cast
     * throws. Each commit gets -1L and the log tag.
     */
    private boolean commitCloudDao(CloudDao dao) {
        switch (mTableType) {
            case 0:
                return ((CloudPoiDao) dao).commit(-1L, TAG.tag);
            case 3:
                return ((CloudPowerZoneCfgDao) dao).commit(-1L, TAG.tag);
            case 4:
                return ((CloudBikingProfileDao) dao).commit(-1L, TAG.tag);
            case 7:
                return ((CloudHeartrateZoneCfgDao) dao).commit(-1L, TAG.tag);
            default:
                Log.e(TAG, "commit not implemented (yet)");
                return false;
        }
    }

    /**
     * Types 0, 3, 4 and 7 use the CloudDao classes, while 6, 1 and 2 use Kotlin-side lookups that
     * yield the objects commit and setDeleted handle as KCloudEntity. Any other type returns null,
     * which callers report as "Not found".
     */
    private Object queryForToken(String token) {
        switch (mTableType) {
            case 0:
                return CloudPoiDao.queryForToken(token);
            case 3:
                return CloudPowerZoneCfgDao.queryForToken(token);
            case 4:
                return CloudBikingProfileDao.queryForToken(token);
            case 7:
                return CloudHeartrateZoneCfgDao.queryForToken(token);
            case 6:
                return KDatabaseCache.get().getProfileToken(token);
            case 1:
                return KRouteUtils.queryToken(token);
            case 2:
                return KPlanUtils.queryToken(token);
            default:
                Log.e(TAG, "queryForToken not implemented (yet)");
                return null;
        }
    }

    /**
     * A false result means soft delete is unsupported for this object, which ajaxSoftDelete turns
     * into a "Not supported" reply.
     */
    private boolean setDeleted(Object dao, boolean isDeleted) {
        if (dao instanceof CloudDao) {
            return setDeletedCloudDao((CloudDao) dao, isDeleted);
        } else if (dao instanceof KCloudEntity) {
            KEntityJavaUtils.setDeleted((KCloudEntity) dao, isDeleted);
            return true;
        }
        return false;
    }

    /**
     * Type 5 returns false quietly, while unlisted types also log an error before returning false.
     */
    private boolean setDeletedCloudDao(CloudDao dao, boolean isDeleted) {
        switch (mTableType) {
            case 0:
                ((CloudPoiDao) dao).setDeleted(isDeleted);
                return true;
            case 3:
                ((CloudPowerZoneCfgDao) dao).setDeleted(isDeleted);
                return true;
            case 4:
                ((CloudBikingProfileDao) dao).setDeleted(isDeleted);
                return true;
            case 7:
                ((CloudHeartrateZoneCfgDao) dao).setDeleted(isDeleted);
                return true;
            case 5:
                return false;
            default:
                Log.e(TAG, "commit not implemented (yet)");
                return false;
        }
    }

}
