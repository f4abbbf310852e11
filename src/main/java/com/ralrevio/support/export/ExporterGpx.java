/*
 * Writes a workout as a GPX 1.1 document: a gpx root with namespaces and metadata, then one trk
 * holding one trkseg whose trkpt elements come from the workout's samples. exportSync builds the
 * whole document on the calling thread and returns whether it was written. exportAsync runs it in
 * an AsyncTask, relays progress through publishProgress and reports the end through
 * Exporter.notifyExportResult. exportLapsGPX walks the samples with StdWorkout.loop and formats
 * each point time with Exporter.ExporterDateFmt.
 */
package com.ralrevio.support.export;

import android.util.Xml;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlSerializer;

public class ExporterGpx {

    private static final String TAG = "ExporterGpx";

    /**
     * Writes one element holding only text, in the empty namespace.
     */
    private static void tagText(XmlSerializer serializer, String tag, String text) throws IOException {
        serializer.startTag("", tag);
        serializer.text(text);
        serializer.endTag("", tag);
    }

    /**
     * Writes the track name and a single trkseg with one trkpt per kept sample. The listener may
     * be null here, and the first IOException stops the loop and is rethrown after it.
     */
    private static void exportLapsGPX(StdWorkout w, XmlSerializer s, int dateFmt, int sampleRateSec, Exporter.ExportListener listener) throws IOException {
        tagText(s, "name", w.getName());
        s.startTag("", "trkseg");

        // Checked once for the whole workout so every point draws elevation from the same source:
        // when any barometric elevation exists, samples lacking it get no ele rather than a GPS
        // value.
        final boolean hasBaromElev = w.contains(CruxDataType.ELEVATION_BAROM);
        final int total = w.getSampleCount();
        final long startTimeMs = w.getStartTime().asMs();

        // The anonymous Looper can only use effectively final locals, so the last reported
        // percentage and any IOException live in these holders.
        final AtomicInteger lastPct = new AtomicInteger(0);
        final IOException[] error = new IOException[1];

        w.loop(new StdSample.Looper() {
                   @Override
                   public boolean onStdSample(int i, StdSample sample) {
                       if (listener != null) {
                           // Progress counts every sample, even those skipped below, and is sent
                           // only when the whole percentage changes. Example: with 250 samples, i
                           // = 3 gives 1 and i = 5 gives 2. Because lastPct starts at 0, no 0%
                           // report is sent.
                           int pct = (int) (i * 100.0 / total);
                           if (lastPct.getAndSet(pct) != pct) {
                               listener.onExportProgress(pct, i, total);
                           }
                       }
                       // Keeps every sampleRateSec-th sample by index, counting from sample 0.
                       if (i % sampleRateSec != 0)
                           return true;

                       Double lat = sample.getValue(CruxDataType.LAT_GPS);
                       Double lng = sample.getValue(CruxDataType.LON_GPS);
                       Double elev_gps = sample.getValue(CruxDataType.ELEVATION_GPS);
                       Double elev_barom = sample.getValue(CruxDataType.ELEVATION_BAROM);
                       Double elev = sample.getValue(CruxDataType.ELEVATION);
                       final boolean has_lat_lng = lat != null && lng != null;
                       final boolean has_elev_gps = elev_gps != null;
                       final boolean has_elev_barom = elev_barom != null;
                       final boolean has_elev = elev != null;
                       final boolean has_elev_any = has_elev_gps || has_elev_barom || has_elev;

                       // A sample with neither position nor elevation writes no point, while one
                       // with elevation but no position writes a trkpt without lat and lon.
                       if (has_lat_lng || has_elev_any) {
                           try {
                               s.startTag("", "trkpt");
                               if (has_lat_lng) {
                                   s.attribute("", "lon", Double.toString(lng.floatValue()));
                                   s.attribute("", "lat", Double.toString(lat.floatValue()));
                               }
                               // Elevation order: the combined ELEVATION value first, then
                               // barometric if the workout has any, else GPS. The barometric
                               // branch writes nothing when this sample lacks it.
                               if (has_elev) {
                                   tagText(s, "ele", Float.toString(elev.floatValue()));
                               } else if (hasBaromElev) {
                                   if (has_elev_barom)
                                       tagText(s, "ele", Float.toString(elev_barom.floatValue()));
                               } else if (has_elev_gps) {
                                   tagText(s, "ele", Float.toString(elev_gps.floatValue()));
                               }

                               // Point times assume sample i lies i seconds after the workout
                               // start, whatever sampleRateSec is.
                               TimeInstant t = TimeInstant.fromMs(startTimeMs + i * 1000);
                               tagText(s, "time", Exporter.ExporterDateFmt.fmt(t, dateFmt));

                               s.endTag("", "trkpt");
                           } catch (IOException e) {
                               Log.e(TAG, "onStdSample IOException", e);
                               e.printStackTrace();
                               error[0] = e;
                               // Returning false ends the loop; the stored error is rethrown after
                               // it.
                               return false;
                           }
                       }
                       return true;
                   }
               }
        );
        if (error[0] != null)
            throw error[0];

        s.endTag("", "trkseg");
    }

