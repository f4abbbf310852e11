/*
 * Compares the timezone ids listed by CruxBoltTimezone with those the platform reports through
 * TimeZone.getAvailableIDs, in both directions. First comes a table of platform ids absent from
 * the crux list, then crux ids the platform lacks, together with each one's crux index. Both
 * differences are rebuilt from scratch on every request.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTimezone;

import fi.iki.elonen.NanoHTTPD;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * WebServer TimeZones
 */
public class StdWebServerHtmlPage_TimeZones extends StdWebServerHtmlPage {

    public StdWebServerHtmlPage_TimeZones() {
        super("TimeZones", "TimeZones");
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        resetHtml();

        addH3("New Timezones We Should Add");

        // First find new timezones
        Set<String> crux = new HashSet<>();
        int count = CruxBoltTimezone.get_count();
        for (int i = 0; i < count; i++) {
            String tz = CruxBoltTimezone.get_id(i);
            crux.add(tz);
        }

        // Leaves platform ids minus crux ids, which fills the first table.
        Set<String> all = new HashSet<>();
        all.addAll(Arrays.asList(TimeZone.getAvailableIDs()));
        for (String tz : crux) {
            all.remove(tz);
        }

        startTable("TZ");
        for (String tz : all) {
            addTableRow(tz);
        }
        endTable();

        addH3("Deprecated Timezones We Should Remove");

        Set<String> cruxNew = new HashSet<>();
        int countNew = CruxBoltTimezone.get_count();
        for (int i = 0; i < countNew; i++) {
            String tz = CruxBoltTimezone.get_id(i);
            cruxNew.add(tz);
        }

        Set<String> allNew = new HashSet<>();
        allNew.addAll(Arrays.asList(TimeZone.getAvailableIDs()));
        // The reverse difference: removing every platform id from the crux set leaves only ids the
        // platform does not know.
        for (String tz : allNew) {
            cruxNew.remove(tz);
        }

        startTable("ID", "TZ");
        for (String tz : cruxNew) {
            // get_index maps each leftover id back to its position in the crux list for the ID
            // column.
            Integer idx = CruxBoltTimezone.get_index(tz);
            addTableRow(idx, tz);
        }
        endTable();

        return getHtmlResponse();
    }
}
