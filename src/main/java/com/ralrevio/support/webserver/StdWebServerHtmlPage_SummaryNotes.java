/*
 * Debug page over the CloudSummaryNoteDao table: by default it lists every stored note and gives
 * each row Soft, Hard and Touch buttons that call this page back as Ajax actions carrying the
 * row's dbId. Those three actions return their own Ajax response and never build the HTML table.
 * Each one resolves the note through queryNote and replies with null when the note was found or
 * "note not found" otherwise.
 */
package com.ralrevio.support.webserver;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.cloud.CloudSummaryNoteDao;
import com.ralrevio.support.database.StdDatabaseManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;

/**
 * WebServer SummaryNotes
 */
public class StdWebServerHtmlPage_SummaryNotes extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_SummaryNotes";

    public StdWebServerHtmlPage_SummaryNotes(Context context) {
        super("DB:SummaryNotes", "SummaryNotes");
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        resetHtml();

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        // The Ajax cases return directly, so only the default branch fills the page that
        // getHtmlResponse returns below.
        switch (actionId) {
            case "AjaxTouch":
                return ajaxTouch(session);
            case "AjaxSoftDel":
                return ajaxSoftDel(session);
            case "AjaxHardDel":
                return ajaxHardDel(session);
            default:
                addCloudSummaryNoteDao();
        }

        return getHtmlResponse();
    }

    private void addCloudSummaryNoteDao() {
        addH2("Summary Notes");

        List<CloudSummaryNoteDao> daos = StdDatabaseManager.db().query(CloudSummaryNoteDao.class, null);

        startTable("User", "DbId", "ObjClId", "SummaryDbId", "SummaryClId", "Title", "Body", "Position", "Token", "Exists", "UpdateTime", "More");

        for (CloudSummaryNoteDao dao : daos) {
            int dbId = dao.getDbId();

            boolean deleted = dao.isDeleted();
            // Passing the deleted flag to startTableRow lets soft-deleted notes be styled
            // differently; the Exists column shows the same flag inverted.
            startTableRow(deleted);
            addTableCellToRow(dao.getUserClIdInt());
            addTableCellToRow(dbId);
            addTableCellToRow(dao.getClIdInt());
            addTableCellToRow(dao.getSummaryDbId());
            addTableCellToRow(dao.getSummaryClId());
            addTableCellToRow(dao.getTitle());
            addTableCellToRow(dao.getBody());
            addTableCellToRow(dao.getPosition());
            addTableCellToRow(dao.getToken());
            addTableCellToRow(!deleted);
            addTableCellToRow_TimeMs(dao.getUpdateTimeMs());

            startTableCellInRow();
            addAjaxButton("Soft", "AjaxSoftDel", "dbId", "" + dbId);
            addAjaxButton("Hard", "AjaxHardDel", "dbId", "" + dbId);
            addAjaxButton("Touch", "AjaxTouch", "dbId", "" + dbId);
            endTableCellInRow();

            endTableRow();
        }

        endTable();
    }

    /**
     * Removes the row through the database manager rather than marking it deleted, so afterwards
     * queryNote finds nothing for this dbId.
     */
    private NanoHTTPD.Response ajaxHardDel(NanoHTTPD.IHTTPSession session) {
        CloudSummaryNoteDao dao = queryNote(session);
        if (dao != null) {
            StdDatabaseManager.db().delete(dao);
            return getAjaxResponse(null);
        } else {
            return getAjaxResponse("note not found");
        }
    }

    private NanoHTTPD.Response ajaxSoftDel(NanoHTTPD.IHTTPSession session) {
        CloudSummaryNoteDao dao = queryNote(session);
        if (dao != null) {
            // Commits only when setDeleted reports a change, so soft-deleting an already deleted
            // note writes nothing yet still answers with success.
            if (dao.setDeleted(true)) {
                dao.commit(-1L, TAG);
            }
            return getAjaxResponse(null);
        } else {
            return getAjaxResponse("note not found");
        }
    }

    /**
     * Commits the note with no field changed, using the same -1L and TAG arguments as the soft
     * delete.
     */
    private NanoHTTPD.Response ajaxTouch(NanoHTTPD.IHTTPSession session) {
        CloudSummaryNoteDao dao = queryNote(session);
        if (dao != null) {
            dao.commit(-1L, TAG);
            return getAjaxResponse(null);
        } else {
            return getAjaxResponse("note not found");
        }
    }

    /**
     * A missing or unparseable dbId and an id with no stored note both end in null, and both log
     * the raw parameter string.
     */
    private CloudSummaryNoteDao queryNote(NanoHTTPD.IHTTPSession session) {
        String dbIdStr = getParam(session, "dbId");
        Integer dbId = Convert.toInt(dbIdStr);

        CloudSummaryNoteDao dao = null;
        if (dbId != null) {
            dao = CloudSummaryNoteDao.queryForDbId(dbId);
        }

        if (dao == null) {
            Log.e(TAG, "queryNote no note with dbId=", dbIdStr);
        }

        return dao;
    }
}