    /**
     * Runs exportSync in the background and relays progress through publishProgress to the
     * listener. The listener must be non-null. When the task ends, even by cancellation,
     * onExportComplete is called if exportSync wrote the file, else onExportFailed.
     */
    public static void exportAsync(final StdWorkout w,
                                   final File f,
                                   final int dateFmt,
                                   final Exporter.ExportListener listener) {

        new AsyncTask<Void, Integer, Boolean>(TAG, "exportAsync") {
            @Override
            protected Boolean onBackground(Void[] params) {
                return exportSync(w, f, dateFmt, new Exporter.ExportListener() {
                    @Override
                    public void onExportProgress(int percentComplete, int sampleNum, int numSamples) {
                        publishProgress(percentComplete, sampleNum, numSamples);
                    }

                    // Left empty because the task reports the end itself in onComplete.
                    @Override
                    public void onExportComplete() {

                    }
                });
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Values arrive in the order published above: percent, sample index, sample count.
                listener.onExportProgress(values[0], values[1], values[2]);
            }

            @Override
            protected void onComplete(Boolean result, boolean cancelled) {
                Exporter.notifyExportResult(listener, result);
            }
        }.start();
    }

    /**
     * A sample rate of 1 keeps every sample.
     */
    public static boolean exportSync(StdWorkout w, File f, int dateFmt, Exporter.ExportListener listener) {
        return exportSync(w, f, dateFmt, 1, listener);
    }

    /**
     * Returns true only after the document is flushed and the writer closed. Any exception,
     * runtime ones from the sample loop included, is logged, the writer is closed quietly and
     * false is returned; a partly written file may stay on disk.
     */
    public static boolean exportSync(StdWorkout w, File f, int dateFmt, int sampleRateSec, Exporter.ExportListener listener) {
        Log.d(TAG, "export", w, f, dateFmt);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(f.getAbsoluteFile()));
            XmlSerializer s = Xml.newSerializer();
            // Turns on indented output.
            s.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            s.setOutput(writer);
            s.startDocument("UTF-8", false);
            s.startTag("", "gpx");
            s.attribute("", "version", "1.1");
            s.attribute("", "creator", "RalreVio");
            // Pairs each namespace with its schema location.
            s.attribute("", "xsi:schemaLocation",
                    "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd");
            s.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
            s.attribute("", "xmlns:gpxtpx", "http://www.garmin.com/xmlschemas/TrackPointExtension/v1");
            s.attribute("", "xmlns:gpxx", "http://www.garmin.com/xmlschemas/GpxExtensions/v3");
            s.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            s.startTag("", "metadata");
            s.startTag("", "link");
            s.attribute("", "href", "http://www.ralrevio.com");
            tagText(s, "text", "Wahoo Fitness");
            s.endTag("", "link");
            // The metadata time is the workout start, in the same format as the point times.
            tagText(s, "time", Exporter.ExporterDateFmt.fmt(w.getStartTime(), dateFmt));
            tagText(s, "name", w.getName());
            s.endTag("", "metadata");
            s.startTag("", "trk");
            exportLapsGPX(w, s, dateFmt, sampleRateSec, listener);
            s.endTag("", "trk");
            s.endTag("", "gpx");
            s.endDocument();
            s.flush();
            writer.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "exportSync Exception", e);
            e.printStackTrace();
            FileHelper.closeQuietly(writer);
            return false;
        }
    }
}
