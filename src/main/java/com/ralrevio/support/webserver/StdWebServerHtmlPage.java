/*
 * Builds the web server's HTML pages and answers their requests through NanoHTTPD. A subclass
 * appends markup to a per-instance buffer with the add/start/end helpers, and getHtmlResponse then
 * wraps that buffer with the head, the inline ajax script, the shared header links and an h1
 * title. Each helper applies the escaping its context needs: HTML-escaping for text, jsString for
 * values placed in inline JavaScript, and percent-encoding for URL parts. Two static fields are
 * shared by every page. The header-link list is guarded by the class lock. The selected ELEMNT
 * token is set by handleWebRequest from the "elemnt" parameter before the request is passed to the
 * parent class, and addElemntSelector corrects it against the known devices.
 */
package com.ralrevio.support.webserver;

import android.text.TextUtils;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutLocationType;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.stdsensors.StdSensorElemnt;
import com.ralrevio.support.stdsensors.StdSensorManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Base of the web server's HTML pages. A page builds its body with the add/start/end methods
 * between resetHtml and getHtmlResponse. Buttons made by addAjaxButton call the same page in the
 * background with an "actionId" parameter (and their own parameters); the page answers with
 * getAjaxResponse, whose text, if any, is shown, and the page is then loaded again without the
 * action. Action links and buttons load the page with the action instead.
 */
public abstract class StdWebServerHtmlPage extends StdWebServerEndpoint {

    /**
     * Log tag passed to Log.e by getPostData and getFileResponse.
     */
    private static final String TAG = "StdWebServerHtmlPage";

    /** Name and path of each page, linked at the top of every page. */
    private static final List<String[]> sHeaderLinks = new ArrayList<>();

    /** App token of the ELEMNT chosen with addElemntSelector, shared by all pages. */
    private static String sSelectedElemntAppToken = "";

    /**
     * ajax() turns params into name=value query pairs, and the i + 1 < length test drops an
     * unpaired last element. With a postId it sends a POST whose body is that element's value;
     * without one it sends a GET with no body. On load it alerts any non-empty response text. It
     * then reloads the current URL with only actionId removed, so the action does not run again
     * while other parameters such as sortBy are kept.
     */
    private static final String SCRIPT = "<script>\n"
            + "function ajax(actionId, params, postId) {\n"
            + "  var q = 'actionId=' + encodeURIComponent(actionId);\n"
            + "  for (var i = 0; i + 1 < params.length; i += 2)\n"
            + "    q += '&' + encodeURIComponent(params[i]) + '=' + encodeURIComponent(params[i + 1]);\n"
            + "  var x = new XMLHttpRequest();\n"
            + "  x.open(postId ? 'POST' : 'GET', location.pathname + '?' + q);\n"
            + "  x.onload = function() {\n"
            + "    if (x.responseText) alert(x.responseText);\n"
            + "    var u = new URL(location.href); u.searchParams.delete('actionId'); location.href = u.toString();\n"
            + "  };\n"
            + "  x.send(postId ? document.getElementById(postId).value : null);\n"
            + "}\n"
            + "</script>\n";

    /**
     * Body markup collected since the last resetHtml. getHtmlResponse reads this buffer without
     * clearing it, so a page instance that serves another request must call resetHtml first, or
     * the earlier body is sent again.
     */
    private StringBuilder mHtml = new StringBuilder();

    public StdWebServerHtmlPage(String title, String id) {
        super(title, id);
    }

    /**
     * Synchronized on the class, which is the same lock getHtmlResponse holds while iterating the
     * list, so the list is never changed while a page is being rendered.
     */
    public static synchronized void clearHeaderLinks() {
        sHeaderLinks.clear();
    }

    /**
     * The path is written into the href unescaped by getHtmlResponse, so it must already be valid
     * inside an HTML attribute.
     */
    public static synchronized void addHeaderLinks(String name, String path) {
        sHeaderLinks.add(new String[] {name, path});
    }

