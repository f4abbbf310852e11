/*
 * Renders a read-only table of satellite status from GPSStatus, one row per satellite, under a
 * fixed note about NMEA setup. No action id is read, so each request just rebuilds the page from
 * the current satellite list.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.connector.conn.devices.internal.GPSStatus;

import fi.iki.elonen.NanoHTTPD;

/**
 * This Html page lists the GPS satellite status.
 */
public class StdWebServerHtmlPage_Gps extends StdWebServerHtmlPage {

    public StdWebServerHtmlPage_Gps() {
        super("GPS", "gps");
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        resetHtml();

        addHtml("NOTE: On Gen2 we disable some NMEA to save power.<br/>");
        addHtml("To enable, setup:<br/>");
        addHtml("1) cfg_GpsHal_BSSL or<br/>");
        addHtml("2) 'XTRA NMEA' (dbg menu)<br/><br/><br/>");

        // The seven headers must stay in the same order as the cells added in the loop.
        startTable("id", "fresh", "type", "used", "alm", "eph", "update");

        for (GPSStatus.GPSSatelliteStatus sat : GPSStatus.getSatellites()) {
            startTableRow();
            addTableCellToRow(sat.getSvId());
            addTableCellToRow(sat.isFresh());

            addTableCellToRow(GPSStatus.constellationTypeToString(sat.getConstellationType()));
            addTableCellToRow(sat.isUsedInFix());
            addTableCellToRow(sat.hasAlmanacData());
            addTableCellToRow(sat.hasEphemerisData());
            // The last update time goes through the time-formatting cell helper rather than being
            // shown as a raw number.
            addTableCellToRow_TimeMs(sat.getLastUpdateTimeMs());
            endTableRow();
        }

        endTable();

        return getHtmlResponse();
    }

}
