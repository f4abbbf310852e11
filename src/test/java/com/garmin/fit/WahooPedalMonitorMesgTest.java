/*
 * Builds a raw FIT message numbered 65286 from the fields numbered 0 to 3 of
 * WahooPedalMonitorMesg's definition, sets a value in each, encodes it to a temporary FIT file and
 * decodes that file with a MesgBroadcaster. The decoded message is wrapped in
 * WahooPedalMonitorMesg, and the test checks its typed accessors. A second test checks getTimeMs
 * on a message with no fields.
 */
package com.garmin.fit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class WahooPedalMonitorMesgTest {

    /** A pedal monitor message written by a device is read back through the FIT SDK. */
    @Test
    public void readsBackPedalMonitorMesg() throws Exception {
        Mesg raw = new Mesg("WahooPedalMonitorMesg", 65286);
        // Only fields numbered 0 to 3 are copied, so each setFieldValue below has a field to write
        // into.
        for (Field field : WahooPedalMonitorMesg.pedalMonitorMesg.fields) {
            if (field.getNum() <= 3) raw.addField(new Field(field));
        }
        raw.setFieldValue(0, 1000000000L); // FIT seconds since 1989-12-31
        raw.setFieldValue(1, (short) 1);
        raw.setFieldValue(2, 640); // 1/256 Nm
        raw.setFieldValue(3, (short) 90);

        File file = File.createTempFile("pedal", ".fit");
        FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
        encoder.write(raw);
        encoder.close();

        List<WahooPedalMonitorMesg> read = new ArrayList<>();
        MesgBroadcaster broadcaster = new MesgBroadcaster(new Decode());
        broadcaster.addListener((MesgListener) mesg -> {
            // The listener sees every decoded message, so only number 65286 is wrapped and kept.
            if (mesg.getNum() == 65286) read.add(new WahooPedalMonitorMesg(mesg));
        });
        // The bytes are read into memory first, so the file can be deleted straight after.
        broadcaster.run(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        file.delete();

        assertEquals(1, read.size());
        WahooPedalMonitorMesg mesg = read.get(0);
        // Expected is (1,000,000,000 + 631,065,600) s × 1000, where 631,065,600 s is the gap
        // between the FIT epoch and the Unix epoch.
        assertEquals(1631065600000L, mesg.getTimeMs());
        assertEquals(Side.LEFT, mesg.getSide());
        // 640 / 256 = 2.5 Nm.
        assertEquals(2.5f, mesg.getTorqueNm(), 0f);
        assertEquals(Short.valueOf((short) 90), mesg.getCadenceRpm());
    }

    /** A message with no timestamp field gives 0 ms rather than throwing. */
    @Test
    public void timeMsWithoutTimestampIsZero() {
        WahooPedalMonitorMesg mesg = new WahooPedalMonitorMesg(new Mesg("WahooPedalMonitorMesg", 65286));
        assertEquals(0L, mesg.getTimeMs());
    }
}