    //
    // Request
    //

    protected String getActionId(NanoHTTPD.IHTTPSession session) {
        // The action name sent by action links, buttons, forms and the ajax script, read through
        // the parent class's getParam.
        return getParam(session, "actionId");
    }

    /**
     * @return the body of a POST request, or "" if there is none
     */
    protected String getPostData(NanoHTTPD.IHTTPSession session) {
        // NanoHTTPD's parseBody stores a body that is not a form under the "postData" key of this
        // map. A parse failure is only logged, so the caller sees it the same as an empty body.
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (IOException | NanoHTTPD.ResponseException e) {
            Log.e(TAG, "getPostData", e);
        }
        String postData = files.get("postData");
        return postData != null ? postData : "";
    }

    //
    // Responses
    //

    protected void resetHtml() {
        // Replaces the buffer rather than appending to it, so markup from the previous request is
        // dropped.
        mHtml = new StringBuilder();
    }

    protected NanoHTTPD.Response getHtmlResponse() {
        StringBuilder page = new StringBuilder();
        // Order of the page: a head with the escaped title, the table and two-column styles used
        // by the column helpers, and the ajax script, followed by the header links, the h1 and the
        // collected body.
        page.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(getName())).append("</title>")
                .append("<style>table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:2px 6px}"
                        + ".col{float:left;width:50%}.cols{overflow:hidden}</style>")
                .append(SCRIPT).append("</head><body><div>");
        // Holds the same lock as clearHeaderLinks and addHeaderLinks while reading the shared
        // list.
        synchronized (StdWebServerHtmlPage.class) {
            for (String[] link : sHeaderLinks) {
                // Each link is followed by " | ", including the last one. The name is escaped; the
                // path is written as it was given.
                page.append("<a href=\"").append(link[1]).append("\">").append(escape(link[0])).append("</a> | ");
            }
        }
        page.append("</div><h1>").append(escape(getName())).append("</h1>");
        page.append(mHtml).append("</body></html>");
        // The whole page is built in memory and sent with a known length.
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", page.toString());
    }

    protected NanoHTTPD.Response getAjaxResponse() {
        return getAjaxResponse(null);
    }

    /**
     * @param message shown to the user after the action, or null for none
     */
    protected NanoHTTPD.Response getAjaxResponse(String message) {
        // An empty body makes the ajax script skip its alert and only reload the page.
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain",
                message != null ? message : "");
    }

    protected NanoHTTPD.Response getFileResponse(File file, String mimeType) {
        try {
            // The content length is taken from file.length(). A missing or unreadable file raises
            // FileNotFoundException, which is an IOException, so the client gets a 404 that names
            // the file.
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mimeType,
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            Log.e(TAG, "getFileResponse", file, e);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain",
                    "Not found: " + file);
        }
    }

    //
    // Text
    //

    protected void addHtml(String html) {
        // Appends the text unescaped, so the caller must escape any text it inserts.
        mHtml.append(html);
    }

    protected void addH1(String text) {
        addHeading(1, text);
    }

    protected void addH2(String text) {
        addHeading(2, text);
    }

    protected void addH3(String text) {
        addHeading(3, text);
    }

    protected void addH4(String text) {
        addHeading(4, text);
    }

    private void addHeading(int level, String text) {
        // For example, addH2("A<B") appends <h2>A&lt;B</h2>.
        mHtml.append("<h").append(level).append('>').append(escape(text)).append("</h").append(level).append('>');
    }

    protected void addNewLine() {
        mHtml.append("<br>");
    }

    protected void addNewLine(int count) {
        // A count of zero or less appends nothing.
        for (int i = 0; i < count; i++) {
            addNewLine();
        }
    }

    protected void addLink(String text, String href, boolean newLine) {
        // The href is HTML-escaped but not URL-encoded, so callers pass a URL that is already
        // encoded.
        mHtml.append("<a href=\"").append(escape(href)).append("\">").append(escape(text)).append("</a>");
        if (newLine) {
            addNewLine();
        }
    }

    //
    // Buttons and links
    //

    /**
     * @param params name/value pairs sent with the action
     */
    protected void addAjaxButton(String label, String actionId, String... params) {
        // Uses null as the post input, so the script sends a GET with no body.
        addAjaxButton(label, actionId, null, params);
    }

    /**
     * Like addAjaxButton, but posts the value of the input with id postValueId as the body, which
     * the page reads with getPostData.
     */
    protected void addAjaxButtonPostValue(String label, String actionId, String postValueId, String... params) {
        addAjaxButton(label, actionId, postValueId, params);
    }

    /**
     * Shared by addAjaxButton and addAjaxButtonPostValue; a null postValueId produces a GET.
     */
    private void addAjaxButton(String label, String actionId, String postValueId, String[] params) {
        StringBuilder args = new StringBuilder();
        // Each param becomes a quoted JavaScript string, and the strings are joined with commas.
        // For example, label "Del", actionId "delete" and params "id", "7" give onclick
        // ajax('delete',['id','7'],null).
        for (String param : params) {
            if (args.length() > 0) args.append(',');
            args.append(jsString(param));
        }
        String call = "ajax(" + jsString(actionId) + ",[" + args + "],"
                + (postValueId != null ? jsString(postValueId) : "null") + ")";
        // The call is HTML-escaped because it sits inside a double-quoted attribute; the browser
        // unescapes it before running it.
        mHtml.append("<button onclick=\"").append(escape(call)).append("\">").append(escape(label)).append("</button> ");
    }

    protected void addActionButton(String label, String actionId) {
        // Loads the whole page with actionId in the URL instead of using ajax, so the page runs
        // the action on that load and the URL keeps the actionId afterwards.
        mHtml.append("<button onclick=\"").append(escape("location.href=" + jsString(getActionHref(actionId))))
                .append("\">").append(escape(label)).append("</button> ");
    }

    protected void addActionLinkWithParams(String label, String actionId, String... params) {
        mHtml.append("<a href=\"").append(escape(getActionHref(actionId, params))).append("\">")
                .append(escape(label)).append("</a> ");
    }

    /**
     * @param labelsAndActionIds label/actionId pairs, linked in one line
     */
    protected void addActionLinkBar(String... labelsAndActionIds) {
        // Reads labels and actionIds in pairs and ignores an unpaired last label. " | " goes
        // between links, and the bar ends with a line break.
        for (int i = 0; i + 1 < labelsAndActionIds.length; i += 2) {
            if (i > 0) mHtml.append(" | ");
            addActionLinkWithParams(labelsAndActionIds[i], labelsAndActionIds[i + 1]);
        }
        addNewLine();
    }

    private String getActionHref(String actionId, String... params) {
        // The page path comes from getPath. Names and values are form-encoded, so actionId "sort"
        // with params "sortBy", "Name A" gives ?actionId=sort&sortBy=Name+A.
        StringBuilder href = new StringBuilder(getPath()).append("?actionId=").append(encode(actionId));
        for (int i = 0; i + 1 < params.length; i += 2) {
            href.append('&').append(encode(params[i])).append('=').append(encode(params[i + 1]));
        }
        return href.toString();
    }

    //
    // Forms and inputs
    //

    protected void startForm(String actionId) {
        // The form submits a GET to the page's own path. The hidden actionId field means that
        // submitting it runs the action, with the form fields sent as parameters. endForm closes
        // it.
        mHtml.append("<form method=\"get\" action=\"").append(escape(getPath())).append("\">")
                .append("<input type=\"hidden\" name=\"actionId\" value=\"").append(escape(actionId)).append("\">");
    }

    protected void addFormTextBox(String name, String label, String value) {
        mHtml.append(escape(label)).append(": <input type=\"text\" name=\"").append(escape(name))
                .append("\" value=\"").append(escape(value)).append("\"><br>");
    }

    /** A choice of the workout type groups, sent as the group's number. */
    protected void addFormComboWorkoutTypeGroup(String name) {
        mHtml.append(escape(name)).append(": <select name=\"").append(escape(name)).append("\">");
        // Offers groups from 0 up to, but not including, NEXT. Each option's value is the group
        // number and its text is the group's toString.
        for (int group = 0; group < CruxWorkoutType_.CruxWorkoutTypeGroup.NEXT; group++) {
            mHtml.append("<option value=\"").append(group).append("\">")
                    .append(escape(CruxWorkoutType_.CruxWorkoutTypeGroup.toString(group))).append("</option>");
        }
        mHtml.append("</select><br>");
    }

    protected void endForm(String submitLabel) {
        mHtml.append("<input type=\"submit\" value=\"").append(escape(submitLabel)).append("\"></form>");
    }

    protected void addTextBox(String id, String value) {
        // These inputs have an id but no name, so a form submit never sends them. They are read by
        // id, for example by addAjaxButtonPostValue.
        mHtml.append("<input type=\"text\" id=\"").append(escape(id)).append("\" value=\"").append(escape(value)).append("\"> ");
    }

    protected void addIntBox(String id, String value) {
        mHtml.append("<input type=\"number\" id=\"").append(escape(id)).append("\" value=\"").append(escape(value)).append("\"> ");
    }

    protected void addTextArea(String id, String text, String placeholder) {
        mHtml.append("<textarea id=\"").append(escape(id)).append("\" rows=\"10\" cols=\"80\" placeholder=\"")
                .append(escape(placeholder)).append("\">").append(escape(text)).append("</textarea><br>");
    }

    //
    // ELEMNT selection
    //

    /**
     * Buttons to choose one of the known ELEMNTs; the choice is read with
     * getSelectedElemntAppToken. The first ELEMNT is chosen while none is.
     */
    protected void addElemntSelector() {
        // The known ELEMNTs are listed in the order StdSensorManager returns them, so "first"
        // means the first in that order.
        List<String> appTokens = new ArrayList<>();
        for (StdSensorElemnt elemnt : StdSensorManager.get().getElemnts()) {
            appTokens.add(elemnt.getAppToken());
        }
        // A stored token that is empty, or that no longer matches a known ELEMNT, falls back to
        // the first token, or to "" when there are none.
        if (!appTokens.contains(sSelectedElemntAppToken)) {
            sSelectedElemntAppToken = appTokens.isEmpty() ? "" : appTokens.get(0);
        }
        addH4("ELEMNT: " + (sSelectedElemntAppToken.isEmpty() ? "none" : sSelectedElemntAppToken));
        for (String appToken : appTokens) {
            // Each button loads the page with only "elemnt" set, which handleWebRequest stores.
            // The token is URL-encoded, then quoted for JavaScript, then HTML-escaped for the
            // attribute.
            mHtml.append("<button onclick=\"").append(escape("location.href=" + jsString(getPath() + "?elemnt=" + encode(appToken))))
                    .append("\">").append(escape(appToken)).append("</button> ");
        }
        addNewLine();
    }

    protected String getSelectedElemntAppToken() {
        return sSelectedElemntAppToken;
    }

    @Override
    public NanoHTTPD.Response handleWebRequest(NanoHTTPD.Method method, String path, NanoHTTPD.IHTTPSession session) {
        // Only a non-empty value changes the shared selection. It is stored before the page
        // handles the request, so the page sees the new choice on this same load.
        String elemnt = getParam(session, "elemnt");
        if (!elemnt.isEmpty()) {
            sSelectedElemntAppToken = elemnt;
        }
        return super.handleWebRequest(method, path, session);
    }

    //
    // Layout
    //

    protected void startPageFirstColumn() {
        // Call startPageFirstColumn, startPageSecondColumn and endPageColumns in that order so the
        // divs balance. Each .col is styled to float at half the width.
        mHtml.append("<div class=\"cols\"><div class=\"col\">");
    }

    protected void startPageSecondColumn() {
        mHtml.append("</div><div class=\"col\">");
    }

    protected void endPageColumns() {
        mHtml.append("</div></div>");
    }

    //
    // Tables
    //

    protected void startTable(String... headers) {
        startTableWithBgColor(null, headers);
    }

    protected void startTableWithBgColor(String bgColor, String... headers) {
        // A null bgColor gives a plain table. Passing no headers leaves out the header row.
        mHtml.append("<table").append(bgColor != null ? " style=\"background-color:" + escape(bgColor) + "\"" : "").append('>');
        if (headers.length > 0) {
            mHtml.append("<tr>");
            for (String header : headers) {
                mHtml.append("<th>").append(escape(header)).append("</th>");
            }
            mHtml.append("</tr>");
        }
    }

    /**
     * A table whose column headers load the page with sortActionId and the column as "sortBy".
     */
    protected void startTableWithSort(String sortActionId, String... headers) {
        startSortTable(sortActionId, null, headers);
    }

    /**
     * Like startTableWithSort; the headers also send "sortMode", "asc" if ascending is true and
     * "desc" otherwise.
     */
    protected void startTableWithSortV2(String sortActionId, boolean ascending, String... headers) {
        startSortTable(sortActionId, ascending ? "asc" : "desc", headers);
    }

    private void startSortTable(String sortActionId, String sortMode, String[] headers) {
        // Unlike startTableWithBgColor, this always writes a header row, which is empty when there
        // are no headers.
        mHtml.append("<table><tr>");
        for (String header : headers) {
            // Each header sends its own text as sortBy. For example, header "Name" with "asc"
            // links to ?actionId=<sortActionId>&sortBy=Name&sortMode=asc.
            String href = sortMode != null
                    ? getActionHref(sortActionId, "sortBy", header, "sortMode", sortMode)
                    : getActionHref(sortActionId, "sortBy", header);
            mHtml.append("<th><a href=\"").append(escape(href)).append("\">").append(escape(header)).append("</a></th>");
        }
        mHtml.append("</tr>");
    }

    protected void endTable() {
        mHtml.append("</table>");
    }

    protected void startTableRow() {
        mHtml.append("<tr>");
    }

    /**
     * @param greyed true to grey out the row, as for deleted entries
     */
    protected void startTableRow(boolean greyed) {
        if (greyed) {
            // Sets the text colour and no background.
            startTableRow("#A9A9A9", null);
        } else {
            startTableRow();
        }
    }

    protected void startTableRow(String color, String bgColor) {
        // A null bgColor leaves the style with only the text colour; a null color is escaped to
        // "", which writes "color:;".
        mHtml.append("<tr style=\"color:").append(escape(color)).append(';')
                .append(bgColor != null ? "background-color:" + escape(bgColor) : "").append("\">");
    }

    protected void endTableRow() {
        mHtml.append("</tr>");
    }

    protected void startTableCellInRow() {
        mHtml.append("<td>");
    }

    protected void endTableCellInRow() {
        mHtml.append("</td>");
    }

    protected void addTableCellToRow(Object value) {
        // String.valueOf turns a null value into the text "null".
        mHtml.append("<td>").append(escape(String.valueOf(value))).append("</td>");
    }

    protected void addTableCellToRow(Object value, String bgColor) {
        mHtml.append("<td style=\"background-color:").append(escape(bgColor)).append("\">")
                .append(escape(String.valueOf(value))).append("</td>");
    }

    protected void addTableCellToRow(int value) {
        // The value is boxed so the call reaches the Object overload; passing the int directly
        // would call this same method again. The same applies to the other primitive overloads.
        addTableCellToRow(Integer.valueOf(value));
    }

    protected void addTableCellToRow(long value) {
        addTableCellToRow(Long.valueOf(value));
    }

    protected void addTableCellToRow(boolean value) {
        addTableCellToRow(Boolean.valueOf(value));
    }

    protected void addTableCellToRow(double value) {
        addTableCellToRow(Double.valueOf(value));
    }

    protected void addTableCellToRow(float value) {
        addTableCellToRow(Float.valueOf(value));
    }

    /** A cell with the time as a local date and time, or "-" for none. */
    protected void addTableCellToRow_TimeMs(long timeMs) {
        // A time of zero or less shows "-". The formatter uses the device's default time zone, and
        // Locale.US keeps the digits in ASCII.
        addTableCellToRow(timeMs > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs))
                : "-");
    }

    /** A cell linking to the location on a map. */
    protected void addTableCellToRow_MapLocation(double latDeg, double lonDeg) {
        // Locale.US forces a decimal point, because a decimal comma would break both the URL and
        // the "lat,lon" label. The link uses six decimals and the label five: latitude 47.1234567
        // gives 47.123457 in the link and 47.12346 in the label.
        String href = String.format(Locale.US, "https://www.openstreetmap.org/?mlat=%.6f&mlon=%.6f#map=16/%.6f/%.6f",
                latDeg, lonDeg, latDeg, lonDeg);
        mHtml.append("<td><a href=\"").append(escape(href)).append("\">")
                .append(String.format(Locale.US, "%.5f,%.5f", latDeg, lonDeg)).append("</a></td>");
    }

    /** A cell with a link, or an empty cell for an empty url. */
    protected void addTableCellToRow_Link(String label, String url) {
        startTableCellInRow();
        // A null or empty url still writes an empty cell, so the row keeps its column count.
        if (url != null && !url.isEmpty()) {
            addLink(label, url, false);
        }
        endTableCellInRow();
    }

    protected void addTableCellToRow_AjaxButton(String label, String actionId, String... params) {
        startTableCellInRow();
        addAjaxButton(label, actionId, params);
        endTableCellInRow();
    }

    protected void addTableCellToRow_ActionLinkWithParams(String label, String actionId, String... params) {
        startTableCellInRow();
        addActionLinkWithParams(label, actionId, params);
        endTableCellInRow();
    }

    /** A row of one cell. */
    protected void addTableRow(Object value) {
        startTableRow();
        addTableCellToRow(value);
        endTableRow();
    }

    /** A row of a name and its value. */
    protected void addTableRow(Object name, Object value) {
        startTableRow();
        addTableCellToRow(name);
        addTableCellToRow(value);
        endTableRow();
    }

    //
    // Helpers
    //

    /** The workout group, location and type of a scope, e.g. "BIKING/INDOOR/BIKING_INDOOR". */
    protected String getScopeStr(int workoutTypeGroup, int workoutLocationType, int workoutType) {
        return CruxWorkoutType_.CruxWorkoutTypeGroup.toString(workoutTypeGroup) + "/"
                + CruxWorkoutLocationType.toString(workoutLocationType) + "/"
                + CruxWorkoutType_.CruxWorkoutType.toString(workoutType);
    }

    /** Eight random hex digits, for test names and tokens. */
    protected String getRandomHex() {
        // %08x pads to eight digits and prints negative values as two's complement: 255 gives
        // "000000ff" and -1 gives "ffffffff".
        return String.format("%08x", new Random().nextInt());
    }

    private static String escape(String text) {
        // A null value produces empty text instead of failing.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    private static String jsString(String text) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again: it's becomes 'it\'s'. Double quotes are left as they are; the callers shown
        // HTML-escape the result afterwards.
        String js = text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'");
        return "'" + js + "'";
    }

    private static String encode(String text) {
        try {
            // Form encoding turns a space into "+". UTF-8 is a charset every Java platform must
            // support, so the exception is only wrapped.
            return java.net.URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
