/*
 * Serves a web page that lists remote live-track links and offers buttons to refresh them or
 * create one. Each request runs inside runBlocking, so the server thread waits on any cloud call.
 * Ajax actions are dispatched before any HTML is built. Plain requests render a table from mLinks,
 * a cache that only the refresh action fills.
 */
package com.ralrevio.support.webserver

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.model.KCloudLiveTrackLink
import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.runBlocking

class StdWebServerHtmlPage_LiveTrack(context: Context) : StdWebServerHtmlPage("LT", "lt") {

    internal val TAG = "StdWebServerHtmlPage_LiveTrack"
    private val mContext: Context
    /**
     * Kept between requests, so a link made by the create action appears only after a later
     * refresh.
     */
    private val mLinks = mutableListOf<KCloudLiveTrackLink>()

      override fun onWebRequest(method: NanoHTTPD.Method, path: String, session: NanoHTTPD.IHTTPSession) = runBlocking {

        // Runs before dispatch, so both the ajax branches and the table start from a reset page.
        resetHtml()

        val actionId = getActionId(session)

        if (actionId == "ajaxRefreshRemoteLinks") return@runBlocking ajaxRefreshRemoteLinks(session)
        if (actionId == "ajaxCreateRemoteLink") return@runBlocking ajaxCreateRemoteLink(session)

        // ========================================================================================

        addH4("Remote LT Links")

        addAjaxButton("Refresh", "ajaxRefreshRemoteLinks")
        addAjaxButton("Create", "ajaxCreateRemoteLink")

        startTable("clId", "userClId", "token", "url", "expiresAt", "updatedAt")
        for (link in mLinks) {
            startTableRow()
            addTableCellToRow(link.clId)
            addTableCellToRow(link.userClId)
            addTableCellToRow(link.token)
            addTableCellToRow_Link("Link", link.urlStr)
            // A missing timestamp is shown as time 0.
            addTableCellToRow_TimeMs(link.expiresAtMs ?: 0)
            addTableCellToRow_TimeMs(link.updatedAtMs ?: 0)
            endTableRow()
        }
        endTable()

        return@runBlocking getHtmlResponse()
    }

    // ============================================================================================

    private fun ajaxRefreshRemoteLinks(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        val cloudAuth = KCloudAuth.current ?: return getAjaxResponse("no cloudAuth")

        return runBlocking {
            // Emptied before querying, so a null query result leaves no stale links behind.
            mLinks.clear() // clears all

            KCloudLiveTrackLink.Remote.queryAll(cloudAuth)?.let {
                mLinks.addAll(it)
            }

            return@runBlocking getAjaxResponse()
        }
    }

    private fun ajaxCreateRemoteLink(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        val cloudAuth = KCloudAuth.current ?: return getAjaxResponse("no cloudAuth")

        return runBlocking {

            val remote = KCloudLiveTrackLink.Remote.create(cloudAuth, null)
            Log.v(TAG, "ajaxCreateRemoteLink " + remote)
            // Counts as success only when the returned link has a url; the link itself is not
            // added to mLinks.
            if (remote?.urlStr != null) {
                return@runBlocking getAjaxResponse()
            } else {
                return@runBlocking getAjaxResponse("no url")
            }
        }

    }

    // ============================================================================================

    init {
        mContext = context
    }
}
